/*
 * Records that the Mobile Ads SDK finished starting: the SDK's status and the ready state go into
 * static fields, then the completion is logged with the trace given at construction.
 */
package unnamed;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The Mobile Ads SDK is initialized: from now on the activities' refresh starts their ads.
 */
public final class MobileAdsInitListener implements OnInitializationCompleteListener {
    public final AdsManager manager;
    public final String adsTrace;

    public MobileAdsInitListener(AdsManager manager, String adsTrace) {
        this.manager = manager;
        this.adsTrace = adsTrace;
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        AdsManager.initStatus = status;
        // State 2 is what marks the SDK as initialized for the ad starts that follow.
        AdsProvider.adsState = 2;
        manager.log("initializeMobileAdsSdk completed " + TraceLog.truncate(15000, adsTrace), true);
    }
}
