package unnamed;

import androidx.core.graphics.Insets;

/**
 * What the activity's helpers (insets listener, timer, dialogs) call back on a BsvActivity.
 */
public interface ActivityCallback {
    String getLogTag();

    void onNewInsets(Insets insets);

    void refresh();

    void onInitialize();
}
