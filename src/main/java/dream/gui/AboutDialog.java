/*
 * Builds a dialog holding one placeholder label in a grid-bag layout, and hides and disposes it
 * when its window is closed; main opens it modally over a fresh frame.
 */
package dream.gui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The about dialog of the console.
 *
 */
public class AboutDialog extends JDialog {
  private JLabel jLabel1;

  /** Creates new form AboutDialog */
  public AboutDialog(Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
  }

  private void initComponents() {
    jLabel1 = new JLabel();
    getContentPane().setLayout(new GridBagLayout());

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeDialog(evt);
      }
    });

    jLabel1.setText("jLabel1");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    getContentPane().add(jLabel1, gridBagConstraints);

    // Sizes the dialog to the label's preferred size, so this must come after the label is added.
    pack();
  }

  /** Closes the dialog */
  final void closeDialog(WindowEvent evt) {
    setVisible(false);
    dispose();
  }

  public static void main(String args[]) {
    // Because the dialog is modal, show blocks until the dialog is closed.
    new AboutDialog(new JFrame(), true).show();
  }

}
