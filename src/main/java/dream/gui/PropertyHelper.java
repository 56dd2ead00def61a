package dream.gui;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.Properties;

/**
 * Keeps the geometry of windows in properties, under the name of each window.
 */
public class PropertyHelper {

  /**
   * Stores the bounds of the window as name.x, name.y, name.width and name.height.
   */
  public static void getGeometry(Properties props, Window win) {
    Rectangle bounds = win.getBounds();
    props.setProperty(win.getName()+".x", String.valueOf(bounds.x));
    props.setProperty(win.getName()+".y", String.valueOf(bounds.y));
    props.setProperty(win.getName()+".width", String.valueOf(bounds.width));
    props.setProperty(win.getName()+".height", String.valueOf(bounds.height));
  }

  /**
   * Gives the window the bounds stored under its name; without stored bounds it stays as it is.
   */
  public static void setGeometry(Properties props, Window win) {
    String width = props.getProperty(win.getName()+".width");
    String height = props.getProperty(win.getName()+".height");
    if(width == null || height == null)
      return;
    try {
      win.setBounds(Integer.parseInt(props.getProperty(win.getName()+".x", "0")),
                    Integer.parseInt(props.getProperty(win.getName()+".y", "0")),
                    Integer.parseInt(width), Integer.parseInt(height));
    } catch(NumberFormatException ex) {
      // a hand-edited value that isn't a number leaves the window as it is
    }
  }
}
