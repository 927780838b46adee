package unnamed;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The last known fix asked for by MapLocationManager.moveCamera: kept as the last position, the
 * camera moved to it when following, the marker placed. No fix keeps the stored position.
 */
public final class LastLocationListener implements OnSuccessListener<Location> {
    public final MapLocationManager host;
    public final Activity activity;
    public final boolean follow;
    public final GoogleMap map;
    public final MapGestureListener callback;

    public LastLocationListener(MapLocationManager host, Activity activity, boolean follow, GoogleMap map, MapGestureListener callback) {
        this.host = host;
        this.activity = activity;
        this.follow = follow;
        this.map = map;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Location location) {
        try {
            if (location != null) {
                host.lastKnownLocation = location;
                host.lastLatLong = new LatLng(location.getLatitude(), location.getLongitude());
            }
            host.lastLatLongIsNull = host.lastLatLong == null;
            host.moveCameraToLastLatLong(callback, map, activity, follow);
            host.updateLocationUI(activity, map);
        } catch (Throwable t) {
            TraceLog.traceError("BsvLocationMap", "onSuccess", t);
        }
    }
}
