/*
 * Immutable snapshot of an ad request, filled from an AdRequestConfigBuilder in one constructor.
 * Most fields are copied as they are, but a few are derived: the request object is rebuilt with
 * one flag that can be forced on, the listener and native options fall back in a fixed order, and
 * the request id either gets its own counter or shares the builder's.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.ads.internal.client.zzcl;
import com.google.android.gms.ads.internal.client.zzcp;
import com.google.android.gms.ads.internal.client.zzfw;
import com.google.android.gms.ads.internal.client.zzm;
import com.google.android.gms.ads.internal.client.zzr;
import com.google.android.gms.ads.internal.client.zzx;
import com.google.android.gms.ads.internal.util.zzs;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public final class AdRequestConfig
{
    public final zzr adSize;
    public final String adUnitId;
    /**
     * May be null, when neither the builder nor its native options carry a listener.
     */
    public final zzfw adListener;
    public final zzm adRequest;
    public final zzx adViewOptions;
    public final zzcp adLoader;
    public final AdManagerAdViewOptions adManagerOptions;
    public final PublisherAdViewOptions publisherOptions;
    /**
     * Null whenever customTemplates is null, even if the builder had native options.
     */
    public final NativeOptionsHolder nativeAdOptions;
    public final VideoConfig videoConfig;
    public final zzcl correlator;
    public final TargetingInfo targeting;
    public final LocationInfo locationInfo;
    public final JSONArray signals;
    public final Bundle extras;
    public final Bundle mediationExtras;
    public final int requestFlags;
    public final ArrayList customTemplates;
    public final ArrayList templateIds;
    public final boolean isDebug;
    public final boolean isNonPersonalized;
    public final boolean isFamilyDesigned;
    public final boolean isManualImpressions;
    /**
     * May be the builder's own AtomicLong rather than a new one.
     */
    public final AtomicLong requestId;
    
    public AdRequestConfig(final AdRequestConfigBuilder builder) {
        this.adSize = builder.adSize;
        this.adUnitId = builder.adUnitId;
        this.adLoader = builder.adLoader;
        this.extras = builder.request.zzC;
        // The request is rebuilt field by field from the builder's. The eighth argument is zzh OR
        // flagOverride, so a true override turns it on even when the request has it off. zzw goes
        // through zzs.zza instead of being passed as it is.
        this.adRequest = new zzm(builder.request.zza, builder.request.zzb, builder.request.zzc, builder.request.zzd, builder.request.zze, builder.request.zzf, builder.request.zzg, builder.request.zzh || builder.flagOverride, builder.request.zzi, builder.request.zzj, builder.request.zzk, builder.request.zzl, builder.request.zzm, builder.request.zzn, builder.request.zzo, builder.request.zzp, builder.request.zzq, builder.request.zzr, builder.request.zzs, builder.request.zzt, builder.request.zzu, builder.request.zzv, zzs.zza(builder.request.zzw), builder.request.zzx, builder.request.zzy, builder.request.zzz, builder.request.zzA, builder.request.zzB);
        zzfw adListener;
        // The builder's own listener wins. Next comes the listener in the builder's native
        // options, then null. This fallback reads builder.nativeAdOptions even when
        // customTemplates is null, so the listener can come from options that are not kept below.
        if (builder.adListener != null) {
            adListener = builder.adListener;
        }
        else if (builder.nativeAdOptions != null) {
            adListener = builder.nativeAdOptions.adListener;
        }
        else {
            adListener = null;
        }
        this.adListener = adListener;
        this.customTemplates = builder.customTemplates;
        this.templateIds = builder.templateIds;
        NativeOptionsHolder nativeAdOptions;
        // Native options are kept only when customTemplates is non-null. A non-null template list
        // with no builder options gets a default-built NativeAdOptions, so nativeAdOptions is
        // never null in that case.
        if (this.customTemplates != null) {
            if (builder.nativeAdOptions == null) {
                nativeAdOptions = new NativeOptionsHolder(new NativeAdOptions.Builder().build());
            }
            else {
                nativeAdOptions = builder.nativeAdOptions;
            }
        }
        else {
            nativeAdOptions = null;
        }
        this.nativeAdOptions = nativeAdOptions;
        this.adViewOptions = builder.adViewOptions;
        this.requestFlags = builder.requestFlags;
        this.adManagerOptions = builder.adManagerOptions;
        this.publisherOptions = builder.publisherOptions;
        this.correlator = builder.correlator;
        this.videoConfig = builder.videoConfig;
        this.targeting = new TargetingInfo(builder.targeting);
        this.isDebug = builder.isDebug;
        this.isNonPersonalized = builder.isNonPersonalized;
        this.locationInfo = builder.locationInfo;
        this.isFamilyDesigned = builder.isFamilyDesigned;
        this.mediationExtras = builder.mediationExtras;
        AtomicLong requestId;
        // A nonzero zzA, for example 42, gets a fresh AtomicLong(42) owned by this config. A zero
        // means the builder's AtomicLong instance is shared, so any update made through the
        // builder or this config shows up in both.
        if (this.adRequest.zzA != 0L) {
            requestId = new AtomicLong(this.adRequest.zzA);
        }
        else {
            requestId = builder.requestId;
        }
        this.requestId = requestId;
        this.isManualImpressions = builder.isManualImpressions;
        this.signals = builder.signals;
    }
}
