package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Scrolls smoothly until the target item sits in the middle of the list
 * (BsvActivity.smoothScrollToCenter). reverse is kept as the caller gives it; the centre is the
 * same in either direction.
 */
public final class CenterSmoothScroller extends LinearSmoothScroller {
    public final boolean reverse;

    public CenterSmoothScroller(Context context, boolean reverse) {
        super(context);
        this.reverse = reverse;
    }

    /**
     * The distance between the item's centre and the list's centre.
     */
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
}
