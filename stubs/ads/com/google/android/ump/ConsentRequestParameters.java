/*
 * Stand-in for the User Messaging Platform (consent) library, which is not served here: only the
 * members the app calls. Consent is never required and no form exists.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
