/*
 * Checks Control's static status and progress helpers against a stand-alone panel that prints its
 * own status. Timed messages must give back the text they replaced, and overlapping ones restore
 * only when the last expires; two tests deliberately occupy the event thread so that a restore or
 * a clearing is due while a new call arrives from another thread. The progress tests poll a Job
 * through a reflected method and check the texts shown for success, failure and a thrown
 * exception, and the running mean time written into a properties set.
 */
package dream.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class ControlTest {

    /** A panel with a status line of its own. */
    static class Printer extends JPanel implements StatusPrinter {
        /**
         * Starts as "before", the text a timed message must give back when it expires.
         */
        final JLabel label = new JLabel("before");

        public void printStatusMessage(String message) {
            label.setText(message);
        }

        public String getStatusMessage() {
            return label.getText();
        }

        /**
         * The text shown when the last of two overlapping messages expires after the shorter one.
         */
        public String getDefaultMessage() {
            return "default";
        }
    }

    /** What the progress timer polls: below 0 running, 0 done, above 0 failed. */
    public static class Job {
        /**
         * volatile because the test thread writes it while the progress timer reads it from
         * another thread.
         */
        public volatile int state = -1;

        public int state() {
            return state;
        }

        /**
         * Gives the timer a polled method that throws, which must be shown as a failure.
         */
        public int broken() {
            throw new IllegalStateException("no state");
        }
    }

    /**
     * JUnit makes a new test instance for each test method, so every test starts with a fresh
     * panel reading "before".
     */
    private final Printer printer = new Printer();
    private final JProgressBar bar = new JProgressBar();

    /**
     * The last text seen is the assertion's message, so a timeout shows what the label was stuck
     * on.
     */
    private void waitForText(final String text) throws Exception {
        assertTrue(OpenConsole.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return text.equals(printer.label.getText());
            }
        }), printer.label.getText());
    }

    @Test
    void transientStatusGivesBackTheOldTextEveryTime() throws Exception {
        Control.setStatus(printer, printer.label, "first", 100);
        assertEquals("first", printer.label.getText());
        // The second message must also restore "before", not "first", since the first restore has
        // put "before" back by then.
        waitForText("before");
        Control.setStatus(printer, printer.label, "second", 100);
        waitForText("before");
    }

    @Test
    void overlappingStatusRestoresWhenTheLastExpires() throws Exception {
        Control.setStatus(printer, printer.label, "long", 600);
        Control.setStatus(printer, printer.label, "short", 100);
        // At 300 the short message's own time is over but the long one's is not, and the label
        // still reads "short": nothing is restored until the last pending message expires, and
        // then the text from before both comes back.
        Thread.sleep(300);
        assertEquals("short", printer.label.getText());
        waitForText("before");

        // the longer message last: its expiry restores the default message
        Control.setStatus(printer, printer.label, "short", 100);
        Control.setStatus(printer, printer.label, "long", 600);
        waitForText("default");
    }

    /** Keeps the event thread busy, so that timers due meanwhile queue up behind it. */
    private static void occupyEventThread(final long millis) {
        // Posts a sleeping task; timers that fire during it are handled only after it returns.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException ex) {
                }
            }
        });
    }

    @Test
    void timedStatusFromAnotherThreadWhileARestoreIsDue() throws Exception {
        Control.setStatus(printer, printer.label, "first", 100);
        // the restore of "first" falls due while the event thread is busy and waits behind it
        occupyEventThread(400);
        // Past the first message's expiry while the event thread is still busy, so its restore is
        // queued when the setter runs.
        Thread.sleep(250);
        // Setting a status from a thread other than the event thread while that restore is pending
        // must return; the join bounds the wait at three seconds.
        Thread setter = new Thread(new Runnable() {
            public void run() {
                Control.setStatus(printer, printer.label, "second", 100);
            }
        });
        setter.start();
        setter.join(3000);
        assertFalse(setter.isAlive(), "deadlocked with the event thread");
        waitForText("default");
    }

    @Test
    void statusGoesToPrintingParentsAndSizeIsKeptAtTheMinimum() {
        Printer child = new Printer();
        printer.add(child);
        // Sets the text on the child and on the panel that contains it, as both are status
        // printers.
        Control.recurseSetStatus(child, "both");
        assertEquals("both", child.getStatusMessage());
        assertEquals("both", printer.getStatusMessage());
        // The panel has no parent, so its own text is left as it was.
        Control.setParentStatus(printer, "no parent");
        assertEquals("both", printer.getStatusMessage());

        // Width 10 is below the minimum 50 and is raised; height 80 is already above 40 and is
        // kept, giving 50 by 80.
        child.setSize(10, 80);
        Control.ensureSize(child, 50, 40);
        assertEquals(new Dimension(50, 80), child.getSize());
    }

    /**
     * The polled method is looked up by name on Job and called on the given job; 500 is the
     * expected time and 9 the weight of the old mean, as the mean check shows.
     */
    private void progress(Job job, String method, Properties props, int clearDelay) throws Exception {
        Control.installProgressTimer(printer, bar, printer.label, 500, false,
                                     Job.class.getMethod(method), job, props, "mean", 9,
                                     "started", "done", "late", "failed", clearDelay, "cleared");
    }

    @Test
    void progressTimerKeepsTheMeanTimeOrShowsTheFailure() throws Exception {
        Job job = new Job();
        Properties props = new Properties();
        progress(job, "state", props, -1);
        waitForText("started");
        job.state = 0;
        waitForText("done");
        int mean = Integer.parseInt(props.getProperty("mean"));
        // done before the 500 ms expected: (9 * 500 + elapsed) / 10 shrinks the mean
        assertTrue(mean >= 450 && mean < 500, String.valueOf(mean));

        Job failing = new Job();
        // A null properties set: the failing run has no mean to store.
        progress(failing, "state", null, -1);
        waitForText("started");
        failing.state = 1;
        waitForText("failed");

        // Reset first, so the wait below cannot pass on the "failed" left by the previous run.
        printer.label.setText("before");
        progress(new Job(), "broken", props, -1);
        waitForText("failed");
    }

    @Test
    void progressTimerStartsWhileTheBarsClearingIsDue() throws Exception {
        Job done = new Job();
        // Already done, so the first poll ends the run and the clearing after 200 is scheduled.
        done.state = 0;
        progress(done, "state", null, 200);
        waitForText("done");
        // the clearing of the first run falls due while the event thread is busy and waits behind it
        occupyEventThread(600);
        Thread.sleep(350);
        // The second timer is installed while the first run's clearing still waits behind the
        // event thread; the label must still reach "cleared".
        progress(done, "state", null, 200);
        waitForText("cleared");
    }
}
