package dream.gui.componentTree;

import dream.util.PropertyHandler;

import drm.core.Node;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeModel;

/**
 * The model of the component tree: under the root the local node, under it the nodes it knows.
 */
public class DreamTreeModel extends DefaultTreeModel {

    /** The texts of the components the node showed at the last update. */
    private Collection current = new HashSet();

    /**
     * @param root the root of the tree
     * @param propHandler the console's settings; the tree keeps none of its own
     */
    public DreamTreeModel(DreamComponent root, PropertyHandler propHandler) {
        super(root);
    }

    /**
     * Adds the local node and the nodes it knows where they are missing; a null node empties
     * the tree.
     */
    public void updateFromDRM(Node node) {
        if(node == null) {
            restart();
            return;
        }
        current.clear();
        DreamComponent local = findOrAdd((DreamComponent) getRoot(),
                                         node.getName() + " [group: " + node.getJob() + "]");
        Iterator contacts = node.getContacts().iterator();
        while(contacts.hasNext())
            findOrAdd(local, (String) contacts.next());
    }

    /**
     * Drops the components below parent that the node did not show at the last update.
     */
    public void checkComponents(DreamComponent parent) {
        // Backwards, so that a removal does not move a child not yet looked at.
        for(int i = parent.getChildCount() - 1; i >= 0; i--) {
            DreamComponent child = (DreamComponent) parent.getChildAt(i);
            if(current.contains(child.toString()))
                checkComponents(child);
            else
                removeNodeFromParent(child);
        }
    }

    /**
     * Leaves the root with no children.
     */
    public void restart() {
        current.clear();
        ((DreamComponent) getRoot()).removeAllChildren();
        reload();
    }

    private DreamComponent findOrAdd(DreamComponent parent, String name) {
        current.add(name);
        Enumeration children = parent.children();
        while(children.hasMoreElements()) {
            DreamComponent child = (DreamComponent) children.nextElement();
            if(child.toString().equals(name))
                return child;
        }
        DreamComponent added = new DreamComponent(name);
        insertNodeInto(added, parent, parent.getChildCount());
        return added;
    }
}
