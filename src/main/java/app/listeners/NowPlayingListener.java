package app.listeners;

/**
 * Marks the activity that hosts the fragments showing now-playing information; it declares no
 * methods.
 */
public interface NowPlayingListener {
}
