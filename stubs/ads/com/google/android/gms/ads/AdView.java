/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served here): only the members
 * the app calls. It never delivers an ad: every load ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
