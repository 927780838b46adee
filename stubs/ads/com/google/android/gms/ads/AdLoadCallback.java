/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served here): only the members
 * the app calls. It never delivers an ad: every load ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /**
     * Stand-in only (not in the SDK): how every load ends: no fill (code 3), on the main thread.
     */
    public static void failLater(final AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill (stand-in)"));
            }
        });
    }
}
