/*
 * Stand-in for the drm library's Node, which no registry serves. Written from this
 * project's calls to it: a node serves on a TCP port of this machine and tells those who
 * ask for its group its name; it keeps a list of the nodes it knows.
 */
package drm.core;

import drm.agentbase.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * A peer of a group. A spy node serves its port but answers no one.
 */
public class Node implements Runnable {

  /** How long a served connection may take to send the group it asks for. */
  private static final int READ_TIMEOUT = 2000;

  private String group;
  private boolean spy;
  private Vector contacts = new Vector();
  private ServerSocket server = null;
  private String name = null;

  /**
   * Creates a node from "group", "spy" and the host:port values of the keys that begin with
   * "base." or "node.", defaults included.
   */
  public Node(Properties props) {
    group = props.getProperty("group");
    spy = Boolean.valueOf(props.getProperty("spy", "false")).booleanValue();
    addNodes(props);
  }

  /** @return the group of this node, or null when none was set */
  public String getJob() {
    return group;
  }

  /** @return host:port of this node, or null while it is not online */
  public String getName() {
    return name;
  }

  /** @return a copy of the host:port names of the nodes this node knows */
  public synchronized Vector getContacts() {
    return new Vector(contacts);
  }

  /** Adds the host:port values of the keys that begin with "base." or "node.". */
  public synchronized void addNodes(Properties props) {
    Enumeration keys = props.propertyNames();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = props.getProperty(key);
      if ((key.startsWith("base.") || key.startsWith("node."))
          && value.length() > 0 && !contacts.contains(value))
        contacts.add(value);
    }
  }

  /**
   * Binds the first free port from first to last and serves it in a thread of its own.
   * @return the port bound, or -1 when none is free
   */
  public int goOnline(int first, int last) {
    for (int port = first; port <= last; port++) {
      try {
        server = new ServerSocket(port);
      } catch (IOException ex) {
        continue;
      }
      try {
        name = InetAddress.getLocalHost().getHostAddress() + ":" + port;
      } catch (UnknownHostException ex) {
        name = "localhost:" + port;
      }
      new Thread(this, "node " + name).start();
      return port;
    }
    return -1;
  }

  /** Stops serving and frees the port; a node that is not online is left as it is. */
  public void close() {
    try {
      if (server != null)
        server.close();
    } catch (IOException ex) {
      Logger.warning(getClass().getName(), "closing " + name, ex);
    }
  }

  /** Serves until closed: each caller sends a group and gets this node's name if it is ours. */
  public void run() {
    ServerSocket serving = server;
    while (!serving.isClosed()) {
      try {
        Socket client = serving.accept();
        try {
          client.setSoTimeout(READ_TIMEOUT);
          BufferedReader in = new BufferedReader(
              new InputStreamReader(client.getInputStream(), "UTF-8"));
          String asked = in.readLine();
          if (!spy && group != null && group.equals(asked)) {
            Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
            out.write(name + "\n");
            out.flush();
          }
        } catch (IOException ex) {
          Logger.debug(getClass().getName(), "caller dropped: " + ex);
        } finally {
          client.close();
        }
      } catch (IOException ex) {
        // closing the server socket ends accept
      }
    }
  }

  /**
   * Asks the node at the given address whether it belongs to the group.
   * @return its name, or null on refusal, time-out, another group or a spy
   */
  public static String getBaseName(InetAddress address, int port, String group, int timeoutMs) {
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(address, port), timeoutMs);
      socket.setSoTimeout(timeoutMs);
      Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
      out.write(group + "\n");
      out.flush();
      String answer = new BufferedReader(
          new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
      return (answer == null || answer.length() == 0) ? null : answer;
    } catch (IOException ex) {
      return null;
    } finally {
      try {
        socket.close();
      } catch (IOException ex) {
      }
    }
  }
}
