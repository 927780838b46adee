/*
 * Tracker state kept on the application context rather than the given context, so a shorter-lived
 * context is not held. It starts in DEFAULT mode with a 15000 ms interval, inactive, unpaused and
 * without a callback.
 */
package unnamed;

import android.content.Context;

public final class LocationTracker
{
    public final Context appContext;
    public final TrackerConfig config;
    public TrackerMode mode;
    public long intervalMs;
    public final ListenerSet listenerSet;
    public TrackerCallback callback;
    public boolean isActive;
    public boolean isPaused;
    
    public LocationTracker(final Context context, final TrackerConfig config) {
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.intervalMs = 15000L;
        this.listenerSet = new ListenerSet();
        this.mode = TrackerMode.DEFAULT;
    }
}
