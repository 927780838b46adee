/*
 * Stand-in for the User Messaging Platform (consent) library, which is not served here: only the
 * members the app calls. Consent is never required and no form exists.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
