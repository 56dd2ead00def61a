package dream.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * An undecorated window in the middle of the screen that shows an icon and, over it, the last
 * message printed while the console starts.
 */
public class StartupWindow extends JWindow {

  private ImageIcon icon;
  private String message = "";
  private int textX = 0;
  private int textY = 0;

  /**
   * @param iconResource class-path name of the picture shown
   */
  public StartupWindow(String iconResource) {
    icon = new ImageIcon(getClass().getResource(iconResource));
    JPanel picture = new JPanel() {
        protected void paintComponent(Graphics g) {
          super.paintComponent(g);
          icon.paintIcon(this, g, 0, 0);
          g.drawString(message, textX, textY);
        }
      };
    picture.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
    getContentPane().add(picture);
    pack();
    setLocationRelativeTo(null);
  }

  /** Sets where the messages are drawn: the left end of their base line. */
  public void setTextPosition(int x, int y) {
    textX = x;
    textY = y;
    repaint();
  }

  /** Shows the message in place of the one before. */
  public void printMessage(String message) {
    this.message = message;
    repaint();
  }
}
