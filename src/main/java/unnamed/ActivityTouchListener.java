package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touch listener BsvActivity.setTouchListenerById puts on its views: a touch marks the view
 * as clicked (its highlight is cleared by refresh after 500 ms). The touch is not consumed, so
 * the view's click listener still runs.
 */
public final class ActivityTouchListener implements View.OnTouchListener {
    public final int kind;
    public final BsvActivity activity;

    public ActivityTouchListener(int kind, BsvActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.setClickedView(view);
        }
        return false;
    }
}
