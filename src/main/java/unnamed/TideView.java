package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Row of the tide list (R.layout.tide_item): the time, kind and height of tideItem, written by
 * TideViewHolder.refresh.
 */
public final class TideView extends TextView {
    public TideItem tideItem;

    public TideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
