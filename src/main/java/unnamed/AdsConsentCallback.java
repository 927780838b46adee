package unnamed;

/**
 * Runs when the consent update asked from the options screen ends: kind 2 (it succeeded) shows
 * the privacy options form, kind 3 (it failed) logs it.
 */
public final class AdsConsentCallback implements Runnable {
    public final AdsManager ads;
    public final BsvActivity activity;
    public final int kind;

    public AdsConsentCallback(AdsManager ads, BsvActivity activity, int kind) {
        this.ads = ads;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            ads.showPrivacyOptionsForm(activity, "options");
        } else {
            ads.logConsentStatus("showPrivacyOptionsForm failed ", AdsManager.consentInformation);
        }
    }
}
