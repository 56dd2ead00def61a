package dream.gui;

import dream.gui.tasks.ConsoleTask;

import drm.core.Node;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * The main window of the console: its actions in a menu bar and a tool bar, the group of the
 * connection, the task buttons, the task view and a status line.
 */
public class Console extends JFrame implements StatusPrinter {

  /** Shows the group of the node the console is connected to. */
  public JTextField dreamNameField = new JTextField(12);
  /** Starts an experiment node, once a connection. */
  public ConsoleAction startExpAction;
  /** Opens the connection dialog. */
  public ConsoleAction connectModAction;
  /** Connects or disconnects. */
  public ConnectAction connectAction;

  ConsoleAction helpAction;
  ConsoleAction aboutAction;
  ConsoleAction exitAction;
  ConsoleTaskHandler taskHandler;
  JTree componentTree = new JTree();

  private ConsoleControl control;
  private JLabel statusLabel = new JLabel(STAT_READY);
  /** The help viewer and the connection dialog; their geometry is kept in the console properties. */
  private WindowStore windows = new WindowStore();

  /**
   * Builds the console, printing its steps in the start-up window.
   * @param control the control the console acts on
   * @param startWin the start-up window, or null
   */
  public Console(ConsoleControl control, StartupWindow startWin) {
    super("Console");
    this.control = control;
    setName("console");
    // The look is set before any component is built, since built ones keep theirs.
    new DefaultUIConfigurator().run();
    if(startWin != null)
      startWin.printMessage("building actions...");
    initActions();
    if(startWin != null)
      startWin.printMessage("building windows...");
    initComponents();
    pack();
    PropertyHelper.setGeometry(control.consoleProps, this);
  }

  /**
   * Connects or disconnects with the saved connection settings, as setConnect last said.
   */
  public class ConnectAction extends ConsoleAction {
    private boolean connect = true;

    ConnectAction() {
      super("connect", null);
      setConnect(true);
    }

    /** @param connect true when the action is to connect, false when it is to disconnect */
    public void setConnect(boolean connect) {
      this.connect = connect;
      putValue(NAME, connect ? "connect" : "disconnect");
      putValue(SHORT_DESCRIPTION, connect ? "connect with the saved connection settings"
               : "close the connection");
    }

    public void actionPerformed(ActionEvent evt) {
      if(connect) {
        // hookUpNode turns this action to disconnect once a node is online
        doConnect(control.connectProps, true, null);
      } else {
        control.disconnect();
        setConnect(true);
        dreamNameField.setText(control.askDRMGroupName());
        printStatusMessage("Disconnected.");
      }
    }
  }

  private void initActions() {
    final Console console = this;
    connectAction = new ConnectAction();
    connectModAction = new ConsoleAction("modify connection",
                                         "edit the groups and machines to connect to") {
        public void actionPerformed(ActionEvent evt) {
          // The dialog enables this again on every way out.
          setEnabled(false);
          ConnectionDialog dialog = new ConnectionDialog(console, false, Control.propHandler);
          windows.put(dialog.getName(), dialog, control.consoleProps, null);
          // put packs it; without stored bounds the packed dialog is kept on the screen
          if(control.consoleProps.getProperty(dialog.getName()+".x") == null)
            dialog.setLocationRelativeTo(null);
          dialog.show();
        }
      };
    startExpAction = new ConsoleAction("start experiment",
                                       "start an experiment node known to the local node") {
        public void actionPerformed(ActionEvent evt) {
          Node expNode = control.provideExperimentNode(null);
          // one experiment node a connection: only a failure leaves room for another try
          setEnabled(expNode == null);
          if(expNode == null)
            printStatusMessage("Experiment node could not go online.");
          else
            printStatusMessage("Experiment node online: "+expNode.getName());
        }
      };
    startExpAction.setEnabled(false);
    helpAction = new ConsoleAction("help", "show the console's help") {
        public void actionPerformed(ActionEvent evt) {
          showHelp();
        }
      };
    aboutAction = new ConsoleAction("about", "about the console") {
        public void actionPerformed(ActionEvent evt) {
          AboutDialog about = new AboutDialog(console, false);
          about.setLocationRelativeTo(console);
          about.show();
        }
      };
    exitAction = new ConsoleAction("exit", "save all settings and end the program") {
        public void actionPerformed(ActionEvent evt) {
          control.shutdown(0);
        }
      };
  }

  private void initComponents() {
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
          control.shutdown(0);
        }
      });

    JMenuBar menuBar = new JMenuBar();
    JMenu connectionMenu = new JMenu("connection");
    connectionMenu.add(connectAction);
    connectionMenu.add(connectModAction);
    connectionMenu.add(startExpAction);
    connectionMenu.addSeparator();
    connectionMenu.add(exitAction);
    menuBar.add(connectionMenu);
    JMenu helpMenu = new JMenu("help");
    helpMenu.add(helpAction);
    helpMenu.add(aboutAction);
    menuBar.add(helpMenu);
    setJMenuBar(menuBar);

    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    connectAction.setToolBar(toolBar);
    connectModAction.setToolBar(toolBar);
    startExpAction.setToolBar(toolBar);
    helpAction.setToolBar(toolBar);
    aboutAction.setToolBar(toolBar);
    exitAction.setToolBar(toolBar);
    JPanel groupPanel = new JPanel();
    groupPanel.add(new JLabel("group:"));
    dreamNameField.setEditable(false);
    dreamNameField.setText(control.askDRMGroupName());
    groupPanel.add(dreamNameField);
    JPanel toolPanel = new JPanel(new BorderLayout());
    toolPanel.add(toolBar, BorderLayout.CENTER);
    toolPanel.add(groupPanel, BorderLayout.EAST);

    JPanel taskPanel = new JPanel(new BorderLayout());
    taskPanel.setPreferredSize(new Dimension(600, 300));
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    JPanel buttonSide = new JPanel(new BorderLayout());
    buttonSide.add(buttonPanel, BorderLayout.NORTH);

    getContentPane().add(toolPanel, BorderLayout.NORTH);
    getContentPane().add(buttonSide, BorderLayout.WEST);
    getContentPane().add(taskPanel, BorderLayout.CENTER);
    getContentPane().add(statusLabel, BorderLayout.SOUTH);

    taskHandler = new ConsoleTaskHandler(taskPanel, buttonPanel, toolPanel, menuBar);
    control.initTree(componentTree);
    // New nodes are shown, not hidden under a collapsed parent.
    componentTree.getModel().addTreeModelListener(new TreeModelListener() {
        public void treeNodesInserted(TreeModelEvent evt) {
          componentTree.expandPath(evt.getTreePath());
        }
        public void treeNodesChanged(TreeModelEvent evt) {}
        public void treeNodesRemoved(TreeModelEvent evt) {}
        public void treeStructureChanged(TreeModelEvent evt) {}
      });
    taskHandler.addTask(new ConsoleTask("components", "the local node and the nodes it knows",
                                        null, new JScrollPane(componentTree)), true);
  }

  /**
   * Drops the connection there is and hooks up the given node, or a new one.
   * @param nodeProps the properties of a new node
   * @param spy true for a new spy node, false for a new experiment node
   * @param node the node to hook up, or null for a new one
   */
  public void doConnect(Properties nodeProps, boolean spy, Node node) {
    control.disconnect();
    if(node == null)
      node = spy ? control.getNewSpyNode(nodeProps) : control.provideExperimentNode(nodeProps);
    if(node == null) {
      printStatusMessage("Could not connect: no free port for a node.");
      return;
    }
    control.hookUpNode(node);
    printStatusMessage("Connected as "+node.getName()+".");
  }

  private void showHelp() {
    HelpViewer viewer = (HelpViewer) windows.get("helpViewer");
    if(viewer == null) {
      viewer = new HelpViewer(Control.propHandler);
      viewer.setName("helpViewer");
      windows.put(viewer.getName(), viewer, control.consoleProps, null);
      viewer.setPage(getClass().getResource("/dream/resources/helpSets/console/console.html"));
    }
    viewer.show();
    viewer.toFront();
  }

  /**
   * Closes the windows the console opened and keeps their geometry, and its own, in the
   * console properties.
   */
  public void prepareShutdown() {
    Iterator wins = new Vector(windows.values()).iterator();
    while(wins.hasNext()) {
      Window win = (Window) wins.next();
      // kept here, since their closed events come after the settings are saved
      PropertyHelper.getGeometry(control.consoleProps, win);
      win.dispose();
    }
    PropertyHelper.getGeometry(control.consoleProps, this);
  }

  public String getDefaultMessage() {
    return STAT_READY;
  }

  public String getStatusMessage() {
    return statusLabel.getText();
  }

  public void printStatusMessage(String message) {
    // As in the help viewer: a missing or unreadable option keeps the message until overwritten.
    int clearDelay = 0;
    try {
      clearDelay = Integer.parseInt(Control.propHandler.fetch(ConsoleControl.optionPropID)
                                    .getProperty("clearDelay", "0"));
    } catch(Exception ex) {}
    Control.setStatus(this, statusLabel, message, clearDelay);
  }
}
