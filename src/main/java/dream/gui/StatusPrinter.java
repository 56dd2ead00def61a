package dream.gui;

/**
 * Interface for components that can display information
 * in a common place (e.g. the status bar in the DREAM
 * visualizer).
 */
public interface StatusPrinter {

  /**
   * Default message displayed in the status bar.
   */
  public static String STAT_READY = "Status: ready.";

  /**
   * Is supposed to print the given message in the status line.
   * This method is supposed to be thread-safe.
   *
   * @param message The text to display.
   */
  void printStatusMessage(String message);

  /**
   * Provides the text that is displayed in the status line.
   *
   * @return The current text displayed in the status line.
   */
  String getStatusMessage();

  /**
   * Retrieves the text that is default on this status line.
   * The default message is the one that is displayed when
   * nothing else is going on.
   *
   * @return The default message text of this status line.
   */
  String getDefaultMessage();

}
