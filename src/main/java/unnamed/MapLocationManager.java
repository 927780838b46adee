/*
 * Tracks the device position for a GoogleMap and shows it with a single marker. It asks for the
 * fine-location permission, creates the fused location client, starts and stops continuous
 * updates, and moves the camera, saving the last shown position in PreferenceStore under
 * "MapPosition". A mock position set through setMockLocation takes priority over the real one:
 * updates are stopped and the mock coordinates are used instead. getLocationPermission has to run
 * first, because moveCamera and startLocationUpdates do nothing useful while fusedLocationClient
 * is null.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Looper;

import com.Galrarel.etide.R;
import com.galrarel.tide.TideActivityMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;

public final class MapLocationManager {
    /**
     * Tolerance in degrees used by addMarker to decide that the marker has not moved. It is static
     * and mutable, so a change applies to every instance.
     */
    public static double minDistance = 0.00001d;
    public boolean cameraFollow;
    public FusedLocationProviderClient fusedLocationClient;
    public Location lastKnownLocation;
    public LatLng lastLatLong;
    public LocationUpdateCallback locationCallback;
    /**
     * Counts permission attempts; once it is above zero, getLocationPermission does not ask again
     * unless forced.
     */
    public int locationPermissionCount;
    public MapGestureListener mapCallback;
    /**
     * When non-null, this fixed position replaces the real location everywhere in this class.
     */
    public LatLng mockLatLong;
    public boolean needToSetCurrentLocation;
    public GoogleMap googleMap;
    public LatLng latLngMarker;
    public boolean lastLatLongIsNull;

    public int markerColor;
    public boolean locationPermissionGranted;
    /**
     * The one marker this class draws; latLngMarker holds the position it was last placed at.
     */
    public Marker marker;


    /**
     * Compares lat with longitude and lon with latitude (the caller passes the longitude first),
     * each within maxDiff inclusive. A null latLng never
     * counts as the same position.
     */
    public static boolean isSamePosition(double lat, double lon, LatLng latLng, double maxDiff) {
        if (latLng == null) return false;
        return (Math.abs(lat - latLng.longitude) <= maxDiff) && (Math.abs(lon - latLng.latitude) <= maxDiff);
    }


    /**
     * A null latLng removes the existing marker and returns null, and map and context may then be
     * null. Otherwise the marker is moved or created at latLng, and on any error the current
     * marker is returned unchanged.
     */
    public final Marker addMarker(GoogleMap googleMap, Context context, LatLng latLng) {
        try {
            if ((marker != null) && (latLng == null)) {
                marker.remove();
                marker = null;
                latLngMarker = null;
                TraceLog.logTrace("BsvLocationMap", "addMarker removed marker");
                return null;
            }

            if ((googleMap != null) && (latLng != null)) {

                if ((latLngMarker != null) && (marker != null)) {
                    // The stored longitude is passed first to match isSamePosition's swapped
                    // order, so longitude is compared with longitude and latitude with latitude.
                    // Example: a shift of 0.000005 degrees on both is within 0.00001, so the
                    // marker is left as it is.
                    if (isSamePosition(latLngMarker.longitude, latLngMarker.latitude, latLng, minDistance)) {
                        // location not changed
                        return marker;
                    }
                    TraceLog.logTrace("BsvLocationMap", "addMarker set new position " + latLng);
                    marker.setPosition(latLng);
                    // The position is recorded only after setPosition succeeds. After a failed move
                    // the old position stays and the next call tries again.
                    latLngMarker = latLng;
                    return marker;
                }
                // The bitmap is one pixel larger than the dimension resource, and the icon is
                // drawn to fill it.
                int size = context.getResources().getDimensionPixelSize(R.dimen.bsv_g_map_markerCurrentLocation) + 1;
                int color = markerColor;
                // The icon depends on whether a mock position is set, which is why setMockLocation
                // rebuilds the marker.
                int icon = mockLatLong == null ? R.drawable.core_radio_button_checked : R.drawable.core_brightness;

                Bitmap markerImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(markerImage);

                Drawable vectorDrawable = context.getDrawable(icon);
                if (vectorDrawable != null) {
                    vectorDrawable.setBounds(0, 0, size, size);
                    // A color of 0 leaves the drawable's own tint.
                    if (color != 0) {
                        vectorDrawable.setTint(color);
                    }
                    vectorDrawable.draw(canvas);
                }
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerImage);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.alpha(0.8f);
                markerOptions.zIndex(0f);
                markerOptions.icon(bitmapDescriptor);
                // Anchoring at the center puts the middle of the icon on the position, not its
                // bottom edge.
                markerOptions.anchor(0.5f, 0.5f);
                marker = googleMap.addMarker(markerOptions);
                latLngMarker = latLng;
                TraceLog.logTrace("BsvLocationMap", "addMarker OK " + latLng);
                return marker;
            }
            return null;
        } catch (Throwable e) {
            TraceLog.traceError("BsvLocationMap", "addMarker", e);
            return marker;
        }
    }


    /**
     * Returns at once while a mock position is set, so no permission is asked for and no client is
     * created then. If the permission is not yet held, this only starts the system request;
     * locationPermissionGranted is not set here when the user grants it later.
     */
    public final void getLocationPermission(boolean forceNoPermissionCount, final Activity activity) {
        if (mockLatLong != null) return;
        if (locationPermissionGranted || mockLatLong != null) {

        } else {
            if ((locationPermissionCount > 0) && !forceNoPermissionCount) {
                TraceLog.traceError("BsvLocationMap", "getLocationPermission mLocationPermissionCount =" + locationPermissionCount, null);
            } else {
                locationPermissionCount++;
                try {
                    TraceLog.logTrace("BsvLocationMap", "getLocationPermission");
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        TraceLog.logTrace("BsvLocationMap", "getLocationPermission checkSelfPermission OK");
                        locationPermissionGranted = true;
                    } else {
                        TraceLog.logTrace("BsvLocationMap", "getLocationPermission requestPermissions");
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3001);
                    }
                } catch (Throwable t) {
                    TraceLog.traceError("BsvLocationMap", "getLocationPermission", t);
                }
            }
        }
        // The client is created once, whether or not the permission was granted, so later calls
        // reuse it.
        if (fusedLocationClient == null) {
            try {
                TraceLog.logTrace("BsvLocationMap", "createFusedLocationProviderClient");
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            } catch (Throwable t) {
                TraceLog.traceError("BsvLocationMap", "createFusedLocationProviderClient", t);
            }
        }
    }

    /**
     * Prefers the mock position, then the cached last position, loading it from PreferenceStore
     * the first time. May return null when neither exists.
     */
    public final LatLng getCurrentLatLng() {
        if (mockLatLong != null) return mockLatLong;

        if (lastLatLong == null) lastLatLong = PreferenceStore.getInstance(null).getLastLatLng();
        return lastLatLong;
    }

    /**
     * Returns the position the camera is based on: the mock position, or the cached lastLatLong.
     * On the permission path that value is read before the last-location listener runs, so it may
     * be stale or null.
     */
    public final LatLng moveCamera(MapGestureListener gestureListener, GoogleMap googleMap, Activity activity, boolean follow) {
        try {


            if (mockLatLong != null) {
                stopLocationUpdates("moveCamera MockLatLong != null");
                // The mock position is returned even when follow is false, in which case the
                // camera and saved position are left alone.
                if ((googleMap != null) && follow) {
                    TraceLog.logTrace("BsvLocationMap", "moveCamera to mock location " + mockLatLong.toString());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(mockLatLong));
                    PreferenceStore.getInstance(activity).putLatLng("MapPosition", mockLatLong);
                    updateLocationUI(activity, googleMap);
                }
                return mockLatLong;
            }

            if (fusedLocationClient == null) {
                TraceLog.traceError("BsvLocationMap", "moveCamera mFusedLocationProviderClient == null", null);
                return null;
            }

            // Stored so the location callbacks can tell whether the camera should keep tracking
            // new fixes.
            cameraFollow = follow;
            if (locationPermissionGranted) {
                TraceLog.logTrace("BsvLocationMap", "moveCamera start");
                // requests the last known location
                // The result is delivered later to the listener bound to the activity. Continuous
                // updates are started as well.
                Task<Location> lastLocationTask = fusedLocationClient.getLastLocation();
                if (lastLocationTask != null) {
                    lastLocationTask.addOnSuccessListener(activity, new LastLocationListener(this, activity, follow, googleMap, gestureListener));
                }
                startLocationUpdates(activity, googleMap, gestureListener, "moveCamera");

            } else {
                // Without the permission, the saved last position is the only source, and the
                // camera is moved to it if one exists.
                if (lastLatLong == null) lastLatLong = PreferenceStore.getInstance(activity).getLastLatLng();
                if (lastLatLong != null) {
                    moveCameraToLastLatLong(gestureListener, googleMap, activity, follow);
                    updateLocationUI(activity, googleMap);
                    TraceLog.traceError("BsvLocationMap", "moveCamera !mLocationPermissionGranted mLastLatLong=" + lastLatLong.toString(), null);
                } else {
                    TraceLog.traceError("BsvLocationMap", "moveCamera !mLocationPermissionGranted mLastLatLong is null", null);
                }
            }
            return lastLatLong;
        } catch (Throwable t) {
            TraceLog.traceError("BsvLocationMap", "moveCamera", t);
        }
        return null;
    }

    /**
     * Moves the camera to the last known position only when follow is set, but always places the
     * marker there. "MapPosition" is written here only if nothing was saved before.
     */
    public final void moveCameraToLastLatLong(MapGestureListener gestureListener, GoogleMap googleMap, Activity activity, boolean follow) {
        if (lastLatLong == null) {
            lastLatLong = PreferenceStore.getInstance(null).getLastLatLng();
        }
        LatLng latLng = lastLatLong;
        if ((googleMap != null) && (latLng != null)) {

            if (follow) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                PreferenceStore.getInstance(activity).putLatLng("MapPosition", latLng);
            }
            addMarker(googleMap, activity, latLng);
            if ((gestureListener != null)) {

                if (PreferenceStore.getInstance(gestureListener.activity).getLatLng("MapPosition") == null)
                    PreferenceStore.getInstance(gestureListener.activity).putLatLng("MapPosition", latLng);
            }
        }
    }

    /**
     * Setting a mock position stops live updates; clearing it runs the permission and client setup
     * again.
     */
    public final void setMockLocation(LatLng mockLatLong, Activity activity, GoogleMap googleMap, boolean forceNoPermissionCount) {
        this.mockLatLong = mockLatLong;
        // The marker is removed and recreated only if one exists, so its icon switches to the one
        // matching the new mock state.
        if (marker != null) {
            addMarker(null, null, null);
            addMarker(googleMap, activity, getCurrentLatLng());
        }
        if (mockLatLong == null) getLocationPermission(forceNoPermissionCount, activity);
        if (this.mockLatLong != null) stopLocationUpdates("setMockLocation");
    }

    /**
     * Registers for continuous fixes delivered on the main looper, only when there is no mock
     * position, a client exists and the permission is held.
     */
    public final void startLocationUpdates(final Activity activity, final GoogleMap googleMap, final MapGestureListener gestureListener, String fromName) {
        try {
            if (mockLatLong != null) {
                TraceLog.traceError("BsvLocationMap", "startLocationUpdates failed: mMockLatLong != null " + fromName, null);
                stopLocationUpdates("MockLatLong != null");
                return;
            }
            if (fusedLocationClient == null) {
                TraceLog.traceError("BsvLocationMap", "startLocationUpdates failed: mFusedLocationProviderClient == null " + fromName, null);
                return;
            }
            if (!locationPermissionGranted) {
                TraceLog.traceError("BsvLocationMap", "startLocationUpdates failed: !mLocationPermissionGranted " + fromName, null);
                return;
            }
            // A non-null callback means updates are already running, which keeps a second request
            // from being registered.
            if (locationCallback != null) return;

            mapCallback = gestureListener;
            locationCallback = new LocationUpdateCallback(this, activity, googleMap, gestureListener);

            LocationRequest locationRequest = LocationRequest.create();
            // switch to priority 100 with a 1000 ms interval
            locationRequest.setPriority(100);
            locationRequest.setInterval(1000L);

            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            TraceLog.logTrace("BsvLocationMap", "startLocationUpdates started " + fromName);
        } catch (Throwable t)
        {
            TraceLog.traceError("BsvLocationMap", "startLocationUpdates failed", t);
        }
    }

    /**
     * Does nothing when no callback is registered. The field is cleared only after removal
     * succeeds, so after a failure the next call tries again, and startLocationUpdates can
     * register anew once it is null.
     */
    public final void stopLocationUpdates(String fromName) {
        try
        {
            if (locationCallback == null) return;
            TraceLog.logTrace("BsvLocationMap", "stopLocationUpdates " + fromName);
            LocationUpdateCallback callback = locationCallback;
            fusedLocationClient.removeLocationUpdates(callback);
            locationCallback = null;
        } catch (Throwable t)
        {
            TraceLog.traceError("BsvLocationMap", "startLocationUpdates failed", t);
        }
    }

    /**
     * Without the permission or a mock position, lastKnownLocation is cleared and the map is left
     * unchanged. Otherwise the compass is enabled and the marker is set to getCurrentLatLng().
     */
    public final void updateLocationUI(Activity activity, GoogleMap g) {
        if (activity == null) {
            TraceLog.traceError("BsvLocationMap", "updateLocationUI activity == null ", null);
            return;
        }

        try {
            if (locationPermissionGranted || (mockLatLong != null)) {

            } else {
                lastKnownLocation = null;
                return;
            }

            if (g == null) return;

            g.getUiSettings().setCompassEnabled(true);
            addMarker(g, activity, getCurrentLatLng());
        } catch (Throwable t) {
            TraceLog.traceError("BsvLocationMap", "updateLocationUI", t);
        }
    }

    @Override
    public final String toString() {
        String s = "";
        s = s + "BsvLocationMap: ";
        s = s + " PermissionGranted=" + locationPermissionGranted;
        s = s + " FusedLocationProviderClient=" + ((fusedLocationClient == null) ? "null" : "not null");
        s = s + " LocationPermissionCount=" + locationPermissionCount;
        s = s + " LastLatLong=" + ((lastLatLong == null) ? "null" : "not null");
        s = s + " LastKnownLocation=" + ((lastKnownLocation == null) ? "null" : "not null");
        s = s + " LocationCallback=" + ((locationCallback == null) ? "null" : "not null");
        s = s + " NeedToSetCurrentLocationOnLocationCallback=" + needToSetCurrentLocation;
        s = s + " Marker=" + ((marker == null) ? "null" : "not null");
        s = s + " LatLngMarker=" + ((latLngMarker == null) ? "null" : "not null");
        s = s + " MockLatLong=" + ((mockLatLong == null) ? "null" : mockLatLong.toString());
        s = s + " MinDistanceForIsSame=" + minDistance;
        s = s + " LastLatLongIsNull=" + lastLatLongIsNull;
        return s;
    }
}
