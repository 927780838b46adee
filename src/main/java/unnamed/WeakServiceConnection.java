/*
 * Tabs service connection that refers to its holder only through a weak reference, so the
 * connection by itself does not keep the holder from being garbage collected. When the client is
 * ready, it is stored on the holder and warmed up, and the holder's callback is notified. On
 * disconnect the holder's client and session are cleared. Once the holder has been collected, both
 * events do nothing.
 */
package unnamed;

import android.content.ComponentName;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

/**
 * Service connection that holds a weak reference.
 */
public final class WeakServiceConnection extends TabsServiceConnection {
    public final WeakReference ownerRef;

    public WeakServiceConnection(TabsClientHolder owner) {
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public final void onClientReady(TabsClient client) {
        TabsClientHolder owner = (TabsClientHolder) ownerRef.get();
        if (owner != null) {
            owner.client = client;

            try {
                ((TabsService) client.service).warmup();
            } catch (RemoteException e) {
            }
            TabsReadyCallback callback = owner.callback;
            if (callback != null) {
                callback.onTabsReady();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        TabsClientHolder owner = (TabsClientHolder) ownerRef.get();
        if (owner != null) {
            owner.client = null;
            owner.session = null;
        }

    }
}
