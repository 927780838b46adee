package unnamed;

import android.webkit.WebView;

import java.util.Collection;
import java.util.Collections;

public final class VolumeUpdateTask implements Runnable {
    public final float volume;
    public final VolumeHolder holder;

    public VolumeUpdateTask(VolumeHolder volumeHolder, float f10) {
        this.volume = f10;
        this.holder = volumeHolder;
    }

    @Override
    public final void run() {
        // Store the new volume in the current settings
        VolumeSettings state = ((VolumeState) this.holder.target).settings;

        final float newVolume = (state.level = this.volume);

        // Get the registry (initialize if needed)
        if (state.registry == null) {
            state.registry = ListRegistry.instance;
        }

        // Read all registered observers (WebView wrappers)
        Collection<BridgeRegistration> registrations = Collections.unmodifiableCollection(
                state.registry.observers
        );

        for (BridgeRegistration registration : registrations) {
            // Resolve WebView and player name from wrapper
            WebViewWrapper wrapper = registration.wrapper;
            WebBridge bridge = WebBridge.INSTANCE;
            WebView webView = wrapper.getWebView();
            String playerName = wrapper.name;

            // Push the volume change to each WebView
            bridge.evaluate(webView, "setDeviceVolume", new Object[] {
                    newVolume,
                    playerName
            });
        }
    }
}
