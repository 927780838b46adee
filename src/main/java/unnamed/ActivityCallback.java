package unnamed;

/**
 * What the activity's helpers (insets listener, timer, dialogs) call back on a BsvActivity.
 */
public interface ActivityCallback {
    String getLogTag();

    void onNewInsets(ScreenInsets insets);

    void refresh();

    void onInitialize();
}
