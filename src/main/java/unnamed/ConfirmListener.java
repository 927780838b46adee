package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * The activity's helper for callbacks: window insets (kept in activity.insets and handed to
 * onNewInsets), the activity timer's tick (refresh), and the target of a ConfirmDialog.
 */
public final class ConfirmListener implements OnApplyWindowInsetsListener, TimerListener {
    public final BsvActivity activity;

    public ConfirmListener(BsvActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        activity.insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        activity.onNewInsets(activity.insets);
        return windowInsets;
    }

    @Override
    public void onTimer() {
        activity.refresh();
    }
}
