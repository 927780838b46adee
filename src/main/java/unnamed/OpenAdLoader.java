/*
 * Receives the result of an app open ad load and stores it in AdsManager's static fields; both
 * outcomes clear the loading flag, and only a success replaces the stored ad.
 */
package unnamed;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Keeps a loaded app open ad, with its load time, for BsvActivity.onStart to show.
 */
public final class OpenAdLoader extends AppOpenAd.AppOpenAdLoadCallback {
    public final AdsManager manager;

    public OpenAdLoader(AdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        AdsManager.appOpenAdsLoading = false;
        AdsManager.appOpenAd = ad;
        AdsManager.appOpenAdsCreateTime = System.currentTimeMillis();
        // Attaches the manager's full-screen callback before the ad can be shown, so its show
        // events reach the manager.
        ad.setFullScreenContentCallback(manager.openAdsCallback);
        manager.logOpenAds("onAdLoaded", true);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        AdsManager.appOpenAdsLoading = false;
        manager.logOpenAds("onAdFailedToLoad " + error, false);
    }
}
