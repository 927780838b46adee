/*
 * Handles the end of the privacy options form: a form error is reported with a toast, and a
 * dismissal without error logs the current consent status.
 */
package unnamed;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/**
 * The privacy options form was closed, or could not be shown: the user is told why.
 */
public final class PrivacyFormCallback implements ConsentForm.OnConsentFormDismissedListener {
    public final AdsManager manager;
    public final BsvActivity activity;

    public PrivacyFormCallback(AdsManager manager, BsvActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onConsentFormDismissed(FormError error) {
        if (error != null) {
            // The error's message is shown and traced under a tag built from "GalrarelAds" and the
            // manager.
            TraceLog.traceErrorWithToast(activity, TraceLog.formatWithHash("GalrarelAds", manager), "showPrivacyOptionsForm " + error.getMessage(), null);
        } else {
            manager.logConsentStatus("showPrivacyOptionsForm dismissed", AdsManager.consentInformation);
        }
    }
}
