/*
 * The clickedView, clickId and clickStartTime fields together form one pending measurement, which
 * onClick consumes at most once and then clears, sending the result through AnalyticsTracker.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** Reports the end of an `onePointFiveClick` event when the tracked view is clicked. */
public final class OnePointFiveClickListener implements View.OnClickListener {
    public String clickId;

    public ClickCallback callback;
    public WeakReference<View> clickedView;
    public Long clickStartTime;
    public final EventSink eventSink;
    public ClickListener listener;
    public final AnalyticsTracker analytics;


    public OnePointFiveClickListener(AnalyticsTracker analytics, EventSink eventSink) {
        this.analytics = analytics;
        this.eventSink = eventSink;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view, or after the weak reference has been cleared, are ignored and
        // leave the pending state as it is.
        if (clickedView != null && clickedView.get() == v) {
            if (clickId != null && clickStartTime != null) {
                HashMap<String, String> message = new HashMap<>();
                message.put("id", clickId);
                // Elapsed milliseconds since clickStartTime: a start of 1000 and a click at 1350
                // sends "350".
                message.put("time_interval", String.valueOf(System.currentTimeMillis() - clickStartTime));
                message.put("messageType", "onePointFiveClick");
                analytics.send(message);
            }
            clickId = null;
            clickStartTime = null;
            if (this.clickedView != null) {
                View cv = this.clickedView.get();
                if (cv != null) {
                    // Making the view unclickable, removing this listener and dropping the
                    // reference keeps a second click from reporting again.
                    cv.setClickable(false);
                    cv.setOnClickListener(null);
                    clickedView = null;
                }
            }
        }
    }
}
