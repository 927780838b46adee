package unnamed;

import com.google.android.ump.ConsentInformation;

/**
 * The consent information is up to date: the Mobile Ads SDK is initialized when consent allows.
 */
public final class ConsentUpdateCallback implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final AdsManager manager;
    public final ConsentInformation state;
    public final ConsentRequest request;

    public ConsentUpdateCallback(AdsManager manager, ConsentInformation state, ConsentRequest request) {
        this.manager = manager;
        this.state = state;
        this.request = request;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        manager.logConsentStatus("requestConsentInfoUpdate OK", state);
        manager.initializeMobileAdsSdk(null, request.name);
        request.complete();
    }
}
