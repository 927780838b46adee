package unnamed;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;

import com.google.android.gms.ads.AdSize;

/**
 * The base of the app's ads backend: where the banner goes, the ad unit ids, the counters and
 * states shown in the log, and when ads may show. adsState is shared by the process: 0 the Mobile
 * Ads SDK is not initialized, 2 it is, 3 its initialization failed.
 */
public abstract class AdsProvider {
    public static int adsState;
    public ViewGroup bannerContainer;
    public FrameLayout.LayoutParams bannerLayout;
    public String bannerAdUnitId;
    public String rewardedAdUnitId;
    public BillingDialogSource removeAdsListener;
    public Object interstitialAd;
    public boolean nonPersonalized;
    public boolean adsInitialized;
    public boolean bannerEnabled;
    public boolean openAdsEnabled;
    public int bannerShowCount;
    public int bannerErrorCount;
    public int bannerIndex;
    public int openAdsShowCount;
    public int rewardedShowCount;
    public int clickCount;
    public String bannerState;
    public String rewardedState;

    public abstract void addBanner(BsvActivity activity);

    public abstract boolean initOpenAds(BsvActivity activity);

    public abstract boolean initRewardedAds(BsvActivity activity);

    public abstract boolean removeBanner();

    /**
     * Ads show only while nothing is purchased.
     */
    public static boolean isAdsAllowed() {
        return !PreferenceStore.getInstance(null).isDebugPurchased(true, true, true);
    }

    public static boolean isOpenAdsAllowed() {
        return isAdsAllowed() && adsState == 2;
    }

    /**
     * Started once the SDK was initialized, until a purchase.
     */
    public boolean isActive() {
        return adsInitialized && isAdsAllowed();
    }

    public boolean isBannerLoaded() {
        return bannerContainer != null && bannerContainer.getChildCount() > 0;
    }

    /**
     * Runs on resume and on every refresh of the activity. Once the SDK is initialized (after the
     * consent update) the full-screen ads are loaded once and the banner is added; a purchase
     * removes the banner.
     */
    public final void refreshAds(BsvActivity activity) {
        if (!isAdsAllowed()) {
            if (adsInitialized) {
                adsInitialized = false;
                removeBanner();
            }
            return;
        }
        if (activity == null || adsState != 2) {
            return;
        }
        if (!adsInitialized) {
            adsInitialized = true;
            if (openAdsEnabled) {
                initOpenAds(activity);
            }
            initRewardedAds(activity);
        }
        if (bannerEnabled) {
            addBanner(activity);
        }
    }

    /**
     * "Remove ads": the purchase offer.
     */
    public final boolean hideAds(BsvActivity activity) {
        return removeAdsListener != null && removeAdsListener.showSubscriptionDialog(activity);
    }

    /**
     * Keeps the banner place clear of the system bars.
     */
    public final void applyInsets(Insets insets) {
        if (insets != null && bannerContainer != null && bannerLayout != null) {
            bannerLayout.setMargins(insets.left, 0, insets.right, insets.bottom);
            bannerContainer.setLayoutParams(bannerLayout);
        }
    }

    /**
     * Puts a removed banner back: the given unit and place, added again when add is set. The size
     * is computed again when the banner loads.
     */
    public final void reloadBanner(BsvActivity activity, boolean add, String unitId, AdSize size, ViewGroup container, FrameLayout.LayoutParams layout) {
        bannerAdUnitId = unitId;
        bannerContainer = container;
        bannerLayout = layout;
        if (add) {
            addBanner(activity);
        }
    }

    public final void onBannerColorsChanged() {
        bannerShowCount++;
        bannerState = "shown";
    }

    public final void onBannerRemoved() {
        bannerState = "removed";
    }

    public final void log(String message, boolean ok) {
        TraceLog.traceMessage(TraceLog.formatWithHash("GalrarelAds", this), message, !ok);
    }

    public final void logOpenAds(String message, boolean ok) {
        log("openAds " + message, ok);
    }

    public final void logRewarded(String message, boolean ok) {
        rewardedState = message;
        log("rewarded " + message, ok);
    }

    public final void logError(String message, Throwable e) {
        TraceLog.traceError(TraceLog.formatWithHash("GalrarelAds", this), message, e);
    }

    @Override
    public String toString() {
        return TraceLog.formatWithHash("GalrarelAds", this) + " adsState=" + adsState + " active=" + isActive() + " banner=" + bannerState + " shown=" + bannerShowCount + " errors=" + bannerErrorCount + " index=" + bannerIndex + " openAdsShown=" + openAdsShowCount + " rewarded=" + rewardedState + " rewardedShown=" + rewardedShowCount + " clicks=" + clickCount + " nonPersonalized=" + nonPersonalized;
    }
}
