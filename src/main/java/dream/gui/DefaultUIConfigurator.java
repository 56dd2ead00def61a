/*
 * Switches Swing to the cross-platform look and feel, then overrides UIManager defaults so menus,
 * labels, progress bars, tool tips, titled borders, tabs, check boxes, combo boxes and lists get
 * small sans serif fonts and a green palette. All of this happens in run, and only components
 * whose UI delegates read the defaults after that call pick up these values.
 */
package dream.gui;

import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;

public class DefaultUIConfigurator implements UIConfigurator {
  
  /**
   * Dark green shared as the foreground of the menu bar, menus and menu items, and as the tab
   * focus colour; as a UIResource it counts as a look-and-feel default, so a colour set directly
   * on a component is kept.
   */
  static final ColorUIResource DARK_GREEN_CUI = 
    new ColorUIResource(0.15f, 0.3f, 0.15f);

  /**
   * Public and not final, so a caller can swap these fonts before run; defaultFont styles the menu
   * bar and menu items, and buttonFont styles check boxes, combo boxes and lists, while buttons
   * get their own 12-point instance.
   */
  public  FontUIResource defaultFont = new FontUIResource("sans serif", Font.PLAIN, 11);
  public  FontUIResource buttonFont = new FontUIResource("sans serif", Font.PLAIN, 12);
  
  public void run() {

    // Set cross-platform Java L&F (also called "Metal").
    try {
      // If installing the look and feel fails, the error is printed and the overrides below still
      // go into whatever look and feel is active.
      UIManager.setLookAndFeel(
	UIManager.getCrossPlatformLookAndFeelClassName());
    } catch (Exception e) {
      System.err.println(e);
    }
    
    UIManager.put("MenuBar.font", defaultFont);
    UIManager.put("MenuBar.foreground", DARK_GREEN_CUI);
    UIManager.put("MenuBar.background", new ColorUIResource(0.9f, 0.95f, 0.9f));
    
    UIManager.put("MenuItem.font", defaultFont);
    UIManager.put("MenuItem.foreground", DARK_GREEN_CUI);
    UIManager.put("MenuItem.background", new ColorUIResource(0.9f, 0.95f, 0.9f));
    
    UIManager.put("Menu.font", new FontUIResource("sans serif", Font.PLAIN, 11));
    UIManager.put("Menu.foreground", DARK_GREEN_CUI);
    UIManager.put("Menu.background", new ColorUIResource(0.9f, 0.95f, 0.9f));
    
    UIManager.put("Label.font", new FontUIResource("sans serif", Font.PLAIN, 11));
    UIManager.put("Label.foreground", new ColorUIResource(0.05f, 0.25f, 0.05f));
    
    UIManager.put("Button.font", new FontUIResource("sans serif", Font.PLAIN, 12));
    
    UIManager.put("TabbedPane.font", new FontUIResource("sans serif", Font.PLAIN, 11));

    UIManager.put("ProgressBar.font", new FontUIResource("sans serif",  Font.BOLD, 10));
    UIManager.put("ProgressBar.foreground", new ColorUIResource(0.25f, 0.45f, 0.25f));
    UIManager.put("ProgressBar.background", new ColorUIResource(1.0f, 1.0f, 1.0f));
    UIManager.put("ProgressBar.selectionBackground", new ColorUIResource(0.25f, 0.45f, 0.25f));
    UIManager.put("ProgressBar.selectionForeground", new ColorUIResource(1.0f, 1.0f, 1.0f));

    UIManager.put("TitledBorder.font", new FontUIResource("sans serif", Font.PLAIN, 11));
    UIManager.put("TitledBorder.titleColor", new ColorUIResource(0.1f, 0.3f, 0.1f));

    // Zero top and bottom insets and 2 pixels left and right keep buttons compact.
    UIManager.put("Button.margin", new InsetsUIResource(0,2,0,2));
    
    UIManager.put("ToolTip.background", new ColorUIResource(0.15f, 0.35f, 0.15f));
    UIManager.put("ToolTip.foreground", new ColorUIResource(1.0f, 1.0f, 1.0f));
    UIManager.put("ToolTip.font", new FontUIResource("sans serif", Font.PLAIN, 11));
    
    UIManager.put("ToolTip.border", 
		  new BorderUIResource.LineBorderUIResource(new ColorUIResource(0.8f, 0.95f, 0.8f), 1));

    UIManager.put("CheckBox.font", buttonFont);    
				       
    UIManager.put("TabbedPane.focus", DARK_GREEN_CUI);
    
    UIManager.put("ComboBox.font", buttonFont);

    UIManager.put("List.font", buttonFont);
  }
}
