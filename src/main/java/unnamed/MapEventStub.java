package unnamed;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.Galrarel.etide.R;
import com.galrarel.bsvgmap.MapMarker;
import com.galrarel.tide.TideActivityMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

/**
 * Binder stub that receives one kind of Maps callback, chosen by type, and forwards it to the
 * stored target. Types: 0 marker click, 1 long click, 2 map ready, 3 snapshot, 4 camera move.
 */
public final class MapEventStub extends BinderStub {
    public final int type;
    public final Object target;

    /**
     * Map-ready stub. The map view argument is not kept.
     */
    public MapEventStub(MapViewDelegate mapView, MapReadyCallback callback) {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 3);
        this.type = 2;
        this.target = callback;
    }

    /**
     * Snapshot stub. The map is checked for null but not stored.
     */
    public MapEventStub(DelegatingHolder map, TaskCallback callback) {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback", 3);
        this.type = 3;
        this.target = callback;
        Objects.requireNonNull(map);
    }

    /**
     * Camera-move stub. The char argument only selects this overload, and its value is ignored.
     */
    public MapEventStub(DelegatingHolder map, LocationPermissionCallback callback, char c) {
        super("com.google.android.gms.maps.internal.IOnCameraMoveListener", 3);
        this.type = 4;
        this.target = callback;
        Objects.requireNonNull(map);
    }

    /**
     * Long-click stub. The byte argument only selects this overload, and its value is ignored.
     */
    public MapEventStub(DelegatingHolder map, LocationPermissionCallback callback, byte b) {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener", 3);
        this.type = 1;
        this.target = callback;
        Objects.requireNonNull(map);
    }

    /**
     * Marker-click stub. This overload has no tag argument, which separates it from the char and
     * byte versions.
     */
    public MapEventStub(DelegatingHolder map, LocationPermissionCallback callback) {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener", 3);
        this.type = 0;
        this.target = callback;
        Objects.requireNonNull(map);
    }

    /**
     * Returns false for any transaction code the current type does not handle, so the base class
     * can deal with it. Every handled code writes a no-exception reply.
     */
    @Override
    public final boolean dispatchTransaction(int code, final Parcel data, final Parcel reply) {
        switch (this.type) {
            // Type 4, camera moved. Saves the current target and zoom so the next map-ready can
            // restore the view.
            default: {
                if (code != 1) {
                    return false;
                }
                final TideActivityMap activity = ((LocationPermissionCallback) this.target).activity;
                final TideActivityMap instance = TideActivityMap.instance2;
                activity.refresh();
                final CameraPosition cameraPosition = activity.googleMap.getCameraPosition();
                if (cameraPosition != null) {
                    final float zoom = cameraPosition.zoom;
                    final LatLng position = cameraPosition.target;
                    // These keys are the ones read back when the map becomes ready.
                    PreferenceStore2.getInstance(activity).putLatLng("MapPosition", position);
                    PreferenceStore2.getInstance(activity).putFloat("MapZoom", zoom);
                }
                reply.writeNoException();
                return true;
            }
            // Type 0, marker click. Looks up the station tagged on the marker, remembers it and
            // opens its dialog.
            case 0: {
                if (code != 1) {
                    return false;
                }
                // The binder must be read before finishRead, in the order the sender wrote it.
                final IBinder strongBinder = data.readStrongBinder();
                MarkerDelegate marker;
                if (strongBinder == null) {
                    marker = null;
                }
                else {
                    // An in-process binder yields its local object. Only a remote one is wrapped
                    // in a proxy.
                    final IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
                    if (queryLocalInterface instanceof MarkerDelegate) {
                        marker = (MarkerDelegate)queryLocalInterface;
                    }
                    else {
                        marker = new DelegateProxy(strongBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate", 3);
                    }
                }
                ParcelUtil.finishRead(data);
                Preconditions2.checkNotNull(marker);
                final TideActivityMap activity = ((LocationPermissionCallback)this.target).activity;
                final TideActivityMap instance = TideActivityMap.instance2;
                try {
                    // With no map or marker manager yet, the click is ignored but still reported
                    // as handled.
                    if (activity.googleMap != null && activity.mapDataManager != null) {
                        LatLng position;
                        try {
                            final DelegateProxy proxy = (DelegateProxy)marker;
                            // Transaction 4 on the marker returns its position. A null position
                            // skips the station lookup.
                            final Parcel result = proxy.transactForReply(4, proxy.obtainData());
                            position = (LatLng)ParcelUtil.readParcelable(result, LatLng.CREATOR);
                            result.recycle();
                        }
                        catch (final RemoteException ex) {
                            throw new RemoteWrapperException(ex);
                        }
                        if (position != null) {
                            activity.mapDataManager.getClass();
                            Object tag;
                            try {
                                final DelegateProxy proxy = (DelegateProxy)marker;
                                // Transaction 30 returns the marker's tag as a wrapped binder.
                                final Parcel result = proxy.transactForReply(30, proxy.obtainData());
                                final CameraUpdateHandle wrapper = ClearcutCallback.fromBinder(result.readStrongBinder());
                                result.recycle();
                                tag = ClearcutCallback.unwrap(wrapper);
                            }
                            catch (final RemoteException ex) {
                                throw new RemoteWrapperException(ex);
                            }
                            MapMarker flag;
                            // Markers not created from a MapMarker carry other tags and are
                            // ignored.
                            if (tag != null && tag instanceof MapMarker) {
                                flag = (MapMarker)tag;
                            }
                            else {
                                flag = null;
                            }
                            if (flag != null) {
                                final PreferenceStore preferences = PreferenceStore2.getInstance(activity);
                                final String stationId = flag.stationId;
                                final String key = (String)activity.mapDataManager.stationKey;
                                preferences.getClass();
                                String str = key;
                                // An empty station key falls back to "LastStation".
                                if (TextUtils.isEmpty(key)) {
                                    str = "LastStation";
                                }
                                preferences.putString(str, stationId);
                                activity.showStationDialog(flag, false);
                            }
                        }
                    }
                }
                catch (final Throwable t) {
                    // Every failure is logged here, so no exception crosses back over the binder.
                    TraceLog.traceError("BsvActivityMap", "onMarkerClick", t);
                }
                reply.writeNoException();
                // Writes true, telling the map the click was consumed, so its default marker-click
                // behaviour is skipped.
                reply.writeInt(1);
                return true;
            }
            // Type 1, long click. Stores the point and opens the context-menu dialog there.
            case 1: {
                if (code != 1) {
                    return false;
                }
                final LatLng clickLatLng = (LatLng)ParcelUtil.readParcelable(data, LatLng.CREATOR);
                ParcelUtil.finishRead(data);
                final TideActivityMap activity = ((LocationPermissionCallback)this.target).activity;
                final TideActivityMap instance = TideActivityMap.instance2;
                // A null point only logs and shows no dialog. The reply is still written.
                if (clickLatLng == null) {
                    TraceLog.logTrace("BsvMapDialogContextMenu", "create wrong params");
                }
                else {
                    try {
                        PreferenceStore2.getInstance(activity).putLatLng("MapLastLongClick", clickLatLng);
                        final MapContextMenuDialog mapContextMenuDialog = new MapContextMenuDialog(R.layout.bsv_map_context_menu);
                        mapContextMenuDialog.lastPurchased = true;
                        mapContextMenuDialog.lastHasHere = true;
                        mapContextMenuDialog.initialized = false;
                        mapContextMenuDialog.location = clickLatLng;
                        // These are the platform's MATCH_PARENT and WRAP_CONTENT values.
                        mapContextMenuDialog.width = -1;
                        mapContextMenuDialog.height = -2;
                        mapContextMenuDialog.mapActivity = activity;
                        mapContextMenuDialog.show(activity.getSupportFragmentManager(), "BsvMapDialogContextMenu");
                    }
                    catch (final Throwable t) {
                        TraceLog.traceError("BsvMapDialogContextMenu", "create", t);
                    }
                }
                reply.writeNoException();
                return true;
            }
            // Type 2, map ready. Installs the new map, restores the camera, registers the other
            // listeners and sets up location.
            case 2: {
                if (code != 1) {
                    return false;
                }
                // If the binder is null, the delegate is null and the holder wraps null.
                final IBinder mapBinder = data.readStrongBinder();
                MapDelegateProxy delegate;
                if (mapBinder == null) {
                    delegate = null;
                }
                else {
                    final IInterface localInterface = mapBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                    if (localInterface instanceof MapDelegateProxy) {
                        delegate = (MapDelegateProxy)localInterface;
                    }
                    else {
                        delegate = new MapDelegateProxy(mapBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 3);
                    }
                }
                ParcelUtil.finishRead(data);
                final DelegatingHolder googleMap = new DelegatingHolder(delegate);
                final TideActivityMap activityMap = ((MapReadyCallback)this.target).activity;
                final LocationMapManagerHolder locationHelper = activityMap.locationHelper;
                try {
                    final long currentTimeMillis = System.currentTimeMillis();
                    final StationMarkerSet mapDataManager = activityMap.mapDataManager;
                    // Clears markers left from any earlier map before the new map replaces it.
                    if (mapDataManager != null) {
                        mapDataManager.removeMarkers();
                    }
                    activityMap.googleMap = googleMap;
                    activityMap.refreshMapType(true);
                    TraceLog.logTrace(activityMap.getLogTag(), "onMapReady start");
                    // Falls back to zoom 3 when nothing is saved. The NaN check below also maps a
                    // stored NaN to 3.
                    final float savedZoom = PreferenceStore2.getInstance(activityMap).getFloat("MapZoom", 3.0f);
                    LatLng latLng = PreferenceStore2.getInstance(activityMap).getLatLng("MapPosition");
                    float zoom = savedZoom;
                    if (Float.isNaN(savedZoom)) {
                        zoom = 3.0f;
                    }
                    LatLng startLatLng = latLng;
                    // With no saved position, the camera starts at the store's default point.
                    if (latLng == null) {
                        final PreferenceStore preferences = PreferenceStore2.getInstance(activityMap);
                        preferences.getClass();
                        startLatLng = PreferenceStore2.getDefaultLatLng();
                    }
                    activityMap.googleMap.setCameraCallback(f05.n(startLatLng, zoom));
                    final DelegatingHolder moveMap = activityMap.googleMap;
                    final LocationPermissionCallback moveCallback = new LocationPermissionCallback(activityMap);
                    final MapBinderProxy moveProxy = (MapDelegateProxy)moveMap.target;
                    try {
                        // Registers a type-4 stub with transaction 97 so that camera moves are
                        // saved.
                        final MapEventStub stub = new MapEventStub(moveMap, moveCallback, '\0');
                        final Parcel request = moveProxy.obtainData();
                        ParcelUtil.writeBinder(request, stub);
                        moveProxy.transactNoResult(97, request);
                    }
                    catch (final RemoteException ex) {
                        throw new RemoteWrapperException(ex);
                    }
                    final DelegatingHolder markerMap = activityMap.googleMap;
                    final LocationPermissionCallback markerCallback = new LocationPermissionCallback(activityMap);
                    final MapBinderProxy markerProxy = (MapDelegateProxy)markerMap.target;
                    try {
                        // Registers a type-0 stub with transaction 30 for marker clicks.
                        final MapEventStub stub = new MapEventStub(markerMap, markerCallback);
                        final Parcel request = markerProxy.obtainData();
                        ParcelUtil.writeBinder(request, stub);
                        markerProxy.transactNoResult(30, request);
                    }
                    catch (final RemoteException ex) {
                        throw new RemoteWrapperException(ex);
                    }
                    final DelegatingHolder longClickMap = activityMap.googleMap;
                    final LocationPermissionCallback longClickCallback = new LocationPermissionCallback(activityMap);
                    final MapBinderProxy longClickProxy = (MapDelegateProxy)longClickMap.target;
                    try {
                        // Registers a type-1 stub with transaction 29 for long clicks.
                        final MapEventStub stub = new MapEventStub(longClickMap, longClickCallback, (byte) 0);
                        final Parcel request = longClickProxy.obtainData();
                        ParcelUtil.writeBinder(request, stub);
                        longClickProxy.transactNoResult(29, request);
                    }
                    catch (final RemoteException ex) {
                        throw new RemoteWrapperException(ex);
                    }
                    final DelegatingHolder clickMap = activityMap.googleMap;
                    // Map clicks use a separate stub class, registered with transaction 28.
                    final ErrorReporter2 clickCallback = new ErrorReporter2(2, activityMap);
                    final MapBinderProxy clickProxy = (MapDelegateProxy)clickMap.target;
                    try {
                        final MapCallbackStub stub = new MapCallbackStub(clickMap, clickCallback);
                        final Parcel request = clickProxy.obtainData();
                        ParcelUtil.writeBinder(request, stub);
                        clickProxy.transactNoResult(28, request);
                    }
                    catch (final RemoteException ex) {
                        throw new RemoteWrapperException(ex);
                    }
                    // A location is treated as mocked only if a "LocationHere" point was stored
                    // and then set.
                    locationHelper.setMockLocation(PreferenceStore2.getInstance(activityMap).getLatLng("LocationHere"), activityMap, activityMap.googleMap, false);
                    final boolean isMock = locationHelper.mockLatLong != null;
                    final PreferenceStore2 preferenceStore = PreferenceStore2.getInstance(activityMap);
                    // -1 means the preference has not been read yet. The result is cached as 1 or
                    // 0.
                    if (preferenceStore.cachedNeedToSet == -1) {
                        preferenceStore.cachedNeedToSet = preferenceStore.getBoolean("NeedToSetCurrentLocation", true) ? 1 : 0;
                    }
                    final boolean needToSetLocation = preferenceStore.cachedNeedToSet != 0;
                    final DelegatingHolder readyMap = activityMap.googleMap;
                    // Follow the camera when there was no saved position, or when the location is
                    // not mocked and the preference asks for it. For example, a null saved
                    // position always follows.
                    final boolean followCamera = latLng == null || (!isMock && needToSetLocation);
                    final LocationPermissionCallback permissionCallback = activityMap.permissionCallback;
                    if (readyMap == null) {
                        TraceLog.traceError("BsvLocationMap", "onMapReady activity == null  || map == null", null);
                    }
                    else {
                        locationHelper.googleMap = readyMap;
                        locationHelper.getLocationPermission(false, activityMap);
                        locationHelper.cameraFollow = followCamera;
                        locationHelper.moveCamera(permissionCallback, readyMap, activityMap, followCamera);
                        locationHelper.updateLocationUI(activityMap, readyMap);
                    }
                    // The station from the intent is applied only after the listeners and location
                    // are in place.
                    activityMap.setStationFromIntent(activityMap.getIntent());
                    TraceLog.logTrace(activityMap.getLogTag(), "onMapReady end  time=" + (System.currentTimeMillis() - currentTimeMillis) + " zoom=" + zoom + " isMock=" + isMock + " isNeedToSetCurrentLocationOnLocationCallback=" + needToSetLocation + " latLng=" + MapMarker.formatLatLng(latLng));
                }
                catch (final Throwable t) {
                    // Any failure is logged and the reply still reports success.
                    TraceLog.traceError(activityMap.getLogTag(), "onMapReady", t);
                }
                reply.writeNoException();
                return true;
            }
            // Type 3, snapshot ready. Code 1 carries the bitmap directly. Code 2 carries it
            // wrapped in a binder.
            case 3: {
                final TaskCallback taskCallback = (TaskCallback)this.target;
                if (code == 1) {
                    final Bitmap bitmap = (Bitmap)ParcelUtil.readParcelable(data, Bitmap.CREATOR);
                    ParcelUtil.finishRead(data);
                    taskCallback.saveBitmap(bitmap);
                }
                else {
                    if (code != 2) {
                        return false;
                    }
                    final CameraUpdateHandle wrapper = ClearcutCallback.fromBinder(data.readStrongBinder());
                    ParcelUtil.finishRead(data);
                    taskCallback.saveBitmap((Bitmap)ClearcutCallback.unwrap(wrapper));
                }
                reply.writeNoException();
                return true;
            }
        }
    }
}
