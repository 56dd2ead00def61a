package dream.gui;

/**
 * Generic interface for UI configurators.
 * They should be started as separate threads to allow
 * for interactive UI configuration by the user.
 */
public interface UIConfigurator extends Runnable {
}
