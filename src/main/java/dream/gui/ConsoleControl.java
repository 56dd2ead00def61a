package dream.gui;

import dream.gui.componentTree.DreamCellRenderer;
import dream.gui.componentTree.DreamComponent;
import dream.gui.componentTree.DreamTreeModel;
import dream.gui.event.DRMRequestHandler;
import dream.util.PropertyHandler;

import drm.agentbase.Logger;
import drm.core.Node;
import drm.util.ConfigProperties;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This is the GUI view of a DREAM node.
 *
 */
public class ConsoleControl extends Control implements Serializable
{
    private String optionPropertyFilename = "options.properties";
    /** The name of the help properties file.*/
    private String helpPropertyFilename = "help.properties";
    /** The resource location of the installation properties file.*/
    private static String setupPropertyFilename = "installer.properties";
    private String consolePropertyFilename = "console.properties";

    /** The unique ID of the console's property object.*/
    public static String consolePropID = "console properties";
    /** The unique ID of the object containing properties used by the options menu.*/
    public static String optionPropID = "option properties";
    /** The unique ID of the console's help property object. */
    public static String helpPropID    = "console help properties";
    /** The unique ID of the network properties object. */
    public static String networkPropID = "connection properties";
    /** The unique ID of the setup properties object.*/
    public static String setupPropID   = "setup properties";

    /** The address list property ID */
    public static String addressListID  = "address list";

    /** The address list property path */
    public static String addressListPath  = "/drm/resources/AddressList.properties";

    /** The property object used by the console main window.*/
    public Properties consoleProps = new Properties();

    /**
     * The DREAM node leading
     * to the drm network.
     */
    transient Node localNode = null;

    /**
     * The DREAM node leading
     * to the drm network.  This one is used for
     * running experiments.
     * @see #provideExperimentNode
     */
    transient Node expNode = null;

    private Timer treeDisplayTimer = null;
    private DreamComponent treeRoot = null;
    private DreamTreeModel treeMod = null;
    private StartupWindow startWin = null;

    private String connectConfigFile = null;
    /** The property object used by the console to establish a connection.*/
    public Properties connectProps = new Properties();

    /** The handler for console requests. */
    public DRMRequestHandler requestHandler = new DRMRequestHandler(null);

    /** The console that can dipslay and configure properties, as well as manage
     * connections and set up and run experiments.
     */
    private Console console = null; 

    /**
     * Prepares the console using
     * the properties fetched from default property files.
     */
    public ConsoleControl()
    {
	// Null keeps the default console property filename.
	this(null);
    }

    /**
     * Prepares the console with the given property file. This will
     * load (and cache) the console properties from a given file.
     * @param propertyFilename the console properties filename.
     */
    public ConsoleControl(String propertyFilename){
	if(propertyFilename != null)
	    consolePropertyFilename = propertyFilename;
	// The startup window opens before any properties are loaded, so initConsoleControl can report
	// its progress in it.
	initWindow();
	initConsoleControl();
    }

    /** Shows the startup window that pops up while console initializes.*/
    private void initWindow(){
	startWin = new StartupWindow("/dream/resources/icons/console-startup.gif");
	startWin.show();
	startWin.toFront();
	// put the status output at the left bottom
	startWin.setTextPosition(10,141);
	startWin.printMessage("console initializing...");
    }
    /** Takes down the startup window after a delay of five seconds.*/
    private void closeInitWindow(){
	// One-shot timer on the Swing event thread. Clearing startWin lets later null checks skip the
	// already disposed window.
	Timer eventTimer  = new Timer(5000, new ActionListener(){
		public void actionPerformed(ActionEvent evt){
		    if(startWin != null){
			startWin.dispose();
			startWin = null;
		    }
		}});
	eventTimer.setRepeats(false);
	eventTimer.start();
	
    }

    /**
     * Console properties are loaded first, because the name of the connection file comes from
     * them. Without them the process exits with status 1. The request handler thread starts only
     * after every property set is fetched.
     */
    private void initConsoleControl()
    {
	//the first operation is to read the console options from a property file
	if(startWin != null)
	    startWin.printMessage("loading properties...");
	consoleProps = propHandler.fetch(consolePropertyFilename,
					 consolePropID, userDreamPath,
					 System.out,"console",null);
	if (consoleProps == null){
	    System.out.println("Console fatal error: cannot start without property file.");
	    System.exit(1);
	}
	// The key has no default, so the value is null when "current-dir" is absent.
	currentDir = consoleProps.getProperty("current-dir");
		
	//get name of connection configuration properties file (specific for potenial proxy)
	connectConfigFile = consoleProps.getProperty("proxy-config-file");
	if (connectConfigFile == null){
	    connectConfigFile = "connect.properties";
	}

	// Unlike the other sets, the connection properties fall back to an empty Properties object.
	connectProps= propHandler.fetch(connectConfigFile,
					networkPropID, userDreamPath,
					System.out,"connection",new Properties());
		
	propHandler.fetch(optionPropertyFilename,
			  optionPropID, userDreamPath,
			  System.out,"option",null);
	propHandler.fetch(helpPropertyFilename,
			  helpPropID, userDreamPath,
			  System.out,"help",null);
	propHandler.fetch(setupPropertyFilename,
			  setupPropID, userDreamPath,
			  System.out,"setup",null);
	propHandler.fetch(addressListPath, addressListID, "",
			  System.out, "address list", null);
		
	//start the thread that will serve the workspace
	(new Thread(requestHandler)).start();
    }

    /** Provides requesting components with a new drm node
     *  that acts as a spy without controlling.
     */
    Node getNewSpyNode(Properties nodeProps){
	// A missing address list only logs a warning, and the node is still built from nodeProps. The
	// port comes from "temp-port" (default 10121) and the range tried is port to port+30, e.g.
	// 10121..10151. If nothing binds, the node is closed and null is returned. A non-numeric
	// "temp-port" throws NumberFormatException.
	Node newNode = null;
	//try to load presupplied address list
	ConfigProperties addProps = new ConfigProperties(nodeProps);
	try {
	    addProps.loadSystemResource("drm/resources/AddressList.properties");
	} catch (IOException ex){
	    Logger.warning(getClass().getName(),"address list not found",ex);
	}
	addProps.setProperty("spy", "true");
		
	newNode = new Node(addProps);
	int port= Integer.parseInt(addProps.getProperty("temp-port","10121"));
	if (newNode.goOnline(port,port+30)<0){
	    Logger.warning(getClass().getName(),
			   "Temporary node could not go online, ports "+port+
			   " to "+(port+30)+" seem to be in use",null);
	    newNode.close();
	    newNode = null;
	}
	return newNode;		
    }

    /** Provides requesting components with a new drm node
     *  dedicated for experiments. If the node properties are null, the properties
     *  of the client to the connected server are used.
     *  @param nodeProps the properties for the node. 
     */
    Node provideExperimentNode(Properties nodeProps){
	// Null falls back to the connection properties loaded at startup.
	if(nodeProps == null) nodeProps = connectProps;
	Node newNode = null;
	//try to load presupplied address list
	ConfigProperties addProps = new ConfigProperties(nodeProps);
	try{
	    addProps.loadSystemResource("drm/resources/AddressList.properties");
	} catch (IOException ex){
	    Logger.warning(getClass().getName(),"address list not found",ex);
	}
	addProps.setProperty("spy", "false");
		
	newNode = new Node(addProps);
	// The port comes from "port" (default 10101) and the range tried is 10101..10111. The value
	// goOnline returns is kept in port, because that bound port is what gets registered with the
	// local node below.
	int port= Integer.parseInt(addProps.getProperty("port","10101"));
	int first = port;
	if((port = newNode.goOnline(port, port+10)) < 0){
	    Logger.warning(getClass().getName(),
			   "Experiment node could not go online, ports "
			   + first + " to " + (first+10) + " seem to be in use",
			   null);
	    newNode.close();
	    newNode = null;
	}
	// A running local node is told about the experiment node as "node.1" = local host
	// address:bound port. If the host address cannot be resolved, the experiment node is still
	// returned, just not linked.
	if((newNode != null) && (localNode != null)){
	    // if local node exists, we have to connect to it
	    Properties p = new Properties();
	    try {
		p.setProperty("node.1", InetAddress.getLocalHost().getHostAddress()+":"+port);
		localNode.addNodes(p);
	    } catch(UnknownHostException ex){
		Logger.warning(this.getClass().getName()+"#provideExperimentNode",
			       "address of local node is not valid",ex);
	    }
	}
	expNode=newNode;
	return newNode;		
    }

	
    //----------------------tree handling code ----------------------------------
    public void initTree(final JTree componentTree) {
	treeRoot   = new DreamComponent("component tree root");
	treeMod  = new DreamTreeModel(treeRoot, propHandler);
	componentTree.setModel(treeMod);
	DefaultTreeCellRenderer renderer = new DreamCellRenderer();
	if (treeDisplayTimer != null)
	    treeDisplayTimer.stop();
	treeDisplayTimer   = new javax.swing.Timer(5000,
						   new ActionListener() {
			public void actionPerformed(ActionEvent evt){
			    // Inside the listener, getClass() names the anonymous listener class, not
			    // ConsoleControl.
			    Logger.debug(this.getClass().getName(),"updating tree view...");
			    // Runs every 5 seconds with whatever localNode holds at that moment, which may be
			    // null.
			    treeMod.updateFromDRM(localNode);
			    treeMod.checkComponents((DreamComponent)treeMod.getRoot());
			    componentTree.repaint();
			}
		    });
	treeDisplayTimer.setRepeats(true);
	ToolTipManager.sharedInstance().registerComponent(componentTree);
	componentTree.setCellRenderer(renderer);
	treeDisplayTimer.start();
    }

    /**
     * When a console exists, newdrmNode is dereferenced, so it must not be null then.
     */
    public void hookUpNode(Node newdrmNode){
	if (localNode != null){
	}
	localNode = newdrmNode;
	if(console != null) {
	    console.dreamNameField.setText(newdrmNode.getJob());
	    // the console acts on the node it is hooked up to
	    console.startExpAction.setEnabled(true);
	    console.connectAction.setConnect(false);
	}
	requestHandler.setNode(newdrmNode);
    }
    /**
     * Can be called repeatedly, since every resource is null-checked and then cleared. The request
     * handler is detached before the local node is closed.
     */
    public void disconnect(){
	if(treeMod != null)
	    treeMod.restart();
	if(localNode != null){
	    requestHandler.setNode(null);
	    localNode.close();
	    localNode = null;
	}
	if(expNode != null){
	    expNode.close();
	    expNode = null;
	}
	if(console != null){
	    console.startExpAction.setEnabled(false);
	}
    }
    //---------------tree handling (end)----------------------

    //---------------tree node removal----------------------
    private void deleteNotFound(DreamComponent requestRoot, Collection requestResult){
	// Children are matched by toString(), not by identity. A child survives only if some result
	// element has the same string. A null result removes every child.
	Enumeration children = requestRoot.children(); 
	DreamComponent next = null;
	Collection strings = new HashSet(); // the strings describing the components
	boolean deleteIt = true;//delete an element unless it is found
	if(requestResult != null){
	    Iterator resIter = requestResult.iterator();
	    while(resIter.hasNext()){
		DreamComponent resultElement = (DreamComponent) resIter.next();
		strings.add(resultElement.toString());
	    }
	}
	while (children.hasMoreElements()){
	    next = (DreamComponent) children.nextElement();
	    deleteIt = true;
	    // check if this element is in the collection
	    if((strings != null) && strings.contains(next.toString()))
		deleteIt = false;
	    if(deleteIt){
		System.out.println("DELETING element: "+next.toString());
		next.removeFromParent();
	    }
	}
    }

    /** the default name for the job name in the DREAM module. */
    public String askDRMGroupName(){
	String answer = null;
	if(localNode != null)
	    answer = localNode.getJob();
	// Reports "not connected" both when there is no node and when the node has no job name.
	return (answer == null)? "not connected":answer;
    }

    /** Shuts down the show */
    public void shutdown(int returnToSystem){
	if (console != null)
	    console.prepareShutdown();
	propHandler.saveAll();
	if (requestHandler != null){
	    requestHandler.shouldLive = false;
	}
	if (treeDisplayTimer != null)
	    treeDisplayTimer.stop();
	if(console != null)
	    console.dispose();
	console = null;
	disconnect(); // shuts down the network connection
	System.exit(returnToSystem);
    }
	
    /** Is the DREAM system installed? This will be
     * determined by looking at the key DreamInstalled in the
     * default property file installer.properties.
     * Returns the result in accordance with this key.*/
    public static boolean isInstalled(){
	// True only when the key's value is "true", ignoring case. A missing file, missing key or any
	// other value gives false.
	String key ="DreamInstalled";
	Properties installerProps = PropertyHandler.getDefaultHandler().fetch(setupPropertyFilename,
									      setupPropID, userDreamPath,
									      null,null,null);
	if (installerProps != null){
	    if(Boolean.valueOf(installerProps.getProperty(key,"false")).booleanValue())
		return true;
	}
	return false;
    }

    /** creates a gui control and displays it*/
    public void display(){
	// The console is created once and reused by later calls. The startup window is handed to it
	// and closed 5 seconds later.
	if (console == null)
	    console = new Console(this, startWin);

	closeInitWindow();
	console.show();
    }
    private void showError(Frame rootFrame, String s){
	    JOptionPane.showMessageDialog(rootFrame, s, null, JOptionPane.ERROR_MESSAGE);
    } 
    public static void main(String args[]) {
	// Create the console.
	ConsoleControl console = new ConsoleControl();
	// display the console
	console.display();
    }
}
