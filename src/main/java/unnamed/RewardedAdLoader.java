/*
 * Takes the result of a rewarded ad load and records it in AdsManager's static fields. The loading
 * flag is cleared on either outcome. A loaded ad is stored and given the manager's full-screen
 * callback. Each outcome is logged.
 */
package unnamed;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Keeps a loaded rewarded ad for the billing dialog's rewarded-ad button.
 */
public final class RewardedAdLoader extends RewardedAdLoadCallback {
    public final AdsManager manager;

    public RewardedAdLoader(AdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        AdsManager.rewardedAdsLoading = false;
        AdsManager.rewardedAd = ad;
        ad.setFullScreenContentCallback(manager.rewardedAdsCallback);
        manager.logRewarded("onAdLoaded", true);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // On failure the loading flag is still cleared, and the stored ad is left as it was.
        AdsManager.rewardedAdsLoading = false;
        manager.logRewarded("onAdFailedToLoad " + error, false);
    }
}
