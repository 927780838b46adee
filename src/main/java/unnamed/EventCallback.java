/*
 * Callback that receives one boolean, one int and two strings for each event.
 */
package unnamed;

public interface EventCallback {
    void onEvent(boolean z, int v, String str, String str2);
}
