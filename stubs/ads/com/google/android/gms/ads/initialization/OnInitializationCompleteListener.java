/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served here): only the members
 * the app calls. It never delivers an ad: every load ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
