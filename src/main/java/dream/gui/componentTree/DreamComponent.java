package dream.gui.componentTree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A component of the network shown in the console's component tree, named by its text.
 */
public class DreamComponent extends DefaultMutableTreeNode {

    /**
     * @param name the text the tree shows for this component
     */
    public DreamComponent(String name) {
        super(name);
    }
}
