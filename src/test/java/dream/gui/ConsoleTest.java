/*
 * Drives a console opened through OpenConsole and runs its actions on the event thread: connecting
 * and disconnecting, starting an experiment node, following and refusing help links, opening the
 * about dialog, and giving back window geometry after a restart. Each test keeps its console in
 * the shared field, so the after-each hook releases it even when an assertion fails. Work that
 * ends on other threads, such as page loads, port release and the X server's answers, is polled
 * with OpenConsole.waitFor rather than checked at once.
 */
package dream.gui;

import static org.junit.jupiter.api.Assertions.*;

import dream.util.PropertyHandler;

import drm.core.Node;

import java.awt.Color;
import java.awt.Rectangle;
import java.net.InetAddress;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The console's actions, as ConsoleControl opens the console.
 */
public class ConsoleTest {

    /**
     * Set by each test before its first assertion; the geometry test sets it back to null after
     * closing it itself, so the hook does not close it twice.
     */
    private OpenConsole open;

    /**
     * Runs after every test, passing or failing, so one test's nodes, request handler and windows
     * do not carry over into the next.
     */
    @AfterEach
    void close() throws Exception {
        if (open != null)
            open.close();
    }

    /**
     * invokeAndWait blocks until the action has returned, so the assertions that follow see its
     * effects; the actions get a null event.
     */
    private void act(final ConsoleAction action) throws Exception {
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                action.actionPerformed(null);
            }
        });
    }

    @Test
    void connectsAndDisconnects() throws Exception {
        // Before any connect, the name field shows the placeholder text and the experiment action
        // is disabled.
        open = new OpenConsole("console-group");
        assertEquals("not connected", open.console.dreamNameField.getText());
        assertFalse(open.console.startExpAction.isEnabled());

        // The connect action toggles: this first call creates the local node for the group and
        // renames itself to disconnect.
        act(open.console.connectAction);
        Node node = open.control.localNode;
        assertNotNull(node);
        assertEquals("console-group", open.console.dreamNameField.getText());
        assertTrue(open.console.startExpAction.isEnabled());
        assertEquals("disconnect", open.console.connectAction.getValue(ConsoleAction.NAME));

        // The same action, called again, disconnects and drops the local node.
        act(open.console.connectAction);
        assertNull(open.control.localNode);
        assertEquals("not connected", open.console.dreamNameField.getText());
        assertFalse(open.console.startExpAction.isEnabled());
        assertEquals("connect", open.console.connectAction.getValue(ConsoleAction.NAME));
        // the spy node's port is free again, once its serving thread has left accept
        final int port = Integer.parseInt(node.getName().substring(node.getName().indexOf(':') + 1));
        // The port is the part of the node name after its first colon, so a name ending in ":4000"
        // gives 4000; binding a new server socket there succeeds only once the node's socket is
        // released, polled for up to ten seconds.
        assertTrue(OpenConsole.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                try {
                    new java.net.ServerSocket(port).close();
                    return true;
                } catch (java.io.IOException ex) {
                    return false;
                }
            }
        }));
    }

    @Test
    void startsOneExperimentNodeKnownToTheLocalNode() throws Exception {
        open = new OpenConsole("experiment-group");
        act(open.console.connectAction);
        act(open.console.startExpAction);

        // After connect and start, the control holds the experiment node it started.
        Node exp = open.control.expNode;
        assertNotNull(exp);
        int port = Integer.parseInt(exp.getName().substring(exp.getName().indexOf(':') + 1));
        // Asking the experiment node's own loopback port for the group's base name must give back
        // its name, so it answers for that group.
        assertEquals(exp.getName(), Node.getBaseName(InetAddress.getLoopbackAddress(), port,
                                                     "experiment-group", 2000));
        // The local node lists the experiment node among its contacts, and the start action is
        // turned off so a second experiment node cannot be started.
        assertTrue(open.control.localNode.getContacts().contains(exp.getName()));
        assertFalse(open.console.startExpAction.isEnabled());
        assertEquals("Experiment node online: " + exp.getName(),
                     open.console.getStatusMessage());
    }

    @Test
    void helpViewerFollowsLinksRefusesPdfAndKeepsTheLoadTime() throws Exception {
        open = new OpenConsole("help-group");
        final PropertyHandler ph = PropertyHandler.getDefaultHandler();
        // Removing the stored load time first lets the wait below prove that opening the help
        // writes it again.
        ph.fetch(ConsoleControl.helpPropID).remove("help.localLoadTime");
        act(open.console.helpAction);
        // The action does not return the viewer, so it is found among the showing windows by its
        // class.
        final HelpViewer viewer = (HelpViewer) OpenConsole.showing(HelpViewer.class);
        assertNotNull(viewer);
        // The first text pane under the content pane is the one that displays the pages.
        final JTextPane pane = (JTextPane) OpenConsole.find(viewer.getContentPane(), JTextPane.class);
        // The page loads on another thread; the wait needs both console.html showing and the load
        // time written back into the help properties.
        assertTrue(OpenConsole.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return pane.getPage() != null && pane.getPage().toString().endsWith("console.html")
                    && ph.fetch(ConsoleControl.helpPropID).getProperty("help.localLoadTime") != null;
            }
        }));

        // Resolved against the current page, so the link points into the same folder as
        // console.html.
        final URL second = new URL(pane.getPage(), "connection.html");
        click(viewer, second, "connection.html");
        // the load is reported at the progress timer's next tick, which would overwrite the error
        final JLabel status = (JLabel) OpenConsole.field(viewer, "statusLabel");
        // Both the page change and its loaded message must be seen before the next click, so that
        // the error asserted next is not replaced by this load's report.
        assertTrue(OpenConsole.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return second.equals(pane.getPage()) && status.getText().equals("Page "+second+" loaded.");
            }
        }));

        // A PDF link is refused: the page stays on connection.html and only the status line shows
        // the error.
        click(viewer, new URL(pane.getPage(), "manual.pdf"), "manual.pdf");
        assertEquals(second, pane.getPage());
        assertEquals("Error: target page file format is not supported!", status.getText());
        viewer.dispose();
    }

    /**
     * Hands an activated hyperlink event straight to the viewer on the event thread, as a click on
     * a link would, and returns once it is handled.
     */
    private void click(final HelpViewer viewer, final URL url, final String description) throws Exception {
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                viewer.hyperlinkUpdate(new HyperlinkEvent(viewer, HyperlinkEvent.EventType.ACTIVATED,
                                                          url, description));
            }
        });
    }

    @Test
    void aboutOpensTheAboutDialogInTheConsolesLook() throws Exception {
        open = new OpenConsole("about-group");
        // Opening the console has already set its colours in the UI defaults, so the about dialog
        // opened next is built in the same look.
        assertEquals(new Color(0.9f, 0.95f, 0.9f), UIManager.getColor("MenuBar.background"));
        act(open.console.aboutAction);
        AboutDialog about = (AboutDialog) OpenConsole.showing(AboutDialog.class);
        assertNotNull(about);
        about.dispose();
    }

    @Test
    void geometryStoredAtShutdownIsGivenBackAtTheNextStart() throws Exception {
        open = new OpenConsole("geometry-group");
        // The size 640 by 480 is what the restarted console must come back with.
        final Rectangle bounds = new Rectangle(31, 42, 640, 480);
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                // taken off the screen first: the X server's late answer to its first size would
                // otherwise be written into the bounds, on another thread, before they are stored
                open.console.dispose();
                // setBounds comes before prepareShutdown so that the bounds stored are the ones
                // just set.
                open.console.setBounds(bounds);
                open.console.prepareShutdown();
            }
        });
        // Writes the settings to their files; the clear below then makes the next start read them
        // from disk rather than from memory.
        Control.propHandler.saveAll();
        open.close();
        open = null;

        // a new start reads the settings from the files again; only the size is compared, since
        // without a window manager the X server may move a window at any time
        Control.propHandler.clear();
        // A second start built by hand, with no OpenConsole, so the test shuts it down itself
        // below.
        final ConsoleControl next = new ConsoleControl();
        // A one-element array lets the event-thread task hand the new console back to the test
        // thread.
        final Console[] given = new Console[1];
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                given[0] = new Console(next, null);
            }
        });
        // Stops the new control's request handler and takes down its start-up window, as
        // OpenConsole.close does for the first start.
        next.requestHandler.shouldLive = false;
        OpenConsole.closeStartupWindow(next);
        // settlesAt disposes the new console whether or not its size matched.
        assertTrue(OpenConsole.settlesAt(given[0], bounds.getSize()));
    }
}
