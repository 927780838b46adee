/*
 * Sets up the map screen once Google Maps hands over a GoogleMap. It drops the old station
 * markers, installs the map and moves the camera to the target and zoom that MapGestureListener
 * saves on each camera move, then registers the gesture and click listeners. Next it applies the
 * stored mock location, decides whether the camera follows the device location and passes the map
 * to MapLocationManager. Last, it applies a station from the launch intent.
 */
package unnamed;

import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.tide.TideActivityMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map screen's map-ready callback.
 */
public final class MapReadyCallback implements OnMapReadyCallback {
    public final TideActivityMap activity;

    public MapReadyCallback(TideActivityMap activity) {
        this.activity = activity;
    }

    // Map ready. Installs the new map, restores the camera, registers the other
    // listeners and sets up location.
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        final TideActivityMap activityMap = this.activity;
        final MapLocationManager locationHelper = activityMap.locationHelper;
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            final StationMarkerSet mapDataManager = activityMap.mapDataManager;
            // Markers are cleared before googleMap is replaced by the new map.
            if (mapDataManager != null) {
                mapDataManager.removeMarkers();
            }
            activityMap.googleMap = googleMap;
            activityMap.refreshMapType(true);
            TraceLog.logTrace(activityMap.getLogTag(), "onMapReady start");
            // A missing "MapZoom" gives 3.0, and a stored NaN is also turned into 3.0 below.
            final float savedZoom = PreferenceStore.getInstance(activityMap).getFloat("MapZoom", 3.0f);
            LatLng latLng = PreferenceStore.getInstance(activityMap).getLatLng("MapPosition");
            float zoom = savedZoom;
            if (Float.isNaN(savedZoom)) {
                zoom = 3.0f;
            }
            // latLng keeps the saved value, possibly null, for the follow decision and the log,
            // while startLatLng falls back to the default point 41.93, -70.03.
            LatLng startLatLng = latLng;
            if (latLng == null) {
                startLatLng = PreferenceStore.getDefaultLatLng();
            }
            activityMap.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, zoom));
            // Registers the camera-move listener so that camera moves are saved.
            activityMap.googleMap.setOnCameraMoveListener(new MapGestureListener(activityMap));
            // Registers the listener for marker clicks.
            activityMap.googleMap.setOnMarkerClickListener(new MapGestureListener(activityMap));
            // Registers the listener for long clicks.
            activityMap.googleMap.setOnMapLongClickListener(new MapGestureListener(activityMap));
            // Map clicks use a separate listener class.
            activityMap.googleMap.setOnMapClickListener(new MapClickListener(2, activityMap));
            // The "LocationHere" value is null when it is missing or malformed; whether a mock
            // point is in effect is then read from mockLatLong.
            locationHelper.setMockLocation(PreferenceStore.getInstance(activityMap).getLatLng("LocationHere"), activityMap, activityMap.googleMap, false);
            final boolean isMock = locationHelper.mockLatLong != null;
            final PreferenceStore preferenceStore = PreferenceStore.getInstance(activityMap);
            // -1 means the flag has not been read yet, and an unset flag counts as true.
            if (preferenceStore.cachedNeedToSet == -1) {
                preferenceStore.cachedNeedToSet = preferenceStore.getBoolean("NeedToSetCurrentLocation", true) ? 1 : 0;
            }
            final boolean needToSetLocation = preferenceStore.cachedNeedToSet != 0;
            final GoogleMap readyMap = activityMap.googleMap;
            // Example: with no saved position this is true whatever else holds; with a saved
            // position it is true only when there is no mock point and the flag is set.
            final boolean followCamera = latLng == null || (!isMock && needToSetLocation);
            // googleMap was just set to the argument, so this branch is taken only for a null map
            // from the caller.
            if (readyMap == null) {
                TraceLog.traceError("BsvLocationMap", "onMapReady activity == null  || map == null", null);
            }
            else {
                // The map and cameraFollow are set before moveCamera, which receives the
                // activity's gestureListener and hands it on with the last known fix.
                locationHelper.googleMap = readyMap;
                locationHelper.getLocationPermission(false, activityMap);
                locationHelper.cameraFollow = followCamera;
                locationHelper.moveCamera(activityMap.gestureListener, readyMap, activityMap, followCamera);
                locationHelper.updateLocationUI(activityMap, readyMap);
            }
            activityMap.setStationFromIntent(activityMap.getIntent());
            // time is the number of milliseconds since the start of onMapReady, and latLng is the
            // saved position, which may be null.
            TraceLog.logTrace(activityMap.getLogTag(), "onMapReady end  time=" + (System.currentTimeMillis() - currentTimeMillis) + " zoom=" + zoom + " isMock=" + isMock + " isNeedToSetCurrentLocationOnLocationCallback=" + needToSetLocation + " latLng=" + BsvGeoPoint.formatLatLng(latLng));
        }
        catch (final Throwable t) {
            // Any failure is logged.
            TraceLog.traceError(activityMap.getLogTag(), "onMapReady", t);
        }
    }
}
