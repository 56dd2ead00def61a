/*
 * Shows HTML help pages in a read-only text pane, inside a frame with an address field, a home
 * button and a status bar made of a progress bar and a label. setPage drives the flow: it records
 * the first page as home and derives a base prefix for the address display, resets the loaded
 * flag, starts Control.installProgressTimer, which polls pageLoaded through reflection, and then
 * hands the URL to the text pane. The pane's "page" property change sets loaded to 0, which the
 * timer reports as success; an IOException sets it to 1, which it reports as failure. Activated
 * links go back through setPage, and status text goes through printStatusMessage.
 */
package dream.gui;

import dream.util.PropertyHandler;

import java.io.IOException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * This class is a device to view HTML help pages in a typical web browser
 * manner.
 *
 */
public class HelpViewer extends JFrame implements HyperlinkListener, StatusPrinter {
  
  /**
   * Minimum window size, restored by formComponentResized after each resize.
   */
  private static int MIN_SIZE_X = 400;
  private static int MIN_SIZE_Y = 400;

  /**
   * Prefix up to and including the last slash of the first page set while no base exists; it is
   * cut from the address shown for pages that contain it.
   */
  String base = null;
  URL page = null;

  protected URL home = null;
  /**
   * Load state read by the progress timer: -1 while loading, 0 once the pane reports a page
   * change, and 1 when opening the URL threw an IOException.
   */
  protected int loaded = -1;
  protected String linkShown = "";
  protected PropertyHandler ph = null;

  // Variables declaration - do not modify
  private javax.swing.JPanel topPanel;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JButton homeButton;
  private javax.swing.JButton backButton;
  private javax.swing.JSplitPane jSplitPane2;
  private javax.swing.JLabel statusLabel;
  private javax.swing.JTextPane helpTextPane;
  private javax.swing.JTextField addressTextField;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JButton forwardButton;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel statusPanel;
  private javax.swing.JProgressBar jProgressBar1;
  // End of variables declaration

    
  public HelpViewer(PropertyHandler ph) {
    super();
    this.ph = ph;
    // Falls back to the default handler, so setPage and printStatusMessage can use ph without a
    // null check.
    if(ph == null) this.ph = PropertyHandler.getDefaultHandler();
    
    // initComponents must come first, because initLocal registers on the text pane it creates.
    initComponents ();
    initLocal();
  }
  
  public HelpViewer(PropertyHandler ph, URL page) {
    this(ph);
    setPage(page);
  }
  
  public URL getHome() {
    return home;
  }
  
  public void setHome(URL home) {
    this.home = home;
  }

  /**
   * This method is public so it can be reflected in connection 
   * with the progress bar timer for load time of the help page.
   */
  public int pageLoaded() {
    // The timer treats 0 as success, any positive value as failure and a negative value as still
    // loading.
    return loaded;
  }

  public void setPage(URL page) {
    // Only the very first page becomes home, when no page and no home exist yet; later calls leave
    // home unchanged.
    if(this.page == null && home == null) 
      home = page;
    
    if(base == null) {
      // Example: file:/x/help/console.html gives the base file:/x/help/; a URL with no slash after
      // position 0 keeps its whole text as the base.
      String path = page.toString();
      if(path.lastIndexOf('/') > 0) 
	path = path.substring(0, path.lastIndexOf('/')+1);
      if(path != null) 
	setBase(path);
    }

    try {
      // Reset before the timer starts, so it does not see the previous page's 0. The page shown
      // already counts as loaded: the text pane fires no page change for it.
      loaded = page.equals(helpTextPane.getPage()) ? 0 : -1;

      try {
	String loadProp = "help.localLoadTime";
	// Remote URLs use their own learned load time. Both default to 2000 ms, so each of the 100
	// ticks lasts 20 ms. On success the timer writes back a weighted average with weight 9: a 2000
	// ms timeout that finishes at tick 150 stores (9*2000 + 150*2000/100)/10 = 2100.
	if(!page.getProtocol().equalsIgnoreCase("file"))
	  loadProp = "help.meanLoadPageTime";

	// Passing true lets the timer go past tick 100, showing the still-loading message and polling
	// on. The timer's thread first waits for the bar to be free, so polling may start after this
	// method has returned.
	Control.installProgressTimer(this, jProgressBar1, statusLabel, 
				   Integer.parseInt(ph.getProperty(loadProp, "2000")),
				   true,
				   getClass().getMethod("pageLoaded", null),
				   this,
				   ph.fetch(ConsoleControl.helpPropID),
				   loadProp, 
				   9,
				   "Loading page"+page,
				   "Page "+page+" loaded.",
				   "Still need more time load page "+page+" .",
				   "Page "+page+" could not be loaded.", 
				   Integer.parseInt(ph.getProperty("clearDelay", "5000")),
				   "");
      } catch(NoSuchMethodException ex) {
	// Without the reflected method no progress timer runs, but the page is still loaded below.
	System.err.println(ex);
      }
      
      // The pane fires its "page" property change when it has switched documents, and that is the
      // moment loaded turns to 0.
      helpTextPane.setPage(page);
      helpTextPane.setEditable(false);
      // For a page containing the base, the text after base's length is shown, for example
      // console.html; any other page shows its full URL.
      if(base != null && page.toString().indexOf(base) >= 0) {
	addressTextField.setText(page.toString().substring(base.length()));
      }
      else
	addressTextField.setText(page.toString());
    } catch (IOException e) {
      // The timer then reports failure. The address field keeps the previous page's text because
      // this jump skips the update.
      loaded = 1;
    }	
  }
  
  public void setBase(String base) {
    this.base = base;
  }
  
  /** 
   * this method registers the viewer as hyperlink listener of the text pane
   */
  private void initLocal() {
    helpTextPane.addHyperlinkListener(this);
  }
  
  /**
   * Lays out the scroll pane in the centre, a split pane in the south with the progress bar left
   * of a 100-pixel divider and the status label right, and a north panel with back, forward, the
   * address field and home.
   */
  private void initComponents () {//GEN-BEGIN:initComponents
    jPanel1 = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    helpTextPane = new javax.swing.JTextPane();
    jSplitPane2 = new javax.swing.JSplitPane();
    jProgressBar1 = new javax.swing.JProgressBar();
    statusPanel = new javax.swing.JPanel();
    statusLabel = new javax.swing.JLabel();
    topPanel = new javax.swing.JPanel();
    backButton = new javax.swing.JButton();
    forwardButton = new javax.swing.JButton();
    jPanel2 = new javax.swing.JPanel();
    addressTextField = new javax.swing.JTextField();
    homeButton = new javax.swing.JButton();

    addComponentListener(new java.awt.event.ComponentAdapter() {
	public void componentResized(java.awt.event.ComponentEvent evt) {
	  formComponentResized(evt);
	}
      }
      );

    addWindowListener(new java.awt.event.WindowAdapter() {
	public void windowClosing(java.awt.event.WindowEvent evt) {
	  exitForm(evt);
	}
      }
      );

    jPanel1.setLayout(new java.awt.GridBagLayout());

    // This listener is the path by which a finished load reaches loaded.
    helpTextPane.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
	public void propertyChange(java.beans.PropertyChangeEvent evt) {
	  helpTextPanePropertyChange(evt);
	}
      }
      );

    jScrollPane1.setViewportView(helpTextPane);

    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    jPanel1.add(jScrollPane1, gridBagConstraints1);

    getContentPane().add(jPanel1, "Center");

    jSplitPane2.setDividerLocation(100);
    jSplitPane2.setDividerSize(4);
    jSplitPane2.setMinimumSize(new java.awt.Dimension(93, 19));
    jSplitPane2.setPreferredSize(new java.awt.Dimension(231, 19));
    jSplitPane2.setLeftComponent(jProgressBar1);

    statusPanel.setLayout(new java.awt.GridBagLayout());
    statusPanel.setMinimumSize(new java.awt.Dimension(101, 20));
    statusPanel.setPreferredSize(new java.awt.Dimension(101, 20));
    statusLabel.setText("Status: ready.");
    statusLabel.setAlignmentX(0.5f);
    statusLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 4, 0, 4)));
    statusLabel.setMaximumSize(new java.awt.Dimension(77, 15));
    statusLabel.setMinimumSize(new java.awt.Dimension(77, 15));
    statusLabel.setPreferredSize(new java.awt.Dimension(77, 15));
    statusLabel.setAutoscrolls(true);
    statusLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    statusPanel.add(statusLabel, gridBagConstraints1);

    jSplitPane2.setRightComponent(statusPanel);

    getContentPane().add(jSplitPane2, "South");

    topPanel.setLayout(new java.awt.GridBagLayout());
    topPanel.setMinimumSize(new java.awt.Dimension(227, 32));
    topPanel.setPreferredSize(new java.awt.Dimension(227, 32));
    backButton.setText("back");
    backButton.setToolTipText("back to the page last visited");
    backButton.setEnabled(false);
    topPanel.add(backButton, new java.awt.GridBagConstraints());

    forwardButton.setText("forward");
    forwardButton.setEnabled(false);
    topPanel.add(forwardButton, new java.awt.GridBagConstraints());

    jPanel2.setLayout(new java.awt.BorderLayout());

    addressTextField.setBackground(new java.awt.Color(236, 244, 240));
    addressTextField.setEditable(false);
    addressTextField.setToolTipText("address of the actual page");
    addressTextField.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 2));
    jPanel2.add(addressTextField, "Center");

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 2.0;
    gridBagConstraints1.insets = new java.awt.Insets(0, 4, 0, 4);
    topPanel.add(jPanel2, gridBagConstraints1);

    homeButton.setText("home");
    homeButton.addActionListener(new java.awt.event.ActionListener() {
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	  homeButtonActionPerformed(evt);
	}
      }
      );

    topPanel.add(homeButton, new java.awt.GridBagConstraints());

    getContentPane().add(topPanel, "North");

    pack();
  }//GEN-END:initComponents
  
  private void homeButtonActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_homeButtonActionPerformed
    // Does nothing until a home page exists.
    if(home != null)
      setPage(home);
  }//GEN-LAST:event_homeButtonActionPerformed
  
  private void helpTextPanePropertyChange (java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_helpTextPanePropertyChange
    // Any "page" change counts as loaded, including one started by a link.
    if(evt.getPropertyName().equalsIgnoreCase("page"))
      loaded = 0;
  }//GEN-LAST:event_helpTextPanePropertyChange
  
  /** Keeps the window at its minimum size */  
  final void formComponentResized(java.awt.event.ComponentEvent evt) {
    Control.ensureSize(this, MIN_SIZE_X, MIN_SIZE_Y);
  }

  /** Closes the viewer window */  
  final void exitForm(java.awt.event.WindowEvent evt) {
    dispose();
  }
  
  public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
    // Only ACTIVATED navigates; ENTERED shows the link's description and EXITED blanks the status.
    if ( hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) { 
      // A target that makes no URL, and formats the text pane does not render, only show an
      // error message.
      if ( hyperlinkEvent.getURL() == null ) {
	printStatusMessage("Error: link target "+hyperlinkEvent.getDescription()+" is not a valid address!");
      } else if ( hyperlinkEvent.getURL().toExternalForm().endsWith(".pdf") ||  hyperlinkEvent.getURL().toString().endsWith(".doc") ) {
	printStatusMessage("Error: target page file format is not supported!");
      } else {
	printStatusMessage(hyperlinkEvent.getDescription());
	setPage(hyperlinkEvent.getURL()); 
      }
    }
    
    if ( hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ENTERED ) { 
      printStatusMessage(hyperlinkEvent.getDescription());
    }
    if ( hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.EXITED ) { 
      printStatusMessage("");
    }
    
  }
  
  public String getDefaultMessage() {
    // When timed status messages overlap, the label ends up blank rather than back at its earlier
    // text.
    return "";
  }
  
  public String getStatusMessage() {
    return linkShown;
  }
  
  public void printStatusMessage(String message) {
    // Stays 0 if the options properties are missing or hold no number; with 0, setStatus starts no
    // restore timer and the message stays until replaced.
    int clearDelay = 0;

    try { 
      clearDelay = Integer.parseInt(ph.fetch(ConsoleControl.optionPropID).getProperty("clearDelay", "0"));
    } catch(Exception ex) {}

    Control.setStatus(this, statusLabel, message, clearDelay);
  }
  
  public static void main(String [] args) {
    // Opens the bundled console help page at 600 by 600 for a manual check.
    HelpViewer testView = new HelpViewer(PropertyHandler.getDefaultHandler());
    testView.setPage(testView.getClass().getResource("/dream/resources/helpSets/console/console.html"));
    testView.setSize(600,600);
    testView.show();    
  }
  
}
