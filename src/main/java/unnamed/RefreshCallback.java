package unnamed;

/**
 * Told when a station refresh has ended: statusId is the string resource of the result, restart
 * is true when the load succeeded.
 */
public interface RefreshCallback {
    void reportError(int statusId, boolean restart);
}
