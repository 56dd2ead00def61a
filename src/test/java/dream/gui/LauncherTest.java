/*
 * Runs the installer and the launcher's start options with real windows, answering their choices
 * by clicking buttons from a helper thread. The installer test reads back the flag written to
 * installer.properties and checks that Launcher and ConsoleControl both see it. The start tests
 * install first, let the launcher run with a chosen option, and then ask the started node over
 * loopback for its group name, expecting an answer for its own group and none for another.
 */
package dream.gui;

import static org.junit.jupiter.api.Assertions.*;

import dream.setup.Setup;

import drm.core.Node;

import java.awt.Window;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

/**
 * The start: the installer, and the start options as Launcher runs them.
 */
public class LauncherTest {

    /** Clicks the button that starts with that text, once a window shows it. */
    static void clickWhenShown(final String text) {
        // Polls on its own thread so the caller can go on to open the window that will show the
        // button; the click itself is done on the event thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    OpenConsole.waitFor(new BooleanSupplier() {
                        public boolean getAsBoolean() {
                            return shownButton(text) != null;
                        }
                    });
                    OpenConsole.onEdt(new Runnable() {
                        public void run() {
                            shownButton(text).doClick();
                        }
                    });
                } catch (Exception ex) {
                    // Only printed, since this helper thread has no test to fail; the test then
                    // fails on what the click should have produced.
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Searches the component tree of every window, hidden ones too, and returns the first match
     * whose window is showing.
     */
    static AbstractButton shownButton(String text) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            AbstractButton found = OpenConsole.button(windows[i], text);
            if (windows[i].isShowing() && found != null)
                return found;
        }
        return null;
    }

    private void runSetup(String choice) {
        // The click is armed before the installer window is shown, so the helper thread finds the
        // choice once it appears.
        clickWhenShown(choice);
        new Setup().show();
    }

    private String written() throws Exception {
        Properties file = new Properties();
        // The flag as written to disk, read from installer.properties in the user's dream folder.
        FileInputStream in = new FileInputStream(Control.userDreamPath + "/installer.properties");
        file.load(in);
        in.close();
        return file.getProperty("DreamInstalled");
    }

    @Test
    void installerInstallsAndUninstalls() throws Exception {
        // Made before the install with empty options, so checkInstalled below must read the
        // current state rather than one taken at construction.
        Launcher launcher = new Launcher(new Properties());
        runSetup("install");
        assertEquals("true", written());
        assertTrue(launcher.checkInstalled());
        assertTrue(ConsoleControl.isInstalled());

        runSetup("uninstall");
        assertEquals("false", written());
        assertFalse(launcher.checkInstalled());
        assertFalse(ConsoleControl.isInstalled());
    }

    /**
     * Installs first, then runs a launcher for the group on port 10500 with the start option
     * clicked once its window shows.
     */
    private Launcher start(String option, String group) {
        runSetup("install");
        Properties config = new Properties();
        config.setProperty("port", "10500");
        config.setProperty("group", group);
        Launcher launcher = new Launcher(config);
        clickWhenShown(option);
        launcher.run();
        return launcher;
    }

    private void assertAnswersForItsGroupOnly(Node node, String group) {
        // The port is the part of the node name after its first colon.
        int port = Integer.parseInt(node.getName().substring(node.getName().indexOf(':') + 1));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        assertEquals(node.getName(), Node.getBaseName(loopback, port, group, 2000));
        // The same port asked for another group gets null, so the node answers only for its own
        // group.
        assertNull(Node.getBaseName(loopback, port, "another-group", 2000));
    }

    @Test
    void nodeOnlyOptionLeavesAContributingNodeOnline() throws Exception {
        Launcher launcher = start("local Node only", "node-only-group");
        try {
            // In node-only mode no console is opened.
            assertNull(launcher.console);
            assertAnswersForItsGroupOnly(launcher.consoleNode, "node-only-group");
        } finally {
            // Both start tests configure port 10500, so the node is closed even when an assertion
            // fails.
            launcher.consoleNode.close();
        }
    }

    @Test
    void normalModeOpensTheConsoleOnAContributingNode() throws Exception {
        Launcher launcher = start("Node and Console", "normal-group");
        try {
            // The console runs on the very node the launcher started, not on a second one.
            assertSame(launcher.consoleNode, launcher.console.localNode);
            assertAnswersForItsGroupOnly(launcher.consoleNode, "normal-group");
            // The console window is a private field, read through reflection.
            Console console = (Console) OpenConsole.field(launcher.console, "console");
            assertEquals("normal-group", console.dreamNameField.getText());
            console.dispose();
        } finally {
            // Disconnects, stops the request handler and takes the start-up window down, so
            // nothing of this start outlives the test.
            launcher.console.disconnect();
            launcher.console.requestHandler.shouldLive = false;
            OpenConsole.closeStartupWindow(launcher.console);
        }
    }
}
