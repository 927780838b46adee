/*
 * Builds an AdWebView. AdFlags is initialized with the context, then a WebViewBuilder receives
 * every argument. create() then runs with disk reads and writes permitted on the current thread.
 * Any Throwable from building or creating is wrapped in WebViewInitException.
 */
package unnamed;

import android.content.Context;
import android.os.StrictMode;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.zza;

public final class WebViewFactory {
    public static final AdWebView createWebView(Context context, WebViewLayout layout, String initialUrl, boolean transparent, boolean accelerated, SignalCollector signalCollector, EventTicker eventTicker, VersionInfoParcel versionInfoParcel, MetricsReporter metricsReporter, zza adManager, MeasurementHost measurementHost, AdConfiguration adConfiguration, AdResponseInfo adResponseInfo, AdEventEmitter adEventEmitter, AdPayload adPayload, BackgroundTaskRunner taskRunner) throws WebViewInitException {
        // This call sits outside the try, so an exception here reaches the caller unwrapped.
        AdFlags.initialize(context);
        try {
            // The builder takes adPayload and taskRunner before adEventEmitter, which differs from
            // this method's parameter order.
            WebViewBuilder builder = new WebViewBuilder(context, layout, initialUrl, transparent, accelerated, signalCollector, eventTicker, versionInfoParcel, metricsReporter, adManager, measurementHost, adConfiguration, adResponseInfo, adPayload, taskRunner, adEventEmitter);
            // The current policy is captured first so the finally block can put back exactly this
            // one.
            StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
            try {
                // Disk access is allowed while the WebView is being created, then the old policy is restored.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitDiskReads().permitDiskWrites().build());
                // The finally block runs before the result is returned or an exception leaves, so
                // the thread keeps its original policy in both cases.
                return (AdWebView) builder.create();
            } finally {
                StrictMode.setThreadPolicy(threadPolicy);
            }
        } catch (Throwable e) {
            throw new WebViewInitException("Webview initialization failed.", e);
        }
    }
}
