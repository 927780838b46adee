package unnamed;

import android.view.View;

/**
 * The system shows hidden bars again (for example after a swipe); the helper's updateTask is then
 * posted, which applies its hiding again.
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final NavigationBarHelper helper;

    public SystemUiVisibilityListener(NavigationBarHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        helper.logState("onSystemUiVisibilityChange " + visibility);
        View decorView = NavigationBarHelper.sDecorView;
        if (decorView != null && helper.updateTask != null) {
            decorView.removeCallbacks(helper.updateTask);
            decorView.post(helper.updateTask);
        }
    }
}
