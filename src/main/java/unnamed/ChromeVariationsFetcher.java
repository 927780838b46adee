/*
 * Reads a variations header from the WebView when the feature is supported and stores the raw
 * header. It then Base64-decodes the header and parses the bytes into a seed message, plus a lite
 * seed message when a flag allows. When the refresh flags are on, it schedules a TaskRunnable on
 * the executor after a flag-given number of minutes. Decode and parse failures are reported rather
 * than thrown.
 */
package unnamed;

import android.util.Base64;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.zzt;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChromeVariationsFetcher {
    public final AtomicBoolean fetched = new AtomicBoolean(false);
    public final ScheduledExecutorService executor;

    public VariationsSeedMessage variationsSeed;

    public VariationsSeedLiteMessage variationsSeedLite;

    public String variationsHeader;

    public ChromeVariationsFetcher(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public final void fetchVariations() {
        try {
            String header = null;
            if (false) {
                throw (ProtocolBaseException) null;
            } else {
                if (FeatureSupport.isSupported("GET_VARIATIONS_HEADER")) {
                    header = WebViewVariations.getHeader();
                }
            }
            // A missing or empty header returns early and leaves all three fields as they were, so
            // values from an earlier call remain.
            if (header == null || header.isEmpty()) {
                return;
            }
            // The header is stored before decoding, so it is kept even if decoding or parsing then
            // throws.
            this.variationsHeader = header;
            byte[] seedBytes = Base64.decode(header, 10);
            this.variationsSeed = VariationsSeedMessage.parseFrom(seedBytes, ProtoExtensions.empty());
            ConfigFlag liteFlag = AdFlags.PARSE_VARIATIONS_LITE;
            if (((Boolean) zzba.zzc().get(liteFlag)).booleanValue()) {
                this.variationsSeedLite = VariationsSeedLiteMessage.parseFrom(seedBytes, ProtoExtensions.empty());
            }
            ConfigFlag refreshFlag = AdFlags.VARIATIONS_REFRESH_ENABLED;
            if (((Boolean) zzba.zzc().get(refreshFlag)).booleanValue()) {
                ConfigFlag scheduleFlag = AdFlags.VARIATIONS_REFRESH_SCHEDULED;
                // Scheduling needs both refresh flags on; with the first on and the second off,
                // nothing is scheduled.
                if (!((Boolean) zzba.zzc().get(scheduleFlag)).booleanValue()) {
                    return;
                }
                this.executor.schedule(new TaskRunnable(23, this), ((Integer) zzba.zzc().get(AdFlags.VARIATIONS_REFRESH_DELAY_MINUTES)).intValue(), TimeUnit.MINUTES);
            }
        } catch (IllegalArgumentException | ProtocolBaseException e) {
            // A failure after variationsSeed is set leaves the lite seed and the schedule
            // untouched, and the method returns normally.
            zzt.zzh().reportException("ChromeVariations", e);
        }
    }
}
