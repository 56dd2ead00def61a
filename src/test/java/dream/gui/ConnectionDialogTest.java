/*
 * Drives the connection dialog as the console's modify connection action opens it: adding machines
 * by typing in the new machine field, deleting them by button or right-click menu, saving into the
 * control's connection properties, and testing which machines are alive before connecting.
 * openDialog opens the dialog and checks that the action stays disabled while it is open; close
 * disposes it and the console. The dialog's private parts are reached by field name through
 * OpenConsole.field. The table's column 0 holds the machine, column 1 its group and column 2
 * whether it answered.
 */
package dream.gui;

import static org.junit.jupiter.api.Assertions.*;

import drm.core.Node;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The connection dialog as the console's modify connection action opens it.
 */
public class ConnectionDialogTest {

    private OpenConsole open;
    private ConnectionDialog dialog;
    private TableModel machines;

    @BeforeEach
    void openDialog() throws Exception {
        open = new OpenConsole("dialog-group");
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                open.console.connectModAction.actionPerformed(null);
            }
        });
        // Stays disabled while the dialog is open; the saving test checks that closing enables it
        // again.
        assertFalse(open.console.connectModAction.isEnabled());
        dialog = (ConnectionDialog) OpenConsole.showing(ConnectionDialog.class);
        machines = ((JTable) OpenConsole.field(dialog, "otherMachineTable")).getModel();
    }

    @AfterEach
    void close() throws Exception {
        dialog.dispose();
        open.close();
    }

    private void press(String button) throws Exception {
        final JButton b = (JButton) OpenConsole.field(dialog, button);
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /**
     * Posting an action event after setting the text acts like pressing Enter in the field.
     */
    private void type(String field, final String text) throws Exception {
        final JTextField f = (JTextField) OpenConsole.field(dialog, field);
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                f.setText(text);
                f.postActionEvent();
            }
        });
    }

    private int row(String machine) {
        for (int i = 0; i < machines.getRowCount(); i++)
            if (machine.equals(machines.getValueAt(i, 0)))
                return i;
        // -1 when the machine is not in the table, which is how deletions are asserted.
        return -1;
    }

    private void waitForTests() throws Exception {
        assertTrue(OpenConsole.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // The test steps wait until aliveTerminated() gives zero.
                return dialog.aliveTerminated() == 0;
            }
        }));
    }

    @Test
    void addsAndDeletesMachinesThenSavesOnly() throws Exception {
        int rows = machines.getRowCount();
        // Blank text adds no row, and the second "first" adds none either, so the four names give
        // three rows.
        type("newMachineText", "   ");
        assertEquals(rows, machines.getRowCount());
        type("newMachineText", "first");
        type("newMachineText", "first");
        type("newMachineText", "second");
        type("newMachineText", "third");
        assertEquals(rows + 3, machines.getRowCount());

        // the delete button removes the selected machines
        final JTable table = (JTable) OpenConsole.field(dialog, "otherMachineTable");
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                table.setRowSelectionInterval(row("first"), row("second"));
            }
        });
        press("deleteButton");
        assertEquals(-1, row("first"));
        assertEquals(-1, row("second"));

        // and so does the right-click menu, on the row under the mouse
        final Rectangle cell = table.getCellRect(row("third"), 0, true);
        final JMenuItem deleteItem = (JMenuItem) OpenConsole.field(dialog, "deleteItem");
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                // A button-3 press, marked as a popup trigger, two pixels inside the cell of
                // "third", aims the menu's delete at that row.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0,
                                                   InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2,
                                                   1, true, MouseEvent.BUTTON3));
                deleteItem.doClick();
            }
        });
        assertEquals(-1, row("third"));
        // Back to the count before anything was typed.
        assertEquals(rows, machines.getRowCount());

        type("newMachineText", "kept");
        type("meshName", "saved-group");
        press("saveButton");
        Properties props = open.control.connectProps;
        assertEquals("saved-group", props.getProperty("group"));
        assertTrue(props.containsValue("kept"));
        // base.1 holds the first table row; knownMesh.1, knownMesh.2 and on are read until one is
        // missing, and the saved group must be among them.
        assertEquals(machines.getValueAt(0, 0), props.getProperty("base.1"));
        boolean known = false;
        for (int i = 1; props.getProperty("knownMesh." + i) != null; i++)
            known |= "saved-group".equals(props.getProperty("knownMesh." + i));
        assertTrue(known);
        // Saving closes the dialog and gives the action back.
        assertFalse(dialog.isShowing());
        assertTrue(open.console.connectModAction.isEnabled());
    }

    @Test
    void testsAvailabilityThenConnectsWithTheMachinesAlive() throws Exception {
        Properties nodeProps = new Properties();
        nodeProps.setProperty("group", "alive-group");
        Node alive = new Node(nodeProps);
        // The node picks a port between 10300 and 10320; the one it returns is the one typed in.
        int port = alive.goOnline(10300, 10320);
        // A port taken from the system and released at once, so nothing the test started listens
        // on it.
        ServerSocket free = new ServerSocket(0);
        int deadPort = free.getLocalPort();
        free.close();
        try {
            // Lets the dialog's running tests end before the group and machines change.
            waitForTests();
            type("meshName", "alive-group");
            type("newMachineText", "127.0.0.1:" + port);
            waitForTests();
            // no port: skipped by every test, not stopping it
            type("newMachineText", "127.0.0.1:x");
            type("newMachineText", "127.0.0.1:" + deadPort);
            waitForTests();
            press("testAvailButton");
            waitForTests();

            int a = row("127.0.0.1:" + port), d = row("127.0.0.1:" + deadPort);
            // The live node answers with its group; the dead port and the portless entry both end
            // as not alive.
            assertEquals(Boolean.TRUE, machines.getValueAt(a, 2));
            assertEquals("alive-group", machines.getValueAt(a, 1));
            assertEquals(Boolean.FALSE, machines.getValueAt(d, 2));
            assertEquals(Boolean.FALSE, machines.getValueAt(row("127.0.0.1:x"), 2));

            // Connecting keeps only the machines found alive as contacts and shows the new group
            // in the console.
            press("connectButton");
            Node local = open.control.localNode;
            assertEquals("alive-group", local.getJob());
            assertTrue(local.getContacts().contains("127.0.0.1:" + port));
            assertFalse(local.getContacts().contains("127.0.0.1:" + deadPort));
            assertEquals("alive-group", open.console.dreamNameField.getText());
            assertTrue(open.console.connectModAction.isEnabled());
        } finally {
            // In finally, so the node's port is given up even when an assertion fails.
            alive.close();
        }
    }
}
