// Stand-in for the Google Play services map renderer, for local runs and tests: it draws nothing.
// ShadowMapView: Robolectric shadow of com.google.android.gms.maps.MapView (registered in
// src/test/resources/robolectric.properties). The lifecycle calls only record the state;
// getMapAsync posts onMapReady(new GoogleMap(delegate)) on the main looper, with the delegate a
// FakeMap (one per MapView). The real constructor still runs (FrameLayout, options from XML).
package maphost;

import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowViewGroup {
    private static final String SAVED_CAMERA = "maphost.camera";

    @RealObject private MapView mapView;
    private FakeMap map;
    private String state = "new";

    /** The stand-in map behind this MapView (made on first use). */
    public FakeMap map() {
        if (map == null) {
            MapHost.install();
            map = new FakeMap(mapView, options());
        }
        return map;
    }

    /** new, created, started, resumed, paused, stopped or destroyed. */
    public String state() { return state; }

    /** The FakeMap of a MapView (through its shadow). */
    public static FakeMap mapOf(MapView view) {
        return ((ShadowMapView) org.robolectric.shadow.api.Shadow.extract(view)).map();
    }

    // the GoogleMapOptions the real constructor took (from XML attributes or code), if any
    private GoogleMapOptions options() {
        try {
            for (Field f : MapView.class.getDeclaredFields()) {
                f.setAccessible(true);
                Object helper = f.get(mapView);
                if (helper == null || helper.getClass().getName().startsWith("android.")) continue;
                for (Field g : helper.getClass().getDeclaredFields()) {
                    if (g.getType() == GoogleMapOptions.class) {
                        g.setAccessible(true);
                        return (GoogleMapOptions) g.get(helper);
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no options: defaults
        }
        return null;
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("getMapAsync() must be called on the main thread");
        if (callback == null) throw new NullPointerException("callback must not be null.");
        FakeMap m = map();
        MapHost.post(() -> {
            callback.onMapReady(m.googleMap());
            m.loadedSoon();
        });
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        FakeMap m = map();
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(CameraPosition.class.getClassLoader());
            CameraPosition saved = savedInstanceState.getParcelable(SAVED_CAMERA);
            if (saved != null) m.setCamera(saved);
        }
        state = "created";
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
        if (map != null) outState.putParcelable(SAVED_CAMERA, map.camera());
    }

    @Implementation protected void onStart() { state = "started"; }

    @Implementation protected void onResume() { state = "resumed"; }

    @Implementation protected void onPause() { state = "paused"; }

    @Implementation protected void onStop() { state = "stopped"; }

    @Implementation protected void onDestroy() { state = "destroyed"; }

    @Implementation protected void onLowMemory() {}

    @Implementation protected void onEnterAmbient(Bundle ambientDetails) {}

    @Implementation protected void onExitAmbient() {}
}
