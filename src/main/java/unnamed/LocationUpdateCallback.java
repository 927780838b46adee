/*
 * Turns each live location update into state on the shared MapLocationManager and then moves the
 * map through it. The fields only carry the map, activity and gesture listener on to
 * moveCameraToLastLatLong.
 */
package unnamed;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public final class LocationUpdateCallback extends LocationCallback {
    public final MapLocationManager host;
    public final Activity activity;
    public final GoogleMap googleMap;
    public final MapGestureListener callback;

    public LocationUpdateCallback(MapLocationManager host, Activity activity, GoogleMap googleMap, MapGestureListener callback) {
        this.host = host;
        this.activity = activity;
        this.googleMap = googleMap;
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
            // A result without a fix returns before touching host, so the last stored position is
            // kept.
            if (location == null) return;
            host.lastKnownLocation = location;
            host.lastLatLong = new LatLng(location.getLatitude(), location.getLongitude());
            // The follow flag is read from host on every update, so a change to it applies from
            // the next fix.
            host.moveCameraToLastLatLong(callback, googleMap, activity, host.needToSetCurrentLocation);
        } catch (Throwable t) {
            // Every failure is logged here, so no exception reaches the location client.
            TraceLog.traceError("BsvLocationMap", "onLocationResult", t);
        }
    }
}
