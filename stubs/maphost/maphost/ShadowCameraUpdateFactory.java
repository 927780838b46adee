// Stand-in for the Google Play services map renderer, for local runs and tests: it draws nothing.
// ShadowCameraUpdateFactory: CameraUpdateFactory's delegate getter answers the stand-in's, so the
// factory works before any MapView or MapsInitializer call (the real one throws "not initialized").
package maphost;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
public class ShadowCameraUpdateFactory {
    @Implementation
    protected static ICameraUpdateFactoryDelegate zzb() { return MapHost.CAMERA_UPDATES; }
}
