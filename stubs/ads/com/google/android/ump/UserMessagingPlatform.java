/*
 * Stand-in for the User Messaging Platform (consent) library, which is not served here: only the
 * members the app calls. Consent is never required and no form exists.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    /**
     * One consent state per process. An update answers "not required" on the main thread.
     */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation() {
                private boolean updated;

                @Override
                public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                     final OnConsentInfoUpdateSuccessListener onSuccess,
                                                     OnConsentInfoUpdateFailureListener onFailure) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updated = true;
                            onSuccess.onConsentInfoUpdateSuccess();
                        }
                    });
                }

                @Override
                public boolean canRequestAds() {
                    return updated;
                }

                @Override
                public int getConsentStatus() {
                    return updated ? NOT_REQUIRED : UNKNOWN;
                }

                @Override
                public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
                    return updated ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
                }

                @Override
                public void reset() {
                    updated = false;
                }
            };
        }
        return consentInformation;
    }

    /**
     * No privacy options form exists: the listener gets an error on the main thread.
     */
    public static void showPrivacyOptionsForm(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required."));
            }
        });
    }
}
