/*
 * Checks the console's components task and task handler as the console joins them, and how a
 * ConsoleAction places its button. Connecting fills the tree with the local node and the nodes it
 * knows, adding nodes to the local node adds rows, and connecting again disconnects and empties
 * the tree. The task handler is checked for showing the first task, switching on a button click or
 * setActiveTask, and marking the active button by its background. Each test that needs a console
 * opens one through OpenConsole and close() ends it.
 */
package dream.gui;

import static org.junit.jupiter.api.Assertions.*;

import dream.gui.componentTree.DreamComponent;
import dream.gui.tasks.ConsoleTask;

import java.awt.Color;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The components task and the task handler, as the console joins them.
 */
public class ComponentTreeTest {

    /**
     * Stays null in a test that opens no console, which is why close checks it first.
     */
    private OpenConsole open;

    @AfterEach
    void close() throws Exception {
        if (open != null)
            open.close();
    }

    /** The texts under the local node, or null while the tree shows no local node. */
    private String shown(JTree tree) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        // A root without children means no local node, as restart leaves the tree after a
        // disconnect.
        if (root.getChildCount() == 0)
            return null;
        // The model puts the local node alone under the root, so only the first child is read;
        // texts come out as "name [group: g]: c1 c2", in child order.
        TreeNode local = root.getChildAt(0);
        String texts = local.toString() + ":";
        for (int i = 0; i < local.getChildCount(); i++)
            texts += " " + local.getChildAt(i);
        return texts;
    }

    @Test
    void treeShowsTheLocalNodeAndTheNodesItKnows() throws Exception {
        open = new OpenConsole("tree-group");
        final JTree tree = open.console.componentTree;
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                // The first call connects, since ConnectAction starts in connect mode; the call
                // further down disconnects, because hooking up a node turns the action round.
                open.console.connectAction.actionPerformed(null);
            }
        });
        // Built in the order getContacts gives, which is the order findOrAdd appends the rows in.
        String known = open.control.localNode.getName() + " [group: tree-group]:";
        for (int i = 0; i < open.control.localNode.getContacts().size(); i++)
            known += " " + open.control.localNode.getContacts().get(i);
        // The contact must be there, and after the local node's text, not at the start.
        assertTrue(known.indexOf(" localhost:10101") > 0);
        final String expected = known;
        // The tree is polled until it matches; on failure the message shows what it held.
        assertTrue(OpenConsole.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return expected.equals(shown(tree));
            }
        }), String.valueOf(shown(tree)));
        // The first contact's row is only visible if its parent was expanded, as the console's
        // insert listener does.
        assertTrue(tree.isVisible(new javax.swing.tree.TreePath(
            ((DreamComponent) ((TreeNode) tree.getModel().getRoot()).getChildAt(0).getChildAt(0)).getPath())));

        Properties more = new Properties();
        more.setProperty("node.7", "127.0.0.1:10999");
        // The new contact is expected as one more row, appended after the ones already shown.
        open.control.localNode.addNodes(more);
        assertTrue(OpenConsole.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return (expected + " 127.0.0.1:10999").equals(shown(tree));
            }
        }));

        OpenConsole.onEdt(new Runnable() {
            public void run() {
                open.console.connectAction.actionPerformed(null);
            }
        });
        // Checked at once: restart empties the root within the disconnect.
        assertNull(shown(tree));
    }

    @Test
    void taskHandlerShowsTheFirstTaskAndSwitches() throws Exception {
        open = new OpenConsole("task-group");
        final ConsoleTaskHandler handler = open.console.taskHandler;
        final ConsoleTask components = handler.getTask("components");
        assertTrue(components.getVisual().isShowing());
        // The components task was added active, so its onActive message is the status.
        assertEquals("task: components", open.console.getStatusMessage());

        final ConsoleTask other = new ConsoleTask("other", null, null, new JLabel("other"));
        OpenConsole.onEdt(new Runnable() {
            public void run() {
                // Added without being made active, so the components visual stays shown.
                handler.addTask(other, false);
            }
        });
        assertTrue(components.getVisual().isShowing());
        JButton componentsButton = button("components"), otherButton = button("other");
        // Read before the click, while the other button is not active.
        final Color plain = otherButton.getBackground();
        Color active = new Color(1f, 0.8f, 0.5f);
        assertEquals(active, componentsButton.getBackground());

        OpenConsole.onEdt(new Runnable() {
            public void run() {
                button("other").doClick();
            }
        });
        // The task panel holds only the active task's visual.
        assertSame(other.getVisual(), handler.getParentComponent().getComponent(0));
        assertEquals(1, handler.getParentComponent().getComponentCount());
        assertEquals(active, otherButton.getBackground());
        assertEquals(plain, componentsButton.getBackground());

        OpenConsole.onEdt(new Runnable() {
            public void run() {
                handler.setActiveTask(components);
            }
        });
        assertSame(components.getVisual(), handler.getParentComponent().getComponent(0));
        assertEquals(active, componentsButton.getBackground());
        assertEquals(plain, otherButton.getBackground());
    }

    private JButton button(String label) {
        return (JButton) OpenConsole.button(open.console.getContentPane(), label);
    }

    @Test
    void actionMovesFromToolBarToToolBar() {
        ConsoleAction action = new ConsoleAction("act", "acts") {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        };
        JToolBar first = new JToolBar(), second = new JToolBar();
        action.setToolBar(first);
        // Moving the action to a second tool bar takes its button out of the first.
        action.setToolBar(second);
        assertEquals(0, first.getComponentCount());
        JButton button = (JButton) second.getComponent(0);
        assertSame(action, button.getAction());
        // The button's tool tip is the action's short description.
        assertEquals("acts", button.getToolTipText());
    }
}
