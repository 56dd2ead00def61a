package dream.gui;

import dream.util.PropertyHandler;

import drm.agentbase.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * This class contains general static convenience functions that help me
 * to control several GUI issues like the setting of status labels,
 * handling of progress bars and getting correct sizes of components
 * on the screens.
 *
 */
public abstract class Control {
  
  /**
   * Working directory for subclasses, relative to the process start directory.
   */
  protected String currentDir = ".";
  protected Runtime run = Runtime.getRuntime();

  /**
   * Shared by all callers; replacing it affects every class that reads Control.propHandler.
   */
  public static PropertyHandler propHandler = PropertyHandler.getDefaultHandler();

  /**
   * Client property on a progress bar holding the running Timer; non-null means a progress timer
   * owns the bar.
   */
  public static final String OWNED_PROP_KEY = "ownedBy";
  /**
   * Client property on a status label counting pending transient messages set through setStatus
   * with a timeout.
   */
  public static final String OWNERS_KEY = "numOfOwners";

  /**
   * This method sets the text of the given status label on the event queue 
   * of the Java GUI system.
   * Use this method or setStatus(StatusPrinter, JLabel, String, int) to 
   * set status messages to the GUI.
   * <br>Remark:<br>this method should in no way be used to display actual
   * information in the GUI as it may se overwritten immediately,
   * it is useful to signal short proceedings.
   * @param caller calling object that knows a default message when not set 
   *               (currently not used)
   * @param statusLabel the label to set the text to
   * @param newStatus the status message
   */  
  public static void setStatus(StatusPrinter caller, final 
			       JLabel statusLabel, final String newStatus) {    
    Runnable updateLabel = new Runnable() {    
	public void run() {
	  statusLabel.setText(newStatus);
	  statusLabel.repaint();
	}
      };
    
    // invokeAndWait cannot be called from the event thread, so that case sets the text directly.
    // Other threads block until the label is updated; failures are only printed.
    if(!SwingUtilities.isEventDispatchThread()) {
      try {
	SwingUtilities.invokeAndWait(updateLabel);
      } catch(Exception ex) {
	System.err.println(ex);
      }
    } 
    else {
      statusLabel.setText(newStatus);
      statusLabel.validate();
    }
  }
  
  /**
   * This method sets a transient status to a label for a given period of
   * time and afterwards resets the status to the value it had before,
   * where old status here always means old status at the last time no
   * transient status message was set.
   * The old status is only restored when the last pending transient 
   * status message expires; while other transient messages are pending,
   * the caller's default message is used instead.
   * Use this method or setStatus like setStatus(StatusPrinter, JLabel, String).
   *
   * @param caller calling object, needed to know the default message
   * @param statusLabel the label to set the text to
   * @param newStatus the status message
   * @param timeout time to set the new status message in msecs
   */
  public static void setStatus(StatusPrinter caller, 
					    final JLabel statusLabel, 
					    String newStatus, int timeout) {
    // Serialised on the label, so the owner count and the captured previous text stay consistent
    // between concurrent callers. No lock is held while the text is set, as that may wait for the
    // event thread, whose restore timers take the label's lock.
    String oldStat;
      
    synchronized(statusLabel) {
      // Read before overwriting, so the first transient message can restore it.
      String previousText = statusLabel.getText();
      Integer oc = (Integer) statusLabel.getClientProperty(OWNERS_KEY);      
      // Only the first pending message remembers the real previous text. Later ones would
      // otherwise capture another transient message, so they restore the caller's default message.
      if(oc == null) {
	oc = new Integer(1);
	oldStat = previousText;
      }
      else {
	oc = new Integer(oc.intValue()+1); 
	oldStat = caller.getDefaultMessage();
      }
      statusLabel.putClientProperty(OWNERS_KEY, oc);
    }
    setStatus(caller, statusLabel, newStatus);

    // A non-positive timeout leaves the message in place and never decrements the owner count.
    if(timeout > 0) {
      Timer clearTimer = new Timer(timeout, new ActionListener() {
	  public void actionPerformed(ActionEvent evt) {
	    synchronized(statusLabel) {
	      // The restore happens only when the count is 1, and it uses the text captured by that
	      // timer's own call. Example: A (3000 ms, captures previous text), then B (1000 ms,
	      // captures default). B fires: count 2 to 1, no change. A fires: restores the previous
	      // text. With the timeouts swapped, the default message is restored. The last one clears
	      // the count, so the next message captures the previous text again.
	      int owners = ((Integer) statusLabel.getClientProperty(OWNERS_KEY)).intValue();
	      if(owners == 1) setStatus(caller, statusLabel, oldStat);
	      statusLabel.putClientProperty(OWNERS_KEY, owners == 1 ? null : new Integer(owners-1));
	    }
	  }
	});
      
      // One-shot, so the count is decremented exactly once per call.
      clearTimer.setRepeats(false);
      clearTimer.start();
    }
  }
  
  /**
   * This method makes it easy to display messages on the parent object of a 
   * component (if it is available and implements StatusPrinter).
   */
  public static void setParentStatus(Component comp, String message) {
    // Only the direct parent is asked, not further ancestors.
    Container parent = comp.getParent();
    if(parent instanceof StatusPrinter)
      ((StatusPrinter) parent).printStatusMessage(message);
  }
  
  /**
   * This method makes it easy to display messages on the parent object of a 
   * component (if it is availabel and implements StatusPrinter). If the component
   * itself implements StatusPrinter, it is handled accordingly.
   */
  public static void recurseSetStatus(Component comp, String message) {
    // Both the component and its parent may receive the same message.
    if(comp instanceof StatusPrinter)
      ((StatusPrinter) comp).printStatusMessage(message); 

    setParentStatus(comp, message);
  }

  /**
   * This method ensures that the given component has at least minWidth and
   * minHeight width, resizing the component appropriately (does actually work 
   * only on components that have their own size field). 
   */
  public static void ensureSize(Component comp, int minWidth, int minHeight) {
    boolean callSetSize = false;
    
    if(comp == null) return;
    
    // getSize returns a new Dimension, so editing it changes nothing until setSize.
    Dimension dim = comp.getSize();
    
    if(dim.width < minWidth) {
      dim.width = minWidth;
      callSetSize = true;
    }
    if(dim.height < minHeight) {
      dim.height = minHeight;
      callSetSize = true;
    }
    
    // setSize is called only when the component is too small. Callers can therefore use this from
    // a resize listener without triggering endless resize events.
    if(callSetSize) comp.setSize(dim);
  }
          
  /**
   * This method installs a timer controling the progress of the given 
   * progress bar, and outputting status messages in the given status label 
   * regarding the progress and a final outcome.
   * @param caller status printer that receives messages about progress
   * @param progressBar timer progress bar
   * @param status user level status label where messages about progressof the 
   *               timer (or the process the timer is controling) are displayed
   * @param timeout length of timer to control (in msecs)
   * @param allowMoreTime if timeout is reached and process not terminated,
   *                      selects if timer should be stopped an return
   *                      failure or continue to display timeout-status message
   * @param isTerminated method on the given invokeOn object, that is 
                           called to obtain the current status 
   * @param invokeOn object on which the isTerminated method is invoked to obtain the termination status, 
   *                 the method must have the signature int isTerminated()
   * @param props Properties object where the average elapsed time is changed
   * @param setProperty name of the property the new average time is stored under
   *                    when the process terminated successfully
   * @param mixWeight weight-factor n to average the already known timeout of the 
   *                  process with the measured ones (if more time was necessary)
   *                  new timeouts equal (n*oldTime+newTime)/(n+1)
   * @param startMessage message set to the status line when progress starts
   * @param successMessage message set to the status line when process is 
   *                       successfully terminated
   * @param timeoutMessage message set to the status line when process runs
   *                       longer as specified by timeout
   * @param failureMessage message set to the status line when process does not 
   *                       start or the termination test method does not return 
   *                       or terminates with the wrong return value
   * @param clearDelay delay after which the progress bar is resettet (if < 0 not reset at all)
   * @param clearingMessage message thats set on the status label when the progress bar is 
   *                        reset
   */
  public static void installProgressTimer(StatusPrinter caller, 
					  JProgressBar progressBar,
					  JLabel status,
					  int timeout, 
					  boolean allowMoreTime, 
					  Method isTerminated, 
					  Object invokeOn, 
					  Properties props,
					  String setProperty, 
					  int mixWeight,
					  String startMessage, 
					  String successMessage,  
					  String timeoutMessage, 
					  String failureMessage,					  
					  int clearDelay, 
					  String clearingMessage) {
    // Runs on its own thread so the caller, possibly the event thread, never blocks while another
    // timer owns the bar.
    new Thread(new Runnable() {
      public void run() {
	Logger.debug("dream.gui.Control#installProgressTimer", "waiting for progress bar lock.");
        synchronized(progressBar) {
	  Logger.debug("dream.gui.Control#installProgressTimer", "entering (synchronized on progress bar).");
	  // Waits until prepareStop of the owning timer clears ownership and notifies. wait releases
	  // the bar's monitor meanwhile, so another installer may take the bar first: checked again.
	  while(progressBar.getClientProperty(Control.OWNED_PROP_KEY) != null) {
	    try {
	      Logger.debug("dream.gui.Control", "waiting on progress bar.");
	      progressBar.wait();
	    } 
	    catch(InterruptedException ex) {
	      System.err.println(ex);
	    }
	  }
	  
	  progressBar.setStringPainted(true);
	  progressBar.setValue(0);
	  // Queued, not waited for: the event thread may be blocked on this bar's lock. It still
	  // shows before the first tick, which is queued after it.
	  SwingUtilities.invokeLater(new Runnable() {
	      public void run() {
		Control.setStatus(caller, status, startMessage);
	      }
	    });
	  
	  // 100 ticks span the expected duration. Example: timeout 2000 gives a tick every 20 ms;
	  // integer division makes timeouts below 100 tick with delay 0.
	  Timer progressTimer = new Timer(timeout/100, new ActionListener() { 
	      // Without a termination method the bar simply runs to 100 and reports success.
	      boolean terminationValid = (isTerminated != null);
	      boolean terminationError = false;
	      
	      // Always called inside synchronized(progressBar), which notify requires. It also resets
	      // the maximum, which may have grown past 100, and releases ownership.
	      public void prepareStop() {
		progressBar.setMaximum(100);
		progressBar.setValue(100);
		progressBar.setStringPainted(false);
		progressBar.putClientProperty(OWNED_PROP_KEY, null);	 		
		Logger.debug("dream.gui.Control", "notifying on progress bar.");
		progressBar.notify();

		// A negative clearDelay leaves the full bar and the last message showing.
		if(clearDelay >= 0) {
		  Timer clearTimer = new Timer(clearDelay, new ActionListener() {
		      public void actionPerformed(ActionEvent evt) {
			synchronized(progressBar) {
			  // Resets only if no newer timer has taken the bar in the meantime.
			  if(progressBar.getClientProperty(OWNED_PROP_KEY) == null) {
			    progressBar.setValue(0);
			    Control.setStatus(caller, status, clearingMessage);
			  }
			}
		      };
		    });
		  
		  clearTimer.setRepeats(false);
		  clearTimer.start();
		}
	      }
	      
	      public void actionPerformed(ActionEvent evt) {
		synchronized(progressBar) {
		  // After 100 ticks the maximum grows with the value, so the bar stays full. Example: tick
		  // 150 gives maximum 150 and value 150.
		  int actValue = progressBar.getValue()+1;
		  if(actValue > 100) 
		    progressBar.setMaximum(actValue);
		  progressBar.setValue(actValue);
		  
		  if(terminationValid) {
		    try {
		      // Invoked with no arguments and must return an Integer: 0 means done, above 0 means
		      // failed, below 0 means still running.
		      int state = ((Integer) isTerminated.invoke(invokeOn, null)).intValue();
		      if(state == 0) { 
			Control.setStatus(caller, status, successMessage);
			((Timer) evt.getSource()).stop();
			
			// actValue*timeout/100 is the elapsed time in ms. Example: timeout 2000, mixWeight 9,
			// done at tick 150 gives (18000+3000)/10 = 2100. Done at tick 50 gives (18000+1000)/10
			// = 1900, so the estimate also shrinks.
			int newTimeout = (mixWeight*timeout + (actValue*timeout)/100)/(mixWeight+1);
			if(props != null && setProperty != null) {
			  props.setProperty(setProperty, String.valueOf(newTimeout));
			}
			
			prepareStop();
			// Finished: the check of tick 100 below must not report and stop once more.
			return;
		      }
		      if(state > 0) {
			Control.setStatus(caller, status, failureMessage);
			((Timer) evt.getSource()).stop();
			prepareStop();
			return;
		      }
		    } catch(Exception ex) {
		      // Polling stops for good; at tick 100 the failure message is shown.
		      terminationValid = false;
		      terminationError = true;
		      Logger.warning(getClass().getName()+"#installProgressTimer", 
				     "termination test method could not be invoked: "+
				     ex.toString(), 
				     ex);
		    }
		  }
		  
		  // Reached exactly once. With allowMoreTime the timer keeps ticking past 100 and only
		  // shows the timeout message.
		  if(actValue == 100) {
		    if(terminationValid) {
		      if(allowMoreTime) {
			Control.setStatus(caller, status, timeoutMessage);
		      }
		      else {
			Control.setStatus(caller, status, failureMessage);
			((Timer) evt.getSource()).stop();
			prepareStop();
		      }
		    }
		    else {
		      if(terminationError)
			Control.setStatus(caller, status, failureMessage);
		      else
			Control.setStatus(caller, status, successMessage);
		      ((Timer) evt.getSource()).stop();
		      prepareStop();
		    }
		  }
		}
	      }
	    });
	  
	  // Ownership is set while still holding the lock, so a later installer sees it before this
	  // timer's first tick.
	  progressBar.putClientProperty(OWNED_PROP_KEY, progressTimer);
	  progressTimer.setRepeats(true);
	  progressTimer.start();	
	}
        Logger.debug("dream.gui.Control", "leaving installProgressTimer (synchronized on progress bar).");
      }
    }).start();
  }

  /**
   * Subclass-only constructor; all helpers are static.
   */
  protected Control() {}

  public static final String userHome = System.getProperty("user.home");
  /**
   * Per-user settings directory, e.g. where Launcher reads installer.properties.
   */
  public static final String userDreamPath = userHome+File.separator+".dream";
}
