// Stand-in for the Google Play services map renderer, for local runs and tests: it draws nothing.
// FakeMap: the in-process delegate behind a real GoogleMap (camera, markers, polylines, map type and
// style, UI settings, listeners, snapshot, a Web-Mercator projection), plus gesture hooks for tests
// and the runner (tap / click a marker / click or long-press the map / move the camera by hand).
package maphost;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FakeMap {
    public static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
    private static final double MAX_LAT = 85.05112878;

    final View view;
    LatLng target = new LatLng(0, 0);
    float zoom = MIN_ZOOM, tilt, bearing;
    float minPref = MIN_ZOOM, maxPref = MAX_ZOOM;
    LatLngBounds cameraBounds;
    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    String style;
    final int[] padding = new int[4];
    final Map<String, Boolean> flags = new HashMap<>();
    final Map<String, Object> listeners = new HashMap<>();
    final List<MarkerState> markers = new ArrayList<>();
    final List<PolylineState> polylines = new ArrayList<>();
    final List<Object> shapes = new ArrayList<>();
    boolean loaded, cameraEventPending;
    int pendingReason;
    int ids;
    /** The view the InfoWindowAdapter made for the info window shown last (null: none or default). */
    public View infoWindowView;

    public final IGoogleMapDelegate delegate = MapHost.proxy(IGoogleMapDelegate.class, (p, m, a) -> onMap(m, a));
    private final IUiSettingsDelegate ui = MapHost.proxy(IUiSettingsDelegate.class, (p, m, a) -> onUi(m.getName(), a));

    FakeMap(View view, GoogleMapOptions options) {
        this.view = view;
        flags.put("Buildings", true);
        flags.put("Indoor", true);
        for (String f : new String[] {"Compass", "IndoorLevelPicker", "MapToolbar", "MyLocationButton", "RotateGestures",
                "ScrollGestures", "ScrollGesturesEnabledDuringRotateOrZoom", "TiltGestures", "ZoomGestures"}) flags.put(f, true);
        if (options != null) {
            if (options.getCamera() != null) setCamera(options.getCamera());
            if (options.getMapType() != -1) mapType = options.getMapType();
            if (options.getMinZoomPreference() != null) minPref = options.getMinZoomPreference();
            if (options.getMaxZoomPreference() != null) maxPref = options.getMaxZoomPreference();
            cameraBounds = options.getLatLngBoundsForCameraTarget();
            opt("Compass", options.getCompassEnabled());
            opt("MapToolbar", options.getMapToolbarEnabled());
            opt("RotateGestures", options.getRotateGesturesEnabled());
            opt("ScrollGestures", options.getScrollGesturesEnabled());
            opt("TiltGestures", options.getTiltGesturesEnabled());
            opt("ZoomGestures", options.getZoomGesturesEnabled());
            opt("ZoomControls", options.getZoomControlsEnabled());
        }
        MapHost.current().add(this);
    }

    private void opt(String flag, Boolean value) { if (value != null) flags.put(flag, value); }

    // ---- what tests and the runner read and do ----

    /** A real GoogleMap on this delegate (what MapView.getMapAsync hands out). */
    public GoogleMap googleMap() { return new GoogleMap(delegate); }

    public CameraPosition camera() { return new CameraPosition(target, zoom, tilt, bearing); }

    public int width() { return view != null && view.getWidth() > 0 ? view.getWidth() : 1080; }

    public int height() { return view != null && view.getHeight() > 0 ? view.getHeight() : 1920; }

    public float density() { return view != null ? view.getResources().getDisplayMetrics().density : 1f; }

    public Projection projection() { return googleMap().getProjection(); }

    /** The markers on the map (added and not removed), in the order they were added. */
    public List<MarkerState> markers() { return new ArrayList<>(markers); }

    /** The first marker on the map with this title, or null. */
    public MarkerState marker(String title) {
        for (MarkerState m : markers) if (title.equals(m.title)) return m;
        return null;
    }

    public List<PolylineState> polylines() { return new ArrayList<>(polylines); }

    /** Circles, polygons, ground and tile overlays: their options only (they are not kept up to date). */
    public List<Object> otherShapes() { return new ArrayList<>(shapes); }

    public int mapType() { return mapType; }

    public String mapStyle() { return style; }

    /** A UiSettings flag by the setter's name without set/Enabled ("ZoomControls", "Compass", ...) or a map flag ("Traffic", "MyLocation", "Buildings", "Indoor"). */
    public boolean flag(String name) { return Boolean.TRUE.equals(flags.get(name)); }

    /** The listener stub the app set with GoogleMap.setXxx (e.g. "setOnMarkerClickListener"), or null. */
    public Object listener(String setter) { return listeners.get(setter); }

    /** Taps a marker like a finger would: the marker click listener, and unless it answers true the info window and a camera move to the marker. */
    public boolean clickMarker(MarkerState m) {
        if (m.removed || !m.visible) throw new IllegalStateException("marker not on the map: " + m);
        Object consumed = MapHost.call(listeners.get("setOnMarkerClickListener"), "zzb", m.delegate);
        if (Boolean.TRUE.equals(consumed)) return true;
        showInfoWindow(m);
        moveCamera(new MapHost.Update("newLatLng", new Object[] {m.position}), GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION);
        return false;
    }

    public boolean clickMarker(String title) {
        MarkerState m = marker(title);
        if (m == null) throw new IllegalArgumentException("no marker titled " + title);
        return clickMarker(m);
    }

    public void clickInfoWindow(MarkerState m) { MapHost.call(listeners.get("setOnInfoWindowClickListener"), "zzb", m.delegate); }

    public void longClickInfoWindow(MarkerState m) { MapHost.call(listeners.get("setOnInfoWindowLongClickListener"), "zzb", m.delegate); }

    /** Taps the map at a place where there is no marker: closes the info window, then the map click listener. */
    public void clickMap(LatLng at) {
        hideInfoWindows();
        MapHost.call(listeners.get("setOnMapClickListener"), "zzb", at);
    }

    public void longClickMap(LatLng at) { MapHost.call(listeners.get("setOnMapLongClickListener"), "zzb", at); }

    /** Taps the screen point (view pixels): the top marker within 24dp of it, else the map there. */
    public void tap(float x, float y) {
        MarkerState hit = markerAt(x, y);
        if (hit != null) clickMarker(hit);
        else clickMap(fromScreen(x, y));
    }

    public void longPress(float x, float y) { longClickMap(fromScreen(x, y)); }

    /** Moves the camera as a user's drag / pinch would (listeners get REASON_GESTURE). */
    public void gesture(CameraUpdate update) {
        moveCamera((MapHost.Update) ObjectWrapper.unwrap(update.zza()), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
    }

    public Point toScreen(LatLng at) {
        double[] p = new Proj().toScreen(at);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }

    public LatLng fromScreen(float x, float y) { return new Proj().fromScreen(x, y); }

    MarkerState markerAt(float x, float y) {
        MarkerState best = null;
        // A fixed circle of 24dp around the marker position stands in for hit testing, unlike the
        // real map, which hit-tests the marker's drawn icon as placed by its anchor.
        double radius = 24 * density();
        Proj pr = new Proj();
        for (MarkerState m : markers) {
            if (!m.visible) continue;
            double[] p = pr.toScreen(m.position);
            if (Math.hypot(p[0] - x, p[1] - y) <= radius && (best == null || m.zIndex >= best.zIndex)) best = m;
        }
        return best;
    }

    // ---- the GoogleMap delegate ----

    private Object onMap(java.lang.reflect.Method method, Object[] a) {
        String name = method.getName();
        switch (name) {
            case "getMaxZoomLevel": return MAX_ZOOM;
            case "getMinZoomLevel": return MIN_ZOOM;
            case "getMapType": return mapType;
            case "setMapType": mapType = (Integer) a[0]; return null;
            // Always null here, even with the my-location layer on, whereas the real map reports
            // the user location the layer currently shows, if it has one.
            case "getMyLocation": return null;
            case "getProjection": return projectionDelegate();
            case "getUiSettings": return ui;
            case "getCameraPosition": return camera();
            case "moveCamera": moveCamera(update(a[0]), GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION); return null;
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                // The camera jumps to its end position at once and onFinish is only posted to the
                // main looper, unlike the real map, which animates over the default or given
                // duration before calling onFinish.
                moveCamera(update(a[0]), GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                Object cb = a[a.length - 1];
                if (a.length > 1 && cb != null) MapHost.post(() -> MapHost.call(cb, "zzc")); // onFinish
                return null;
            // A no-op here because moves finish instantly, so no animation is left to cancel and
            // onCancel never runs, unlike the real map, which stops a running animation and calls
            // its onCancel.
            case "stopAnimation": return null;
            case "clear":
                for (MarkerState m : markers) m.removed = true;
                for (PolylineState l : polylines) l.removed = true;
                markers.clear(); polylines.clear(); shapes.clear();
                return null;
            case "resetMinMaxZoomPreference": minPref = MIN_ZOOM; maxPref = MAX_ZOOM; return null;
            case "setMinZoomPreference": minPref = (Float) a[0]; maxPref = Math.max(maxPref, minPref); zoom = clampZoom(zoom); return null;
            case "setMaxZoomPreference": maxPref = (Float) a[0]; minPref = Math.min(minPref, maxPref); zoom = clampZoom(zoom); return null;
            case "setLatLngBoundsForCameraTarget": cameraBounds = (LatLngBounds) a[0]; target = clampTarget(target); return null;
            case "setPadding": for (int i = 0; i < 4; i++) padding[i] = (Integer) a[i]; return null;
            case "setBuildingsEnabled": flags.put("Buildings", (Boolean) a[0]); return null;
            case "isBuildingsEnabled": return flag("Buildings");
            case "setIndoorEnabled": flags.put("Indoor", (Boolean) a[0]); return true;
            case "isIndoorEnabled": return flag("Indoor");
            case "setMyLocationEnabled": flags.put("MyLocation", (Boolean) a[0]); return null;
            case "isMyLocationEnabled": return flag("MyLocation");
            case "setTrafficEnabled": flags.put("Traffic", (Boolean) a[0]); return null;
            case "isTrafficEnabled": return flag("Traffic");
            case "setMapStyle": return setStyle((MapStyleOptions) a[0]);
            case "useViewLifecycleWhenInFragment": return false;
            case "addMarker": return new MarkerState((MarkerOptions) a[0]).delegate;
            case "addPolyline": return new PolylineState((PolylineOptions) a[0]).delegate;
            case "addCircle": case "addPolygon": case "addGroundOverlay": case "addTileOverlay":
                shapes.add(a[0]); // kept as options; its delegate answers defaults, equals by identity
                return MapHost.proxy(method.getReturnType(), (p, m, b) -> m.getReturnType() == boolean.class && b != null && b.length == 1 && m.getParameterTypes()[0] == method.getReturnType() ? (Object) (b[0] == p) : null);
            case "getMapAsync": { Object cb2 = a[0]; MapHost.post(() -> MapHost.call(cb2, "zzb", delegate)); return null; }
            case "snapshot": case "snapshotForTest": {
                Object cb3 = a[0];
                Bitmap given = a.length > 1 && a[1] != null ? (Bitmap) ObjectWrapper.unwrap((IObjectWrapper) a[1]) : null;
                MapHost.post(() -> {
                    Bitmap b = given != null && given.isMutable() ? given : Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
                    // The snapshot is a plain white bitmap of the view size here, not a rendering
                    // of the map as the real snapshot gives.
                    b.eraseColor(Color.WHITE);
                    MapHost.call(cb3, "zzb", b);
                });
                return null;
            }
            case "setOnMapLoadedCallback":
                listeners.put(name, a[0]);
                if (loaded && a[0] != null) MapHost.post(() -> MapHost.call(listeners.get(name), "zzb"));
                return null;
            default:
                if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter") || name.equals("setLocationSource")) {
                    if (a[0] == null) listeners.remove(name); else listeners.put(name, a[0]);
                }
                return null; // lifecycle calls, setContentDescription, setWatermarkEnabled, ...
        }
    }

    /** Called once the first onMapReady ran: the map "loads" (OnMapLoadedCallback, then a first camera idle). */
    void loadedSoon() {
        // The map counts as loaded on the next looper turn without fetching or drawing any tiles,
        // whereas the real OnMapLoadedCallback waits until the map has finished rendering.
        MapHost.post(() -> {
            if (loaded) return;
            loaded = true;
            MapHost.call(listeners.get("setOnMapLoadedCallback"), "zzb");
            MapHost.call(listeners.get("setOnCameraIdleListener"), "zzb");
        });
    }

    private boolean setStyle(MapStyleOptions options) {
        if (options == null) { style = null; return true; }
        String json;
        try {
            java.lang.reflect.Field f = MapStyleOptions.class.getDeclaredField("zzb");
            f.setAccessible(true);
            json = (String) f.get(options);
            new org.json.JSONArray(json);
        } catch (Exception e) {
            return false;
        }
        style = json;
        return true;
    }

    private Object onUi(String name, Object[] a) {
        if (name.equals("setAllGesturesEnabled")) {
            for (String f : new String[] {"RotateGestures", "ScrollGestures", "TiltGestures", "ZoomGestures"}) flags.put(f, (Boolean) a[0]);
            return null;
        }
        String flag = name.replaceFirst("^(set|is)", "").replaceFirst("Enabled$", "");
        if (name.startsWith("set")) { flags.put(flag, (Boolean) a[0]); return null; }
        return flag(flag);
    }

    // ---- camera ----

    static MapHost.Update update(Object wrapper) { return (MapHost.Update) ObjectWrapper.unwrap((IObjectWrapper) wrapper); }

    void setCamera(CameraPosition cp) {
        target = clampTarget(cp.target);
        zoom = clampZoom(cp.zoom);
        // Tilt is limited only to 0 to 90 degrees at every zoom here, while the real map caps it
        // lower at low zoom levels.
        tilt = Math.max(0, Math.min(90, cp.tilt));
        bearing = ((cp.bearing % 360) + 360) % 360;
    }

    float clampZoom(float z) { return Math.max(Math.max(MIN_ZOOM, minPref), Math.min(Math.min(MAX_ZOOM, maxPref), z)); }

    LatLng clampTarget(LatLng t) {
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, t.latitude)), lng = t.longitude;
        if (cameraBounds != null && !cameraBounds.contains(new LatLng(lat, lng))) {
            lat = Math.max(cameraBounds.southwest.latitude, Math.min(cameraBounds.northeast.latitude, lat));
            if (!cameraBounds.contains(new LatLng(lat, lng))) lng = cameraBounds.getCenter().longitude;
        }
        return new LatLng(lat, lng);
    }

    void moveCamera(MapHost.Update u, int reason) {
        Object[] a = u.args;
        Proj pr = new Proj();
        switch (u.kind) {
            case "newCameraPosition": setCamera((CameraPosition) a[0]); break;
            case "newLatLng": target = clampTarget((LatLng) a[0]); break;
            case "newLatLngZoom": target = clampTarget((LatLng) a[0]); zoom = clampZoom((Float) a[1]); break;
            // When the view has not been laid out, this fits the bounds into a 1080 by 1920 pixel
            // area, whereas the real map throws IllegalStateException for newLatLngBounds without
            // an explicit size before layout.
            case "newLatLngBounds": fit((LatLngBounds) a[0], width(), height(), (Integer) a[1]); break;
            case "newLatLngBoundsWithSize": fit((LatLngBounds) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]); break;
            case "scrollBy": target = clampTarget(pr.fromScreen(pr.cx + (Float) a[0], pr.cy + (Float) a[1])); break;
            case "zoomIn": zoom = clampZoom(zoom + 1); break;
            case "zoomOut": zoom = clampZoom(zoom - 1); break;
            case "zoomTo": zoom = clampZoom((Float) a[0]); break;
            case "zoomBy": zoom = clampZoom(zoom + (Float) a[0]); break;
            case "zoomByWithFocus": {
                float fx = (Integer) a[1], fy = (Integer) a[2];
                LatLng focus = pr.fromScreen(fx, fy);
                zoom = clampZoom(zoom + (Float) a[0]);
                Proj after = new Proj();
                double[] p = after.toScreen(focus);
                target = clampTarget(after.fromScreen(after.cx + p[0] - fx, after.cy + p[1] - fy));
                break;
            }
            default: throw new IllegalArgumentException("camera update " + u);
        }
        pendingReason = reason; // moves before the looper runs make one started/move/idle, with the last reason
        if (!cameraEventPending) {
            cameraEventPending = true;
            MapHost.post(() -> {
                cameraEventPending = false;
                MapHost.call(listeners.get("setOnCameraMoveStartedListener"), "zzb", pendingReason);
                MapHost.call(listeners.get("setOnCameraMoveListener"), "zzb");
                MapHost.call(listeners.get("setOnCameraChangeListener"), "zzb", camera());
                MapHost.call(listeners.get("setOnCameraIdleListener"), "zzb");
            });
        }
    }

    void fit(LatLngBounds b, int w, int h, int pad) {
        double s = worldSize();
        double x0 = wx(b.southwest.longitude, s), spanX = wx(b.northeast.longitude, s) - x0;
        if (spanX < 0) spanX += s;
        double yTop = wy(b.northeast.latitude, s), spanY = wy(b.southwest.latitude, s) - yTop;
        double z = Math.min(log2(Math.max(1, w - 2 * pad) / Math.max(spanX, 1e-9)), log2(Math.max(1, h - 2 * pad) / Math.max(spanY, 1e-9)));
        target = clampTarget(new LatLng(lat(yTop + spanY / 2, s), lng(x0 + spanX / 2, s)));
        zoom = clampZoom((float) z);
        bearing = 0;
        tilt = 0;
    }

    // ---- projection (Web Mercator, 256dp tiles; bearing rotates, tilt is ignored) ----

    double worldSize() { return 256.0 * density(); }

    static double log2(double v) { return Math.log(v) / Math.log(2); }

    static double wx(double lng, double s) { return (lng + 180) / 360 * s; }

    static double wy(double lat, double s) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * s;
    }

    static double lng(double x, double s) { return x / s * 360 - 180; }

    static double lat(double y, double s) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / s)))); }

    /** The projection of the camera and view size of the moment (like the real one, a snapshot). */
    final class Proj {
        final double s = worldSize(), scale = Math.pow(2, zoom), tx = wx(target.longitude, s), ty = wy(target.latitude, s);
        final double cos = Math.cos(Math.toRadians(bearing)), sin = Math.sin(Math.toRadians(bearing));
        final int w = width(), h = height();
        final double cx = (padding[0] + w - padding[2]) / 2.0, cy = (padding[1] + h - padding[3]) / 2.0;

        double[] toScreen(LatLng at) {
            double dx = wx(at.longitude, s) - tx;
            dx -= s * Math.rint(dx / s);
            double sx = dx * scale, sy = (wy(at.latitude, s) - ty) * scale;
            return new double[] {cx + sx * cos + sy * sin, cy - sx * sin + sy * cos};
        }

        LatLng fromScreen(double x, double y) {
            double rx = x - cx, ry = y - cy;
            double sx = rx * cos - ry * sin, sy = rx * sin + ry * cos;
            return new LatLng(lat(Math.max(0, Math.min(s, ty + sy / scale)), s), lng(tx + sx / scale, s));
        }

        VisibleRegion region() {
            LatLng nl = fromScreen(0, h), nr = fromScreen(w, h), fl = fromScreen(0, 0), fr = fromScreen(w, 0);
            LatLngBounds bounds;
            if (bearing == 0) {
                boolean world = w / scale >= s;
                bounds = new LatLngBounds(new LatLng(nl.latitude, world ? -180 : fl.longitude), new LatLng(fl.latitude, world ? 179.999999 : fr.longitude));
            } else {
                bounds = LatLngBounds.builder().include(nl).include(nr).include(fl).include(fr).build();
            }
            return new VisibleRegion(nl, nr, fl, fr, bounds);
        }
    }

    IProjectionDelegate projectionDelegate() {
        Proj pr = new Proj();
        return MapHost.proxy(IProjectionDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "toScreenLocation": {
                    double[] xy = pr.toScreen((LatLng) a[0]);
                    return ObjectWrapper.wrap(new Point((int) Math.round(xy[0]), (int) Math.round(xy[1])));
                }
                case "fromScreenLocation": {
                    Point pt = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    return pr.fromScreen(pt.x, pt.y);
                }
                case "getVisibleRegion": return pr.region();
                default: return null;
            }
        });
    }

    // ---- markers and polylines ----

    void showInfoWindow(MarkerState m) {
        hideInfoWindows();
        Object adapter = listeners.get("setInfoWindowAdapter");
        View v = null;
        if (adapter != null) {
            IObjectWrapper w = (IObjectWrapper) MapHost.call(adapter, "zzb", m.delegate);
            v = w == null ? null : (View) ObjectWrapper.unwrap(w);
            if (v == null) {
                w = (IObjectWrapper) MapHost.call(adapter, "zzc", m.delegate);
                v = w == null ? null : (View) ObjectWrapper.unwrap(w);
            }
        }
        if (v != null || m.title != null) {
            m.infoWindowShown = true;
            infoWindowView = v;
        }
    }

    void hideInfoWindows() {
        for (MarkerState o : markers) {
            if (o.infoWindowShown) {
                o.infoWindowShown = false;
                MapHost.call(listeners.get("setOnInfoWindowCloseListener"), "zzb", o.delegate);
            }
        }
        infoWindowView = null;
    }

    /** A marker on the stand-in map: what the app set on it. */
    public final class MarkerState {
        public final String id = "m" + ids++;
        public LatLng position;
        public String title, snippet;
        public Object tag;
        /** MapHost.Icon of the BitmapDescriptor, or null for the default marker. */
        public MapHost.Icon icon;
        public float zIndex, alpha, rotation, anchorU, anchorV, infoAnchorU, infoAnchorV;
        public boolean visible, draggable, flat, infoWindowShown, removed;
        public final com.google.android.gms.internal.maps.zzx delegate =
                MapHost.proxy(com.google.android.gms.internal.maps.zzx.class, (p, m, a) -> on(p, m.getName(), a));

        MarkerState(MarkerOptions o) {
            position = o.getPosition();
            title = o.getTitle();
            snippet = o.getSnippet();
            icon = icon(o.getIcon());
            zIndex = o.getZIndex(); alpha = o.getAlpha(); rotation = o.getRotation();
            anchorU = o.getAnchorU(); anchorV = o.getAnchorV();
            infoAnchorU = o.getInfoWindowAnchorU(); infoAnchorV = o.getInfoWindowAnchorV();
            visible = o.isVisible(); draggable = o.isDraggable(); flat = o.isFlat();
            markers.add(this);
        }

        /** A real Marker on this state, as the app's listeners see it. */
        public Marker marker() { return new Marker(delegate); }

        private Object on(Object self, String name, Object[] a) {
            switch (name) {
                case "zzd": return alpha;
                case "zze": return rotation;
                case "zzf": return zIndex;
                case "zzg": return System.identityHashCode(this);
                case "zzh": return ObjectWrapper.wrap(tag);
                case "zzi": return position;
                case "zzj": return id;
                case "zzk": return snippet;
                case "zzl": return title;
                case "zzm": if (infoWindowShown) { infoWindowShown = false; infoWindowView = null; } return null;
                case "zzn": removed = true; infoWindowShown = false; markers.remove(this); return null;
                case "zzo": alpha = (Float) a[0]; return null;
                case "zzp": anchorU = (Float) a[0]; anchorV = (Float) a[1]; return null;
                case "zzq": draggable = (Boolean) a[0]; return null;
                case "zzr": flat = (Boolean) a[0]; return null;
                case "zzs": icon = a[0] == null ? null : (MapHost.Icon) ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "zzt": infoAnchorU = (Float) a[0]; infoAnchorV = (Float) a[1]; return null;
                case "zzu": position = (LatLng) a[0]; return null;
                case "zzv": rotation = (Float) a[0]; return null;
                case "zzw": snippet = (String) a[0]; return null;
                case "zzx": tag = a[0] == null ? null : ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "zzy": title = (String) a[0]; return null;
                case "zzz": visible = (Boolean) a[0]; if (!visible) infoWindowShown = false; return null;
                case "zzA": zIndex = (Float) a[0]; return null;
                case "zzB": if (!removed) showInfoWindow(this); return null;
                case "zzC": return a[0] == self;
                case "zzD": return draggable;
                case "zzE": return flat;
                case "zzF": return infoWindowShown;
                case "zzG": return visible;
                default: return null;
            }
        }

        @Override public String toString() { return "Marker[" + id + " " + title + " @" + position + "]"; }
    }

    static MapHost.Icon icon(BitmapDescriptor d) { return d == null ? null : (MapHost.Icon) ObjectWrapper.unwrap(d.zza()); }

    /** A polyline on the stand-in map: what the app set on it. */
    public final class PolylineState {
        public final String id = "pl" + ids++;
        public List<LatLng> points;
        public int color, jointType;
        public float width, zIndex;
        public List<PatternItem> pattern;
        public Cap startCap, endCap;
        public Object tag;
        public boolean visible, geodesic, clickable, removed;
        public final com.google.android.gms.internal.maps.zzad delegate =
                MapHost.proxy(com.google.android.gms.internal.maps.zzad.class, (p, m, a) -> on(p, m.getName(), a));

        @SuppressWarnings("unchecked")
        PolylineState(PolylineOptions o) {
            points = new ArrayList<>(o.getPoints());
            color = o.getColor(); jointType = o.getJointType();
            width = o.getWidth(); zIndex = o.getZIndex();
            pattern = o.getPattern();
            startCap = o.getStartCap(); endCap = o.getEndCap();
            visible = o.isVisible(); geodesic = o.isGeodesic(); clickable = o.isClickable();
            polylines.add(this);
        }

        public Polyline polyline() { return new Polyline(delegate); }

        @SuppressWarnings("unchecked")
        private Object on(Object self, String name, Object[] a) {
            switch (name) {
                case "zzd": return width;
                case "zze": return zIndex;
                case "zzf": return color;
                case "zzg": return jointType;
                case "zzh": return System.identityHashCode(this);
                case "zzi": return ObjectWrapper.wrap(tag);
                case "zzj": return endCap;
                case "zzk": return startCap;
                case "zzl": return id;
                case "zzm": return pattern;
                case "zzn": return new ArrayList<>(points);
                case "zzo": removed = true; polylines.remove(this); return null;
                case "zzp": clickable = (Boolean) a[0]; return null;
                case "zzq": color = (Integer) a[0]; return null;
                case "zzr": endCap = (Cap) a[0]; return null;
                case "zzs": geodesic = (Boolean) a[0]; return null;
                case "zzt": jointType = (Integer) a[0]; return null;
                case "zzu": pattern = (List<PatternItem>) a[0]; return null;
                case "zzv": points = new ArrayList<>((List<LatLng>) a[0]); return null;
                case "zzw": startCap = (Cap) a[0]; return null;
                case "zzx": tag = a[0] == null ? null : ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "zzy": visible = (Boolean) a[0]; return null;
                case "zzz": width = (Float) a[0]; return null;
                case "zzA": zIndex = (Float) a[0]; return null;
                case "zzB": return a[0] == self;
                case "zzC": return clickable;
                case "zzD": return geodesic;
                case "zzE": return visible;
                default: return null;
            }
        }

        @Override public String toString() { return "Polyline[" + id + " " + points.size() + " points]"; }
    }
}
