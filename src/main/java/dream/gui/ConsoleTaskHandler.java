package dream.gui;

import dream.gui.tasks.ConsoleTask;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Responsible for displaying tasks running in the GUI console.  Manages the visual components
 * associated with each task.
 */
public class ConsoleTaskHandler {

    private Hashtable taskList = new Hashtable();
    private String activeTask = null;
    private Color activeOriginalBackground = null;

    private JPanel taskPanel = null;
    private JPanel buttonPanel = null;
    private GridBagConstraints gConstraints = null;

    /**
     * Constructor for ConsoleTaskHandler.  Initializes the constraints and panels for displaying tasks in the GUI.
     */
    public ConsoleTaskHandler(JPanel taskViewer, JPanel buttonViewer, JPanel toolPanel, JMenuBar menuBar) {
        this.taskPanel = taskViewer;
        this.buttonPanel = buttonViewer;
        gConstraints = new GridBagConstraints();
        // One constraint object is shared by all buttons: a single column, stretched horizontally.
        gConstraints.gridx = 0;
        gConstraints.fill = GridBagConstraints.HORIZONTAL;
        gConstraints.weightx = 1;
        gConstraints.gridy = 1;
    }

    public JComponent getParentComponent() {
        return taskPanel;
    }

    /**
     * Add a task to the list of tasks displayed in the console.
     * @param task the console task to add to the GUI
     * @param setActive if true, set as active task immediately after addition
     */
    public void addTask(ConsoleTask task, boolean setActive) {
        final ConsoleTaskHandler taskHandler = this;
        final String taskLabel = task.getLabelText();
        // Tasks are keyed by label. Adding a second task with a label already present does
        // nothing.
        TaskDefinition existingTask = (TaskDefinition)taskList.get(taskLabel);
        if(existingTask == null) {
            Icon icon = task.getIcon(0);
            JButton taskButton = new JButton(taskLabel, icon);
            taskButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {

                    taskHandler.setActiveTask(taskLabel);
                }
            });
            if(task.getTooltip() != null)
                taskButton.setToolTipText(task.getTooltip());
            TaskDefinition tDef = new TaskDefinition(task, taskButton, task.getVisual());

            // -1 is GridBagConstraints.RELATIVE. Each new button is inserted at index 0 of the
            // panel's components.
            gConstraints.gridy = -1;
            buttonPanel.add(taskButton, gConstraints, 0);
            taskList.put(task.getLabelText(), tDef);
            // the first task added becomes active
            if(taskList.size() == 1 || setActive) {
                task.setConsoleTaskHandler(this);
                setActiveTask(task.getLabelText());
            }
        }
    }

    /**
     * Set active task by drawing its panel to the center of the console.
     * @param task the task that will be drawn and made active.
     */
    public void setActiveTask(ConsoleTask task) {
        setActiveTask(task.getLabelText());
    }

    /**
     * Makes the task with label labelText as the active task.  Creates it's display and hides all other
     * tasks if needed.
     * @param labelText the label of the task to activate.
     */
    public void setActiveTask(String labelText) {
        // Reselecting the active task is a no-op, so onPassive/onActive are not fired on the same
        // task.
        if(activeTask != null && activeTask.equals(labelText))
            return;

        final TaskDefinition activeDef = (TaskDefinition)taskList.get(labelText);
        // An unknown label is ignored and the current task stays active.
        if(activeDef != null) {
            if(activeTask != null) {
                TaskDefinition lastActive = (TaskDefinition) taskList.get(activeTask);
                lastActive.task.onPassive();
                lastActive.visual.setVisible(false);
                // Restores the colour saved when this task was activated.
                lastActive.button.setBackground(activeOriginalBackground);
                taskPanel.remove(lastActive.visual);
                taskPanel.revalidate();
            }

            activeTask = activeDef.task.getLabelText();
            activeDef.task.onActive();
            // The original background is saved before highlighting, so deactivation can restore
            // it.
            activeOriginalBackground = activeDef.button.getBackground();
            activeDef.button.setBackground(new Color(1f,0.8f,0.5f));
            taskPanel.add(activeDef.visual);
            activeDef.visual.setVisible(true);
            taskPanel.revalidate();
        }
    }

    /**
     * Removing tasks is not supported; this does nothing.
     * @param labelText the label identifier of the task
     */
    public void removeTask(String labelText) {
    }

    /**
     * Get the task object from it's label.
     * @param labelText the label of the task to retrieve
     * @return the retrieved task, if it exists.
     */
    public ConsoleTask getTask(String labelText) {
        TaskDefinition tDef = (TaskDefinition)taskList.get(labelText);
        if(tDef != null)
            return tDef.task;
        else
            return null;
    }

    /**
     * Print a text message in the status bar of the console that the task is running in.
     */
    public static void printStatusMessage(ConsoleTask task, String message){
        // The task must have its handler set. Messages are dropped silently when the top-level
        // window is not a StatusPrinter.
        JComponent taskComponent = task.getConsoleTaskHandler().getParentComponent();
        Container root = taskComponent.getTopLevelAncestor();
        if(root instanceof StatusPrinter)
            ((StatusPrinter)root).printStatusMessage(message);
    }

    /**
     * Bundles a console task with its button and visual component.
     */
    class TaskDefinition {
        ConsoleTask task = null;
        JButton button = null;
        JComponent visual = null;
        Icon defaultIcon = null;
        Icon rolloverIcon = null;

        TaskDefinition(ConsoleTask task, JButton taskButton, JComponent visual) {
            this.task = task;
            button = taskButton;
            this.visual = visual;
        }
    }

}
