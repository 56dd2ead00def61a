package dream.gui.tasks;

import dream.gui.ConsoleTaskHandler;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A task of the console: a button with its label, icon and tool tip, and the visual shown in
 * the console's task view while the task is active.
 */
public class ConsoleTask {

    private String labelText;
    private String tooltip;
    private Icon icon;
    private JComponent visual;
    private ConsoleTaskHandler handler = null;

    /**
     * @param labelText the label of the task's button, which also names the task
     * @param tooltip the tool tip of the button, or null
     * @param icon the icon of the button, or null
     * @param visual the component shown while the task is active
     */
    public ConsoleTask(String labelText, String tooltip, Icon icon, JComponent visual) {
        this.labelText = labelText;
        this.tooltip = tooltip;
        this.icon = icon;
        this.visual = visual;
    }

    /** @return the label of the task's button, which names the task */
    public String getLabelText() {
        return labelText;
    }

    /**
     * @param kind the kind of icon asked for; every kind gets the task's one icon
     */
    public Icon getIcon(int kind) {
        return icon;
    }

    /** @return the tool tip of the task's button, or null */
    public String getTooltip() {
        return tooltip;
    }

    /** @return the component shown while the task is active */
    public JComponent getVisual() {
        return visual;
    }

    /** Sets the handler that shows the task. */
    public void setConsoleTaskHandler(ConsoleTaskHandler handler) {
        this.handler = handler;
    }

    /** @return the handler that shows the task, or null before it is set */
    public ConsoleTaskHandler getConsoleTaskHandler() {
        return handler;
    }

    /**
     * Called when the task is shown; says so in the console's status line once the task knows
     * its handler.
     */
    public void onActive() {
        if(handler != null)
            ConsoleTaskHandler.printStatusMessage(this, "task: " + labelText);
    }

    /**
     * Called when another task is shown; a task holds nothing to release then.
     */
    public void onPassive() {
    }
}
