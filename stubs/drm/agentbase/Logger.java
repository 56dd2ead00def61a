/*
 * Stand-in for the drm library's Logger, which no registry serves. Written from this
 * project's calls to it; it only prints to System.err.
 */
package drm.agentbase;

/**
 * Prints log messages of the project's classes to the standard error stream.
 */
public class Logger {

  /** Prints a debugging message of the given source. */
  public static void debug(String source, String message) {
    print("debug", source, message, null);
  }

  /** Prints a warning of the given source, with the throwable behind it, if any. */
  public static void warning(String source, String message, Throwable cause) {
    print("warning", source, message, cause);
  }

  /** Prints a fatal error of the given source, with the throwable behind it, if any. */
  public static void panic(String source, String message, Throwable cause) {
    print("PANIC", source, message, cause);
  }

  private static void print(String level, String source, String message, Throwable cause) {
    System.err.println(level + " [" + source + "] " + message);
    if (cause != null)
      cause.printStackTrace();
  }
}
