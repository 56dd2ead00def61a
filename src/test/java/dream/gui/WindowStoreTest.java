/*
 * Checks that WindowStore writes a window's geometry into the properties under the window's name
 * when the window closes and forgets the window, then gives that geometry to the next window put
 * under the same name; only the size is compared on the second window.
 */
package dream.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.util.Properties;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

public class WindowStoreTest {

    @Test
    void geometryIsKeptOnCloseAndGivenBackOnPut() throws Exception {
        final WindowStore store = new WindowStore();
        final Properties props = new Properties();
        final JFrame first = new JFrame();
        first.setName("stored");
        final Rectangle bounds = new Rectangle(20, 30, 300, 200);
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                // Put before the bounds are set, so the close records these bounds rather than the
                // window's first ones.
                store.put("window", first, props, null);
                first.setBounds(bounds);
                first.dispose();
            }
        });
        // the closed event comes after dispose
        OpenConsole.onEdt(new Runnable() {
            // An empty task: waiting for it lets the closed event, queued before it, run first.
            public void run() {
            }
        });
        // The closed window is gone from the store, and its width 300 is stored under the window's
        // name with ".width" added.
        assertNull(store.get("window"));
        assertEquals("300", props.getProperty("stored.width"));

        final JFrame second = new JFrame();
        second.setName("stored");
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                store.put("window", second, props, null);
            }
        });
        // without a window manager the X server may move it at any time: the size is kept
        assertTrue(OpenConsole.settlesAt(second, bounds.getSize()));
    }
}
