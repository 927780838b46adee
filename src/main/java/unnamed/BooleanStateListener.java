package unnamed;

/**
 * Listener for boolean state changes.
 */
public interface BooleanStateListener {
    void onStateChanged(boolean isReady);
}
