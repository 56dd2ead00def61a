package dream.gui;

import dream.setup.Setup;
import dream.util.PropertyHandler;

import drm.agentbase.Logger;
import drm.core.Node;
import drm.util.ConfigProperties;

import java.util.Properties;

public class Launcher implements Runnable {

  Node consoleNode = null;
  PropertyHandler propHandler = PropertyHandler.getDefaultHandler();
  Properties  nodeProperties = null;
  ConsoleControl console = null;
  
  public Launcher(Properties config) {
    nodeProperties = config;
  }

  public void run() {
    if (!checkInstalled()) {
      Setup setup = new Setup();
      setup.show();
    }
    
    // Options 1 to 4 are acted upon below; any other value just returns.
    int startOption = StartDialog.askStartOption(1500);
    
    switch ( startOption )  {

    // Options 1 and 2 start a contributing node; option 1 shows the console on it, option 2
    // leaves it serving with no window.
    case StartDialog.NORMAL_SELECTION :
    case StartDialog.NODE_SELECTION : {
      nodeProperties.setProperty("spy", "false");
      consoleNode = new Node(nodeProperties);
      if (startOption == StartDialog.NORMAL_SELECTION)
        initConsole();
      else
        System.out.println("node online at port " + goOnline());
      break;
    }
    // Option 3 starts the console and then also opens the setup.
    case StartDialog.CONSOLE_SELECTION : {
      initConsole();
      // NO BREAK! it's normal that we go on to next step
    }
    case StartDialog.INSTALLER_SELECTION : {
      Setup setup = new Setup();
      setup.show();
      break;
    }
    default:
      break;
    }
  }
  
  public boolean checkInstalled() {
    // Reads installer.properties from the per-user directory into the shared handler.
    propHandler.fetch("installer.properties",
		      null, 
		      Control.userDreamPath,
		      null, 
		      null,
		      null);

    // A missing property counts as not installed; any value other than "false" counts as
    // installed.
    if (propHandler.getProperty("DreamInstalled", "false").equals("false"))
      return false;
    else
      return true;
  }
  
  public void initConsole() {
    console = new ConsoleControl();

    // ensure the console node runs as a spy
    nodeProperties.setProperty("spy", "true");
    
    if (consoleNode==null)
      consoleNode = new Node(nodeProperties);
    
    goOnline();
    console.display();
    console.hookUpNode(consoleNode);
  }

  /**
   * Brings consoleNode online and returns the port it took.
   */
  int goOnline() {
    // The node tries ports port..port+10, e.g. 10101..10111 by default. A negative status ends the
    // process with exit code 1.
    int port = Integer.parseInt(nodeProperties.getProperty("port", "10101"));
    int goOnlineStatus = 
      consoleNode.goOnline(port, port+10);
    
    if(goOnlineStatus < 0) {
      Logger.panic(getClass().getName(),
		   "Could not go online, ports "+port+" to "+(port+10)+" seem to be in use", 
		   null);
      consoleNode.close();
      System.exit(1);
    }
    return goOnlineStatus;
  }
  
  public static void main(String[] args) {
    Properties cfg = new ConfigProperties(args,
					  "drm/resources/AddressList.properties");
    new Launcher(cfg).run();
  }
}
