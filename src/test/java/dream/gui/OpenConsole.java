package dream.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * A console opened as ConsoleControl.main opens it, and the helpers the console tests share.
 */
public class OpenConsole {

    final ConsoleControl control;
    final Console console;

    OpenConsole(String group) throws Exception {
        control = new ConsoleControl();
        control.connectProps.setProperty("group", group);
        control.display();
        console = (Console) field(control, "console");
    }

    /** Closes the nodes, the request handler's thread and the windows. */
    void close() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                control.disconnect();
                console.dispose();
            }
        });
        closeStartupWindow(control);
        control.requestHandler.shouldLive = false;
    }

    /**
     * Takes the console's start-up window down now rather than when its timer fires: disposed by
     * the timer while a later test's modal dialog is up, it makes the X11 peer throw when that
     * dialog closes, and the dialog stays.
     */
    static void closeStartupWindow(final ConsoleControl control) throws Exception {
        final Field startWin = ConsoleControl.class.getDeclaredField("startWin");
        startWin.setAccessible(true);
        onEdt(new Runnable() {
            public void run() {
                try {
                    Window win = (Window) startWin.get(control);
                    if (win != null)
                        win.dispose();
                    // the timer skips a window that is already gone
                    startWin.set(control, null);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        });
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Waits up to ten seconds for the condition; false when it never held. */
    static boolean waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Waits for the window to have the size and disposes it; false when it never had it. The X
     * server's answer to the size the window was packed to may come, and be written into the
     * window, after a later size was set: the last answer counts.
     */
    static boolean settlesAt(final Window win, final Dimension size) throws Exception {
        boolean settled = waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return size.equals(win.getSize());
            }
        });
        onEdt(new Runnable() {
            public void run() {
                win.dispose();
            }
        });
        return settled;
    }

    /** The first showing window of the given class. */
    static Window showing(Class type) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
            if (type.isInstance(windows[i]) && windows[i].isShowing())
                return windows[i];
        return null;
    }

    /** The first component of the given class below the container. */
    static Component find(Container root, Class type) {
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                return children[i];
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The first button below the container whose text starts with the given one. */
    static AbstractButton button(Container root, String text) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            if (root.getComponent(i) instanceof AbstractButton
                && String.valueOf(((AbstractButton) root.getComponent(i)).getText()).startsWith(text))
                return (AbstractButton) root.getComponent(i);
            if (root.getComponent(i) instanceof Container) {
                AbstractButton found = button((Container) root.getComponent(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
