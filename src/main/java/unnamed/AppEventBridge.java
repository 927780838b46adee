/*
 * Adapts a zzck callback to an AppEventListener: each zzb(name, data) call is passed unchanged to
 * the listener given at construction.
 */
package unnamed;

import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.internal.client.zzck;

public final class AppEventBridge extends zzck
{
    public final AppEventListener appEventListener;

    public AppEventBridge(AppEventListener appEventListener)
    {
        this.appEventListener = appEventListener;
    }

    @Override
    public final void zzb(String name, String data)
    {
        this.appEventListener.onAppEvent(name, data);
    }
}
