/*
 * Stand-in for the drm library's ConfigProperties, which no registry serves. Written from
 * this project's calls to it.
 */
package drm.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties read from a class-path resource and from key=value arguments.
 */
public class ConfigProperties extends Properties {

  /**
   * Loads the class-path resource, if there is one, then each key=value argument over it.
   * @param args the program's arguments; those without '=' are left out
   * @param resource the class-path name of the default properties
   */
  public ConfigProperties(String[] args, String resource) {
    try {
      loadSystemResource(resource);
    } catch (IOException ex) {
      System.err.println(ex);
    }
    for (int i = 0; args != null && i < args.length; i++) {
      int eq = args[i].indexOf('=');
      if (eq > 0)
        setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
  }

  /** Creates empty properties that fall back to the given defaults. */
  public ConfigProperties(Properties defaults) {
    super(defaults);
  }

  /**
   * Loads the class-path resource of the given name into these properties.
   * @throws IOException when there is no such resource or it can't be read
   */
  public void loadSystemResource(String name) throws IOException {
    InputStream in = ConfigProperties.class.getClassLoader().getResourceAsStream(name);
    if (in == null)
      throw new IOException("resource not found: " + name);
    try {
      load(in);
    } finally {
      in.close();
    }
  }
}
