package unnamed;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * kind 0: the app open ad, 1: the rewarded ad. A full-screen ad shows once: once it is closed or
 * fails to show, the next screen's ads load a new one.
 */
public final class FullScreenAdCallback extends FullScreenContentCallback {
    public final AdsManager manager;
    public final int kind;

    public FullScreenAdCallback(AdsManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        if (kind == 0) {
            manager.openAdsShowCount++;
            manager.logOpenAds("onAdShowedFullScreenContent", true);
        } else {
            manager.rewardedShowCount++;
            manager.logRewarded("onAdShowedFullScreenContent", true);
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        done("onAdDismissedFullScreenContent", true);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        done("onAdFailedToShowFullScreenContent " + error, false);
    }

    private void done(String message, boolean ok) {
        if (kind == 0) {
            AdsManager.appOpenAd = null;
            manager.logOpenAds(message, ok);
        } else {
            AdsManager.rewardedAd = null;
            manager.logRewarded(message, ok);
        }
    }
}
