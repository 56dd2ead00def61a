package dream.gui.componentTree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the rows of the component tree, each with a tool tip that says what it stands for.
 */
public class DreamCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // The depth tells what a row is: the local node under the root, the nodes it knows below.
        switch(((DefaultMutableTreeNode) value).getLevel()) {
        case 0:
            setToolTipText("the nodes known to the console");
            break;
        case 1:
            setToolTipText("the local node and its group");
            break;
        default:
            setToolTipText("a node the local node knows");
        }
        return this;
    }
}
