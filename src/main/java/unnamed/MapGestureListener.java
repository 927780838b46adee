package unnamed;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.Galrarel.etide.R;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.tide.TideActivityMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * The map screen's camera-move, marker-click and long-click listener.
 */
public final class MapGestureListener implements GoogleMap.OnCameraMoveListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener {
    public final TideActivityMap activity;

    public MapGestureListener(TideActivityMap activity) {
        this.activity = activity;
    }

    // Camera moved. Saves the current target and zoom so the next map-ready can restore the
    // view.
    @Override
    public void onCameraMove() {
        activity.refresh();
        final CameraPosition cameraPosition = activity.googleMap.getCameraPosition();
        if (cameraPosition != null) {
            // These keys are the ones read back when the map becomes ready.
            PreferenceStore.getInstance(activity).putLatLng("MapPosition", cameraPosition.target);
            PreferenceStore.getInstance(activity).putFloat("MapZoom", cameraPosition.zoom);
        }
    }

    // Marker click. Looks up the station tagged on the marker, remembers it and opens its
    // dialog.
    @Override
    public boolean onMarkerClick(final Marker marker) {
        try {
            // With no map or marker manager yet, the click is ignored but still reported
            // as handled.
            if (activity.googleMap != null && activity.mapDataManager != null) {
                // A null position skips the station lookup.
                LatLng position = marker.getPosition();
                if (position != null) {
                    Object tag = marker.getTag();
                    // Markers not created from a BsvGeoPoint carry other tags and are
                    // ignored.
                    if (tag instanceof BsvGeoPoint) {
                        BsvGeoPoint station = (BsvGeoPoint) tag;
                        String key = activity.mapDataManager.stationKey;
                        // An empty station key falls back to "LastStation".
                        if (TextUtils.isEmpty(key)) {
                            key = "LastStation";
                        }
                        PreferenceStore.getInstance(activity).putString(key, station.stationId);
                        activity.showStationDialog(station, false);
                    }
                }
            }
        }
        catch (final Throwable t) {
            // Every failure is logged here, so no exception reaches the map.
            TraceLog.traceError("BsvActivityMap", "onMarkerClick", t);
        }
        // Tells the map the click was consumed, so its default marker-click behaviour is skipped.
        return true;
    }

    // Long click. Stores the point and opens the context-menu dialog there.
    @Override
    public void onMapLongClick(final LatLng clickLatLng) {
        // A null point only logs and shows no dialog.
        if (clickLatLng == null) {
            TraceLog.logTrace("BsvMapDialogContextMenu", "create wrong params");
        }
        else {
            try {
                PreferenceStore.getInstance(activity).putLatLng("MapLastLongClick", clickLatLng);
                final MapContextMenuDialog mapContextMenuDialog = new MapContextMenuDialog(R.layout.bsv_map_context_menu);
                mapContextMenuDialog.lastPurchased = true;
                mapContextMenuDialog.lastHasHere = true;
                mapContextMenuDialog.initialized = false;
                mapContextMenuDialog.location = clickLatLng;
                mapContextMenuDialog.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                mapContextMenuDialog.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                mapContextMenuDialog.mapActivity = activity;
                mapContextMenuDialog.show(activity.getSupportFragmentManager(), "BsvMapDialogContextMenu");
            }
            catch (final Throwable t) {
                TraceLog.traceError("BsvMapDialogContextMenu", "create", t);
            }
        }
    }
}
