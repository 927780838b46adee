/*
 * Exercises BillingManager with the Play billing library and no store connection. Before each test
 * the static instance is cleared and a manager is built through HolderFactory, then the main
 * looper runs so the connection attempt settles. Purchases are built from JSON with a chosen state
 * and renewal flag, results with a chosen response code, and both are fed to handlePurchase. The
 * paid flag is then read back through PreferenceStore. Other tests set the manager's timestamps
 * directly to drive the query throttle, and build ProductDetails through its private constructor
 * to test offer choice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galrarel.tide.TideWidgetConfigureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    BillingManager billing;

    @Before
    public void startServices() {
        // The static instance is cleared first so each test starts without the previous test's
        // manager.
        BillingManager.instance = null;
        billing = new HolderFactory(TideApplication.instance).billing;
        // Lets the work posted to the main looper run, so fields such as initialized are settled
        // before a test reads them.
        ShadowLooper.idleMainLooper();
    }

    static Purchase purchase(int state, boolean autoRenewing) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"p1\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"tok\",\"autoRenewing\":" + autoRenewing + ",\"acknowledged\":true}", "sig");
    }

    /**
     * Response code 0 is the library's OK and 6 is its ERROR; the tests use only these two.
     */
    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    boolean purchased() {
        return PreferenceStore.getInstance(null).isDebugPurchased(true, true, true);
    }

    @Test
    public void removeAdsOpensThePurchaseDialogWithoutOffersAndTheQueryOnResumeLeavesTheAppUnpaid() {
        ActivityController<TideWidgetConfigureActivity> screen = Robolectric.buildActivity(TideWidgetConfigureActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.removeAds).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BillingDialog dialog = (BillingDialog) screen.get().getSupportFragmentManager().findFragmentByTag("BsvBillingDialog");
        assertTrue(dialog.isAdded());
        // With no product details loaded, all three offer buttons stay hidden and only the generic
        // remove-ads button shows.
        assertEquals(View.GONE, dialog.findView(R.id.purchase_subscription30).getVisibility());
        assertEquals(View.GONE, dialog.findView(R.id.purchase_subscription365).getVisibility());
        assertEquals(View.GONE, dialog.findView(R.id.purchase_inapp).getVisibility());
        assertEquals(View.VISIBLE, dialog.findView(R.id.removeAds_and_support).getVisibility());
        assertFalse(dialog.purchased);

        // Pausing and resuming makes the screen query purchases again; with no connection, the
        // query must leave both purchase counters at zero.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceStore store = PreferenceStore.getInstance(null);
        assertFalse(purchased());
        assertEquals(0, store.getInt("isPurchasedInApp", 0));
        assertEquals(0, store.getInt("isPurchasedSubs", 0));
    }

    @Test
    public void withoutPlayServicesTheSetupEndsUnavailableAndTheAppStaysUnpaid() {
        // Without Play services the setup fails: initialized is set, connecting is over, no
        // connected time is recorded, but an attempt time is.
        assertTrue(billing.initialized);
        assertFalse(billing.connecting);
        assertEquals(0, billing.lastConnectedTime);
        assertTrue(billing.lastConnectAttemptTime > 0);
        assertFalse(purchased());
    }

    @Test
    public void onlyAnOkNonPendingPurchaseCountsAndAnEmptyQueryClearsIt() throws Exception {
        // An ERROR result is rejected even for a purchased state, and state 4 (pending) is
        // rejected even with OK, so neither call marks the app paid.
        billing.handlePurchase(purchase(0, true), result(6));
        billing.handlePurchase(purchase(4, false), result(0));
        assertFalse(purchased());

        // With autoRenewing false the purchase counts as in-app; the same purchase with true
        // counts as a subscription, as the counters below show.
        billing.handlePurchase(purchase(0, false), result(0));
        PreferenceStore store = PreferenceStore.getInstance(null);
        assertTrue(purchased());
        assertEquals(1, store.getInt("isPurchasedInApp", 0));
        assertEquals(0, store.getInt("isPurchasedSubs", 0));
        assertEquals("Google", store.getString("PurchaseShop", null));

        // Applying a state with no purchases, as an empty query result would, clears the paid
        // flag.
        billing.applyPurchaseState(0, null, null, false);
        assertFalse(purchased());

        billing.handlePurchase(purchase(0, true), result(0));
        assertEquals(1, store.getInt("isPurchasedSubs", 0));
        assertTrue(purchased());
    }

    @Test
    public void purchasesAreQueriedOnlyWhenConnectedAndAtMostEveryTwoMinutesOrHourOncePaid() throws Exception {
        // lastConnectedTime is still 0, so no query starts and lastQueryTime stays 0.
        billing.queryPurchasesThrottled(null, false);
        assertEquals(0, billing.lastQueryTime);

        long now = System.currentTimeMillis();
        billing.lastConnectedTime = now;
        // Worked example of the throttle: with lastQueryTime 0 a query runs; 100 s ago is under
        // the two-minute gap and is skipped; 130 s ago is over it and runs.
        assertTrue(queried(0));
        assertFalse(queried(now - 100000));
        assertTrue(queried(now - 130000));

        // Once the app is paid the gap is an hour: 130 s ago is skipped, while 3,700 s ago (just
        // over 3,600) runs.
        billing.handlePurchase(purchase(0, true), result(0));
        assertFalse(queried(now - 130000));
        assertTrue(queried(now - 3700000));

        // A disconnect later than the last connection blocks queries, even when there was no
        // earlier query.
        billing.disconnectedTime = now + 1;
        assertFalse(queried(0));
    }

    /**
     * Returns true only when queryPurchasesThrottled changed lastQueryTime, meaning it started a
     * query.
     */
    boolean queried(long lastQueryTime) {
        billing.lastQueryTime = lastQueryTime;
        billing.queryPurchasesThrottled(null, false);
        return billing.lastQueryTime != lastQueryTime;
    }

    @Test
    public void theOfferIsChosenByTagPreferringAFreeTrial() throws Exception {
        // ProductDetails has no public constructor, so reflection reaches the one that takes a
        // JSON string.
        Constructor<ProductDetails> make = ProductDetails.class.getDeclaredConstructor(String.class);
        make.setAccessible(true);
        ProductDetails details = make.newInstance("{\"productId\":\"subs1\",\"type\":\"subs\",\"title\":\"t\",\"name\":\"n\","
                + "\"subscriptionOfferDetails\":[" + offer("a", "visible,first", "P1M") + "," + offer("b", "visible,first", "P1W,P1M")
                + "," + offer("c", "first", "P1W,P1Y") + "," + offer("d", "visible,second", "P1Y") + "]}");
        // For "first", offer a has no free phase, while b and c both begin with a free week; b is
        // returned. For "second" only d matches, and "third" matches nothing, which gives null.
        assertEquals("b", BillingManager.findOfferDetails(details, "first").getOfferToken());
        assertEquals("d", BillingManager.findOfferDetails(details, "second").getOfferToken());
        assertNull(BillingManager.findOfferDetails(details, "third"));
    }

    /**
     * Builds one offer's JSON. With more than one period, the first phase is free (price 0,
     * "Free") and each later phase costs 1,990,000 micros, which is 1.99 USD; a single period
     * gives one paid phase.
     */
    static String offer(String token, String tags, String periods) {
        StringBuilder phases = new StringBuilder();
        String[] list = periods.split(",");
        for (int i = 0; i < list.length; i++) {
            boolean free = list.length > 1 && i == 0;
            phases.append(i == 0 ? "" : ",").append("{\"billingPeriod\":\"").append(list[i]).append("\",\"priceAmountMicros\":")
                    .append(free ? 0 : 1990000).append(",\"formattedPrice\":\"").append(free ? "Free" : "$1.99")
                    .append("\",\"priceCurrencyCode\":\"USD\",\"recurrenceMode\":1,\"billingCycleCount\":0}");
        }
        // Each comma in the tags becomes quote-comma-quote, so "visible,first" turns into the JSON
        // array ["visible","first"].
        return "{\"basePlanId\":\"base\",\"offerIdToken\":\"" + token + "\",\"offerTags\":[\"" + tags.replace(",", "\",\"")
                + "\"],\"pricingPhases\":[" + phases + "]}";
    }
}
