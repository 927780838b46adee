// Stand-in for the Google Play services map renderer, for local runs and tests: it draws nothing.
// ShadowBitmapDescriptorFactory: BitmapDescriptorFactory's delegate getter answers the stand-in's,
// so icons can be made before any MapView or MapsInitializer call.
package maphost;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
public class ShadowBitmapDescriptorFactory {
    @Implementation
    protected static com.google.android.gms.internal.maps.zzi zzb() { return MapHost.ICONS; }
}
