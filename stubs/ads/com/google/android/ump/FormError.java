/*
 * Stand-in for the User Messaging Platform (consent) library, which is not served here: only the
 * members the app calls. Consent is never required and no form exists.
 */
package com.google.android.ump;

public final class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
