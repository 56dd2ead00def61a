package dream.gui;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Properties;

/** a hashtable subclass allowing easy storage of java.awt.Window geometries */
public class WindowStore extends Hashtable {

  public Object put(Object key, Object value) {
    return super.put(key, value);
  }

  /** put a new window to the store */
  public Object put(final String name, final Window win, final Properties props, Image iconImage) {
    final WindowStore winStore = this;
    win.addWindowListener(
        new WindowAdapter() {
          public void windowClosed(WindowEvent wevt) {
            PropertyHelper.getGeometry(props, win);
            winStore.remove(name);
          }
          public void windowClosing(WindowEvent wevt) {
            wevt.getWindow().dispose();
          }
        });
    win.pack();
    PropertyHelper.setGeometry(props, win);
    if ((win instanceof Frame) && (iconImage != null))
      ((Frame) win).setIconImage(iconImage);
    return put(name, win);
  } //end of put(String, Window, Properties, Image)

} //end of class WindowStore
