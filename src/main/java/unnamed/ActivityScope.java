package unnamed;

import android.app.Activity;

public final class ActivityScope {
    public final MapLocationManager host;
    public final Activity activity;
    public final DelegatingHolder listener;
    public final LocationPermissionCallback callback;

    public ActivityScope(MapLocationManager host, Activity activity, DelegatingHolder listener, LocationPermissionCallback callback) {
        this.host = host;
        this.activity = activity;
        this.listener = listener;
        this.callback = callback;
    }
}
