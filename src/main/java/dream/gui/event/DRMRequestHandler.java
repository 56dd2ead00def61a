package dream.gui.event;

import drm.core.Node;

/**
 * Holds the node that the console's requests go to. Its thread lives until shouldLive is
 * cleared.
 */
public class DRMRequestHandler implements Runnable {

    /** Cleared to end the thread running this handler. */
    public volatile boolean shouldLive = true;

    /** The node requests go to, or null while the console is not connected. */
    private Node node = null;

    /**
     * @param node the node requests go to, or null
     */
    public DRMRequestHandler(Node node) {
        this.node = node;
    }

    /**
     * Sets the node requests go to; null when the console disconnects.
     */
    public synchronized void setNode(Node node) {
        this.node = node;
    }

    /**
     * Waits, looking at shouldLive twice a second, until it is cleared.
     */
    public void run() {
        while(shouldLive) {
            synchronized(this) {
                try {
                    wait(500);
                } catch(InterruptedException ex) {
                    return;
                }
            }
        }
    }
}
