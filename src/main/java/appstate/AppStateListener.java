/*
 * A pair of callbacks that AppStateMonitor calls on entering the foreground and the background.
 */
package appstate;

/**
 * Told when the app as a whole moves between foreground and background.
 */
public interface AppStateListener {
    void onForeground();

    void onBackground();
}
