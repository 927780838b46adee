/*
 * Shows banner, app-open and rewarded ads through the Mobile Ads SDK, with every request gated on
 * consent from the User Messaging Platform. getConsentInformation starts a consent update and
 * keeps the first ConsentInformation in a static field. canRequestAds on that field then gates SDK
 * start-up, banner creation and loading, and full-screen ad loads. initializeMobileAdsSdk calls
 * MobileAds.initialize at most once per process through an atomic flag. addBanner sizes the
 * container, creates an AdView and hands it to loadBanner, and removeBanner tears it down and
 * hides the container. Cached full-screen ads, their load time and their loading flags are static,
 * so all instances share them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdsManager extends AdsProvider {
    /**
     * Consent state shared by all instances; getConsentInformation fills it only while it is null,
     * and a null value makes canRequestAds answer false everywhere.
     */
    public static ConsentInformation consentInformation;
    public static InitializationStatus initStatus;
    public static final List<String> testDeviceIds;
    /**
     * Set by initializeMobileAdsSdk when it claims SDK start-up; nothing in this class sets it
     * back to false.
     */
    public static final AtomicBoolean mobileAdsInitialized;
    public static RewardedAd rewardedAd;
    /**
     * Load time of the cached app-open ad; initOpenAds treats 0 as no valid ad and loads again.
     */
    public static long appOpenAdsCreateTime;
    public static AppOpenAd appOpenAd;
    /**
     * Set just before a load starts so that a second call skips instead of loading twice; cleared
     * here only when the load call throws.
     */
    public static boolean rewardedAdsLoading;
    public static boolean appOpenAdsLoading;
    /**
     * When set, the next getConsentInformation resets stored consent once and clears the flag.
     */
    public static boolean resetConsentRequested;
    /**
     * Any non-zero value makes initOpenAds skip loading.
     */
    public long openAdsShowTime;
    /**
     * Both callbacks are the same class, told apart by the second constructor argument.
     */
    public final FullScreenAdCallback openAdsCallback;
    public final FullScreenAdCallback rewardedAdsCallback;
    public AdView bannerView;
    /**
     * Size computed by the last loadBanner; removeBanner sets it back to null.
     */
    public AdSize bannerAdSize;

    static {
        testDeviceIds = Arrays.asList(
                "4954AF2B92F9DFCDA1154711999C5798",
                "0030FCA4464CF06C78BFC34536CEDA71",
                "A1F2C70A7810DA75566ACA748ADBCBBE",
                "4DFAF37D08C4BC7B4E222AEA3517E1DC"
        );
        mobileAdsInitialized = new AtomicBoolean(false);
        appOpenAdsCreateTime = 0L;
        rewardedAdsLoading = false;
        appOpenAdsLoading = false;
        resetConsentRequested = false;
    }

    /**
     * Starts with the banner and app-open ads enabled, all counters at zero, no banner index (-1)
     * and both state strings at "no init".
     */
    public AdsManager() {
        this.adsInitialized = false;
        this.bannerShowCount = 0;
        this.bannerErrorCount = 0;
        this.bannerEnabled = true;
        this.bannerIndex = -1;
        this.openAdsShowCount = 0;
        this.rewardedShowCount = 0;
        this.clickCount = 0;
        this.bannerState = "no init";
        this.rewardedState = "no init";
        this.openAdsEnabled = true;
        this.openAdsCallback = new FullScreenAdCallback(this, 0);
        this.openAdsShowTime = 0L;
        this.rewardedAdsCallback = new FullScreenAdCallback(this, 1);
    }

    /**
     * Does nothing unless a container exists, no banner is attached yet (so repeated calls do not
     * stack views), the unit id is set, ads are allowed and consent permits requests. A null
     * adaptive size leaves the container untouched. Any failure is logged rather than thrown.
     */
    @Override
    public final void addBanner(BsvActivity bsvActivity) {
        ViewGroup viewGroup;
        if (this.bannerContainer != null && bsvActivity != null && this.bannerView == null && !TextUtils.isEmpty(bannerAdUnitId) && AdsProvider.isAdsAllowed() && canRequestAds(consentInformation)) {
            try {
                AdSize availableBannerAdSize = getAdSize(bsvActivity);
                if (availableBannerAdSize != null) {
                    this.bannerContainer.removeAllViews();
                    this.bannerContainer.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = this.bannerContainer.getLayoutParams();
                    if (layoutParams != null) {
                        // The container height is fixed to the ad height in pixels so that layout
                        // reserves the space before the ad arrives.
                        layoutParams.height = availableBannerAdSize.getHeightInPixels(bsvActivity);
                        this.bannerContainer.setLayoutParams(layoutParams);
                    }
                    this.bannerView = new AdView(this.bannerContainer.getContext());
                    this.bannerView.setAdUnitId(bannerAdUnitId);
                    // Colors are applied only while the shared ads state is 2 and this provider is
                    // active; a failure here is logged and the banner is still added.
                    if (this.bannerContainer != null && AdsProvider.adsState == 2 && isActive() && (viewGroup = this.bannerContainer) != null) {
                        try {
                            int coreBkBlue = viewGroup.getResources().getColor(R.color.coreBkBlue);
                            AdView adView = this.bannerView;
                            if (adView != null) {
                                adView.setBackgroundColor(coreBkBlue);
                            }

                            this.bannerContainer.setBackgroundColor(coreBkBlue);
                            this.onBannerColorsChanged();
                        } catch (Throwable e) {
                            this.logError("refreshColors", e);
                        }
                    }

                    this.bannerView.setPadding(0, 0, 0, 0);
                    // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
                    this.bannerContainer.addView(this.bannerView, -2, -1);
                    // loadBanner computes the size again and stores it in bannerAdSize before
                    // requesting.
                    this.loadBanner(bsvActivity, this.bannerView);
                    String removeAdsText = removeAdsListener != null ? " with remove ads" : " without remove ads";
                    this.log("addBanner OK adUnitId=" + bannerAdUnitId + removeAdsText + " for activity=" + bsvActivity.toString(), true);
                }
            } catch (Throwable e) {
                this.logError("addBanner", e);
            }

        }
    }

    /**
     * Returns true when a load has started, and also when the unit id is empty, in which case
     * nothing is loaded. Returns false when the call is skipped or the load throws.
     */
    @Override
    public final boolean initOpenAds(BsvActivity bsvActivity) {
        boolean started = false;
        // Loads only when no load is running and the cached ad is missing, has no load time, or is
        // at least 3 hours old. For example, 3 * 3600000 = 10,800,000 ms, so an ad loaded at time
        // T is replaced once the clock reaches T + 10,800,000.
        if (!appOpenAdsLoading && (appOpenAd == null || appOpenAdsCreateTime == 0L || appOpenAdsCreateTime + 3 * 3600000L <= System.currentTimeMillis())) {
            if (bsvActivity == null || this.openAdsShowTime != 0L || !PreferenceStore.getInstance(null).isAdsTimeExpired() || !this.isActive() || !canRequestAds(consentInformation) || !AdsProvider.isAdsAllowed()) {
                this.logOpenAds("skipped", true);
                return false;
            }

            try {
                String adUnitId = TideApplication.instance.openAdsUnitId;
                if (TextUtils.isEmpty(adUnitId)) {
                    this.logOpenAds("empty adsUnit", true);
                    return true;
                }

                // The flag is raised before load so that an overlapping call is skipped; the catch
                // below lowers it again so that a failed start does not block later loads.
                appOpenAdsLoading = true;
                this.logOpenAds("initOpenAds started ", true);
                AppOpenAd.load(bsvActivity, adUnitId, (new AdRequest.Builder()).build(), new OpenAdLoader(this));
                started = true;
            } catch (Throwable e) {
                appOpenAdsLoading = false;
                this.logOpenAds("initOpenAds " + e, false);
                started = false;
            }
        } else {
            this.logOpenAds("skipped", true);
        }

        return started;
    }

    /**
     * Loads only when no rewarded ad is cached or loading, the "AdsRewardedEnabled" preference
     * (default 1) is non-zero, ads are allowed and consent permits. Returns true when the load
     * started or the unit id is empty.
     */
    @Override
    public final boolean initRewardedAds(BsvActivity bsvActivity) {
        if (!rewardedAdsLoading && rewardedAd == null && bsvActivity != null && AdsProvider.isAdsAllowed() && PreferenceStore.getInstance(null).getInt("AdsRewardedEnabled", 1) != 0 && this.isActive() && canRequestAds(consentInformation)) {
            try {
                String adUnitId = this.rewardedAdUnitId;
                if (TextUtils.isEmpty(adUnitId)) {
                    this.logRewarded("empty adsUnit", true);
                    return true;
                }

                // Raised before load, and lowered again in the catch if the call throws.
                rewardedAdsLoading = true;
                this.logRewarded("initRewardedAds started ", true);
                RewardedAd.load(bsvActivity, adUnitId, (new AdRequest.Builder()).build(), new RewardedAdLoader(this));
                return true;
            } catch (Throwable e) {
                rewardedAdsLoading = false;
                this.logRewarded("initRewardedAds " + e, false);
                return false;
            }
        }

        this.logOpenAds("initRewardedAds skipped", true);
        return false;
    }

    /**
     * Always hides the container and calls onBannerRemoved, even with no banner attached. Returns
     * false only if something outside destroy throws.
     */
    @Override
    public final boolean removeBanner() {
        try {
            BaseAdView adView = this.bannerView;
            if (adView != null) {
                // The fields are cleared before destroy, so that even if destroy throws the
                // manager has no banner and addBanner can build a new one.
                this.bannerView = null;
                this.bannerAdSize = null;

                try {
                    adView.destroy();
                    this.log("removeBanner destroy OK", true);
                } catch (Throwable e) {
                    this.logError("removeBanner destroy", e);
                }
            }

            // Children are removed only when a banner existed.
            if (this.bannerContainer != null && adView != null) {
                this.bannerContainer.removeAllViews();
            }

            if (this.bannerContainer != null) {
                this.bannerContainer.setVisibility(View.GONE);
            }

            this.onBannerRemoved();
            return true;
        } catch (Throwable e) {
            this.logError("removeBanner", e);
            return false;
        }
    }

    /**
     * Adds consent status, SDK start-up and ad timing details to the superclass description.
     */
    @Override
    public final String toString() {
        ConsentInformation state = consentInformation;
        return super.toString() + " InitializationStatus=" + (initStatus == null ? "null" : initStatus.toString()) + " ConsentStatus=" + consentStatusName(state) + " canRequestAds=" + (state == null ? "null" : (state.canRequestAds() ? "yes" : "no")) + " appOpenAdsCreateTime=" + TraceLog.formatTime(appOpenAdsCreateTime) + " openAdsShowTime=" + TraceLog.formatTime(this.openAdsShowTime) + " isMobileAdsInitializeCalled=" + mobileAdsInitialized.get() + " AdSize=" + (bannerAdSize != null ? bannerAdSize.toString() : "null");
    }

    /**
     * The reason is cut to 15000 characters for the trace; the callback receives both this manager
     * and the activity.
     */
    public final void showPrivacyOptionsForm(BsvActivity activity, String reason) {
        TraceLog.logTrace(TraceLog.formatWithHash("GalrarelAds", this), "will showPrivacyOptionsForm " + TraceLog.truncate(15000, reason));
        PrivacyFormCallback callback = new PrivacyFormCallback(this, activity);
        UserMessagingPlatform.showPrivacyOptionsForm(activity, callback);
    }


    /**
     * Returns the ConsentRequest at once; it is completed later through the update and failure
     * callbacks, or failed at once when the activity or the consent information is null.
     */
    public final ConsentRequest getConsentInformation(BsvActivity bsvActivity) {
        ConsentRequest request = new ConsentRequest(TraceLog.formatWithHash("GalrarelAds", this) + " getConsentInformation");
        if (bsvActivity == null) {
            request.fail("can not activate without activity");
            return request;
        } else {
            List<String> deviceIds = testDeviceIds;
            if (deviceIds != null) {
                deviceIds.isEmpty();
            }

            ConsentInformation state = UserMessagingPlatform.getConsentInformation(bsvActivity);
            // The flag is cleared before reset so that the reset happens only once, and the
            // information is fetched again after the reset.
            if (resetConsentRequested && state != null) {
                resetConsentRequested = false;
                state.reset();
                this.log("getConsentInformation resetConsentInformation", true);
                state = UserMessagingPlatform.getConsentInformation(bsvActivity);
            }

            if (state == null) {
                request.fail("consentInformation is null");
                return request;
            } else {
                // Only the first information seen is stored; later calls update their local
                // instance but leave the static field as it is.
                if (consentInformation == null) {
                    consentInformation = state;
                }

                ConsentRequestParameters updateCallback = new ConsentRequestParameters.Builder().build();
                TraceLog.logTrace(TraceLog.formatWithHash("GalrarelAds", this), "getConsentInformation will requestConsentInfoUpdate");
                ConsentUpdateCallback onUpdated = new ConsentUpdateCallback(this, state, request);
                ConsentFailureCallback onFailed = new ConsentFailureCallback(request);
                state.requestConsentInfoUpdate(bsvActivity, updateCallback, onUpdated, onFailed);

                return request;
            }
        }
    }

    /**
     * Consent is checked before the flag is claimed, so a call made without consent leaves the
     * flag false and a later call can still start the SDK. getAndSet lets only one of two callers
     * that both passed the first check go on. If initialize throws, the shared ads state becomes 3
     * and the flag stays true, so later calls skip.
     */
    public final void initializeMobileAdsSdk(Context context, String adsTrace) {
        if (mobileAdsInitialized.get()) {
            this.log("initializeMobileAdsSdk skipped. already inited. " + TraceLog.truncate(15000, adsTrace), true);
        } else if (!canRequestAds(consentInformation)) {
            this.log("initializeMobileAdsSdk skipped. !isConsent " + TraceLog.truncate(15000, adsTrace), true);
        } else if (mobileAdsInitialized.getAndSet(true)) {
            this.log("initializeMobileAdsSdk skipped. !consent. but already inited. " + TraceLog.truncate(15000, adsTrace), true);
        } else {
            try {
                this.log("initializeMobileAdsSdk MobileAds started " + TraceLog.truncate(15000, adsTrace), true);
                MobileAds.initialize(TideApplication.getAppContext(context), new MobileAdsInitListener(this, adsTrace));
            } catch (Throwable e) {
                AdsProvider.adsState = 3;
                this.logError(" initializeMobileAdsSdk " + TraceLog.truncate(15000, adsTrace), e);
            }
        }

    }

    /**
     * Null information prints as "null".
     */
    public static String consentStatusName(ConsentInformation state) {
        if (state == null) {
            return "null";
        } else {
            // Before an info update the status is 0, UNKNOWN. Unlisted values print with the
            // "Status=" prefix.
            int status = state.getConsentStatus();

            switch (status) {
                case 0:
                    return "UNKNOWN";
                case 1:
                    return "NOT_REQUIRED";
                case 2:
                    return "REQUIRED";
                case 3:
                    return "OBTAINED";
                default:
                    return "Status=" + status;
            }
        }
    }

    /**
     * Missing consent information counts as not allowed.
     */
    public static boolean canRequestAds(ConsentInformation consentInformationFn) {
        if (consentInformationFn == null) {
            return false;
        } else {
            return consentInformationFn.canRequestAds();
        }
    }

    /**
     * Converts the screen width to whole density-independent pixels and asks for an anchored
     * adaptive banner of that width. For example, 1080 px at density 2.75 gives 392.7, cut to 392.
     * Returns null for a missing or inactive activity, non-positive metrics, an unmeasured width,
     * no consent, or an SDK error.
     */
    public final AdSize getAdSize(Activity activity) {
        float screenWidth = 0;
        if (activity != null && isActive()) {
            try {
                Display display = activity.getWindowManager().getDefaultDisplay();
                if (display != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    float widthPixels = (float) metrics.widthPixels;
                    float density = metrics.density;
                    if (density <= 0.0F || widthPixels <= 0.0F) {
                        return null;
                    }

                   // The int cast drops the fraction before the value is stored back as a float.
                   screenWidth = (int)(widthPixels / density);
                }
            } catch (Throwable e) {
                this.logError("getWidth", e);
            }
        }

        if (activity != null && isActive() && screenWidth > 0.0F && canRequestAds(consentInformation)) {
            try {
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int)screenWidth);
            } catch (Throwable e) {
                this.log("getAdSize " + e.getMessage(), false);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Nothing is requested when the size comes back null; the size is set before loadAd because
     * the SDK needs a size before loading.
     */
    public final void loadBanner(BsvActivity bsvActivity, AdView adView) {
        if (bsvActivity != null && adView != null && isActive() && canRequestAds(consentInformation) && AdsProvider.isAdsAllowed()) {
            AdRequest request = (new AdRequest.Builder()).build();
            this.bannerAdSize = this.getAdSize(bsvActivity);
            String requestText = "null";
            if (this.bannerAdSize != null) {
                String message = "loadBanner newH=" + this.bannerAdSize.getHeight() + " newHPixel=" + this.bannerAdSize.getHeightInPixels(bsvActivity) + " adRequest=";
                if (request != null) {
                    requestText = request.toString();
                }

                this.log(message + requestText, true);
                adView.setAdSize(this.bannerAdSize);
                adView.loadAd(request);
            }
        }

    }

    /**
     * Writes one trace line with the message cut to 15000 characters, the status name, the privacy
     * options requirement and whether ads may be requested.
     */
    public final void logConsentStatus(String message, ConsentInformation state) {
        String tag = TraceLog.formatWithHash("GalrarelAds", this);
        StringBuilder builder = (new StringBuilder()).append(TraceLog.truncate(15000, message));
        Objects.toString(state);
        builder = builder.append(" ConsentStatus=").append(consentStatusName(state)).append(" privacyOptions=");
        String privacyOptions;
        if (state == null) {
            privacyOptions = "null";
        } else {
            ConsentInformation.PrivacyOptionsRequirementStatus requirement = state.getPrivacyOptionsRequirementStatus();
            // A missing requirement prints as "Null". Other values print their name.
            privacyOptions = requirement == null ? "Null" : requirement.name();
        }

        builder = builder.append(privacyOptions).append(" canRequestAds=").append(state == null ? "null" : state.canRequestAds() ? "yes" : "no");
        TraceLog.logTrace(tag, builder.toString());
    }
}
