package dream.setup;

import dream.gui.ConsoleControl;
import dream.gui.Control;
import dream.util.PropertyHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The installer: a modal dialog that says whether the program is installed, and installs or
 * uninstalls it by setting DreamInstalled in installer.properties in the user's settings folder.
 */
public class Setup extends JDialog {

  private static final String KEY = "DreamInstalled";

  JButton installButton = new JButton("install");
  JButton uninstallButton = new JButton("uninstall");

  /** Builds the dialog; show() returns when it is closed. */
  public Setup() {
    setModal(true);
    setTitle("Installer");
    JLabel stateLabel = new JLabel(ConsoleControl.isInstalled() ? "The program is installed."
                                   : "The program is not installed.", SwingConstants.CENTER);
    installButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          setInstalled(true);
        }
      });
    uninstallButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          setInstalled(false);
        }
      });
    JPanel buttons = new JPanel();
    buttons.add(installButton);
    buttons.add(uninstallButton);
    getContentPane().add(stateLabel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(320, 120);
    setLocationRelativeTo(null);
  }

  /** Writes the new state to installer.properties, then closes the dialog. */
  private void setInstalled(boolean installed) {
    PropertyHandler handler = PropertyHandler.getDefaultHandler();
    Properties props = handler.fetch("installer.properties", ConsoleControl.setupPropID,
                                     Control.userDreamPath, System.out, "setup", null);
    props.setProperty(KEY, String.valueOf(installed));
    // Launcher may hold the file under another id, and the handler answers from the first holder.
    handler.updateProperty(KEY, String.valueOf(installed));
    handler.save(props);
    dispose();
  }
}
