package dream.gui;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Essentially a wrapper for an action displayed in the console.  Gives action some functionality related
 * to configuration of the console and makes it easier to manage many actions within the same scope.
 */
public abstract class ConsoleAction extends AbstractAction {
    Icon defaultIcon = null;
    Icon rolloverIcon = null;
    JButton toolbarButton = null;
    JToolBar inToolbar = null;

    /**
     * Constructor for console action.  Actions have the ability to be displayed as a button in the console
     * or selected from a menu item.
     * @param actionName the name/title of the action
     * @param tooltip the tooltip to display when hovering over its display button
     */
    public ConsoleAction(String actionName, String tooltip) {
        super(actionName);
        putValue(Action.SHORT_DESCRIPTION, tooltip);
    }

    /**
     * Set the icons for this action.  The default icon is normally the only icon provided.  This usually
     * represents the icon typically found in a sub-menu.  The other icon, the rollover icon is displayed when a
     * a cursor hovers over the button in the console toolbar.
     * @param defaultIcon the default icon, representing an icon not added to a toolbar
     * @param rolloverIcon the icon used to represent this action when placed on a tool bar
     */
    public void setIcons(Icon defaultIcon, Icon rolloverIcon) {
        this.defaultIcon = defaultIcon;
        this.rolloverIcon = rolloverIcon;
        // Only the default icon becomes the action's SMALL_ICON. The rollover icon is just stored
        // here and takes effect when setToolBar builds a button.
        putValue(Action.SMALL_ICON, defaultIcon);
    }

    /**
     * Add this console action to the parameterized tool bar
     * @param myToolBar the tool bar to add this action to, as a button
     */
    public void setToolBar(JToolBar myToolBar) {
        // A button already placed on an earlier tool bar is taken off first, so calling this again
        // moves the action instead of showing it twice.
        if((toolbarButton!= null) && (inToolbar != null))
            inToolbar.remove(toolbarButton);
        inToolbar = myToolBar;
        toolbarButton = myToolBar.add(this);
        toolbarButton.setToolTipText((String)getValue(Action.SHORT_DESCRIPTION));
        // The rollover icon is read from the field at this moment. A later setIcons call does not
        // change it on an existing button.
        toolbarButton.setRolloverIcon(rolloverIcon);

        // Invalidate followed by validate lays the tool bar out again, so the new button shows at
        // once.
        myToolBar.invalidate();
        myToolBar.validate();
    }

}
