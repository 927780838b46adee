/*
 * Checks when ads are shown. A minimal activity gets an AdsManager from the application, the main
 * looper is drained, and then the activity refreshes. When the app is unpaid, a banner sits inside
 * a visible container. After a purchase is recorded through the billing service, a new activity
 * gets no banner, and refreshing the first manager against it removes that manager's existing
 * banner as well.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.Galrarel.etide.TideApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ads-allowed rule: unpaid and consent not required, a banner is requested; paid, no ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * A minimal concrete activity whose initialization is empty, so only the base class's ad
     * handling runs.
     */
    public static class AdsActivity extends BsvActivity {
        @Override
        public String getLogTag() {
            return "AdsActivity";
        }

        @Override
        public void onInitialize() {
        }
    }

    private static AdsActivity start() {
        AdsActivity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // The ads are created here with the activity's own consent state, so the test decides when
        // the manager exists.
        activity.ads = TideApplication.instance.createAds(activity, activity.hasConsent(), true);
        // the consent update, then the SDK initialization, then the activity's refresh
        shadowOf(Looper.getMainLooper()).idle();
        activity.refresh();
        return activity;
    }

    @Test
    public void bannerOnlyWhileUnpaid() throws Exception {
        AdsManager ads = start().ads;
        // the app open ad is requested too
        assertTrue(AdsManager.appOpenAdsLoading);
        assertNotNull(ads.bannerView);
        assertSame(ads.bannerView, ads.bannerContainer.getChildAt(0));
        assertEquals(View.VISIBLE, ads.bannerContainer.getVisibility());

        // Purchase state 0 with response code 0 is the case BillingManagerTest shows is counted as
        // paid, so every later start sees the app as paid.
        TideApplication.instance.getServices().billing.handlePurchase(BillingManagerTest.purchase(0, false), BillingManagerTest.result(0));
        AdsActivity paid = start();
        assertNull(paid.ads.bannerView);
        assertEquals(View.GONE, paid.ads.bannerContainer.getVisibility());
        // Refreshing the first manager against the paid activity must take down the banner it
        // already shows, not just stop new ones from loading.
        ads.refreshAds(paid);
        assertNull(ads.bannerView);
        assertEquals(0, ads.bannerContainer.getChildCount());
        assertEquals(View.GONE, ads.bannerContainer.getVisibility());
    }
}
