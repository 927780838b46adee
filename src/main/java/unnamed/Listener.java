/*
 * Callback that receives two notifications: one for an update, one for a clear.
 */
package unnamed;

public interface Listener {
    void onUpdate();
    void onClear();
}
