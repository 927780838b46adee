package unnamed;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public final class ActivityScope extends LocationCallback {
    public final MapLocationManager host;
    public final Activity activity;
    public final GoogleMap listener;
    public final LocationPermissionCallback callback;

    public ActivityScope(MapLocationManager host, Activity activity, GoogleMap listener, LocationPermissionCallback callback) {
        this.host = host;
        this.activity = activity;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * A live fix: kept as the last position and marked on the map; the camera follows it while
     * the location is in the sight (needToSetCurrentLocation).
     */
    @Override
    public void onLocationResult(LocationResult result) {
        try {
            Location location = result.getLastLocation();
            if (location == null) return;
            host.lastKnownLocation = location;
            host.lastLatLong = new LatLng(location.getLatitude(), location.getLongitude());
            host.moveCameraToLastLatLong(callback, listener, activity, host.needToSetCurrentLocation);
        } catch (Throwable t) {
            TraceLog.traceError("BsvLocationMap", "onLocationResult", t);
        }
    }
}
