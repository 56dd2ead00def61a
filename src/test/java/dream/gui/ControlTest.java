package dream.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

public class ControlTest {

    /** A panel with a status line of its own. */
    static class Printer extends JPanel implements StatusPrinter {
        final JLabel label = new JLabel("before");

        public void printStatusMessage(String message) {
            label.setText(message);
        }

        public String getStatusMessage() {
            return label.getText();
        }

        public String getDefaultMessage() {
            return "default";
        }
    }

    /** What the progress timer polls: below 0 running, 0 done, above 0 failed. */
    public static class Job {
        public volatile int state = -1;

        public int state() {
            return state;
        }

        public int broken() {
            throw new IllegalStateException("no state");
        }
    }

    private final Printer printer = new Printer();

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
        waitForText("before");
        Control.setStatus(printer, printer.label, "second", 100);
        waitForText("before");
    }

    @Test
    void overlappingStatusRestoresWhenTheLastExpires() throws Exception {
        Control.setStatus(printer, printer.label, "long", 600);
        Control.setStatus(printer, printer.label, "short", 100);
        Thread.sleep(300);
        assertEquals("short", printer.label.getText());
        waitForText("before");

        // the longer message last: its expiry restores the default message
        Control.setStatus(printer, printer.label, "short", 100);
        Control.setStatus(printer, printer.label, "long", 600);
        waitForText("default");
    }

    @Test
    void statusGoesToPrintingParentsAndSizeIsKeptAtTheMinimum() {
        Printer child = new Printer();
        printer.add(child);
        Control.recurseSetStatus(child, "both");
        assertEquals("both", child.getStatusMessage());
        assertEquals("both", printer.getStatusMessage());
        Control.setParentStatus(printer, "no parent");
        assertEquals("both", printer.getStatusMessage());

        child.setSize(10, 80);
        Control.ensureSize(child, 50, 40);
        assertEquals(new Dimension(50, 80), child.getSize());
    }

    private void progress(Job job, String method, Properties props) throws Exception {
        Control.installProgressTimer(printer, new JProgressBar(), printer.label, 500, false,
                                     Job.class.getMethod(method), job, props, "mean", 9,
                                     "started", "done", "late", "failed", -1, "cleared");
    }

    @Test
    void progressTimerKeepsTheMeanTimeOrShowsTheFailure() throws Exception {
        Job job = new Job();
        Properties props = new Properties();
        progress(job, "state", props);
        waitForText("started");
        job.state = 0;
        waitForText("done");
        int mean = Integer.parseInt(props.getProperty("mean"));
        // done before the 500 ms expected: (9 * 500 + elapsed) / 10 shrinks the mean
        assertTrue(mean >= 450 && mean < 500, String.valueOf(mean));

        Job failing = new Job();
        progress(failing, "state", null);
        waitForText("started");
        failing.state = 1;
        waitForText("failed");

        printer.label.setText("before");
        progress(new Job(), "broken", props);
        waitForText("failed");
    }
}
