// Stand-in for the Google Play services map renderer, for local runs and tests: it draws nothing.
// ShadowMapsInitializer: MapsInitializer.initialize sets the stand-in's factory delegates and
// answers ConnectionResult.SUCCESS (0), renderer LATEST, instead of looking for Play services.
package maphost;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MapsInitializer.class, isInAndroidSdk = false)
public class ShadowMapsInitializer {
    @Implementation
    protected static int initialize(Context context) {
        return initialize(context, null, null);
    }

    @Implementation
    protected static int initialize(Context context, MapsInitializer.Renderer preferred, OnMapsSdkInitializedCallback callback) {
        if (context == null) throw new NullPointerException("Context is null");
        MapHost.install();
        if (callback != null) callback.onMapsSdkInitialized(MapsInitializer.Renderer.LATEST);
        return 0;
    }
}
