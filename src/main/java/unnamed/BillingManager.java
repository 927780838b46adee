/*
 * Wraps a Google Play Billing client for subscriptions and one-time products. It keeps connection
 * timestamps, configured product ids, fetched product details and the last billing result in
 * shared fields. Purchase queries are throttled against the connection times, and each purchase is
 * recorded through a holder or PreferenceStore and then acknowledged. It also builds the offer
 * text and subscription entry point shown to the user, plus trace strings for logs. billingClient
 * must be assigned before startConnection, the queries or purchase can do any work; each of those
 * logs and returns when it is null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.PricingPhases;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

/**
 * One manager instance, reached through getInstance, serves both the billing calls and the
 * dialog-source callbacks of BillingDialogSource.
 */
public class BillingManager implements BillingDialogSource {
    /** delegating holder instance. */
    public HolderFactory holderFactory = null;

    /** disabled product Id list */
    public HashSet disabledProductIds;
    public BillingClient billingClient;
    /**
     * Result of the most recent launchBillingFlow call, reported by describe.
     */
    public BillingResult billingResult;
    /**
     * Set to true by startConnection just before the client connects.
     */
    public boolean connecting = false;
    public boolean connected = false;

    public boolean queryInProgress = false;

    // 0 - for subs, 1 for inapp
    public final List[] skuLists = new List[]{null, null};
    public final Object[] purchasedLists = {null, null};
    /**
     * disconnectedTime and lastConnectedTime are compared by queryPurchasesThrottled, which only
     * queries while lastConnectedTime is non-zero and later than the last disconnect.
     */
    public long disconnectedTime = 0;
    public long lastConnectedTime = 0;
    /**
     * Stamped by reconnect each time a connection is attempted.
     */
    public long lastConnectAttemptTime = 0;
    public boolean reconnectEnabled = true;

    /**
     * Same indexing as skuLists: slot 0 holds subscriptions, slot 1 in-app items.
     */
    public final List[] productDetails = new List[]{null, null};

    /**
     * Same indexing as skuLists: slot 0 for subscriptions, slot 1 for in-app items.
     */
    public final BillingResult[] billingResults = new BillingResult[]{null, null};

    /**
     * Time of the last purchase query in milliseconds, written by both query methods; 0 means no
     * query yet, which lifts the time limit.
     */
    public long lastQueryTime = 0;
    /**
     * cachedToken holds the product id and offer token text of the last purchase launch;
     * priceCurrencyCode mirrors the "PriceCurrencyCode" preference kept by storePriceCurrencyCode.
     */
    public String pendingSku, cachedToken, cachedPackage, priceCurrencyCode;
    public static BillingManager instance = null;

    public boolean initialized = false;
    /**
     * Returns the shared manager, creating it the first time it is requested.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                instance = new BillingManager();
            }
        }

        return instance;
    }

    /**
     * Picks the offer to show for a product. With a non-empty offerToken, which is matched against
     * offer tags rather than offer tokens, only offers carrying both "visible" and that tag count;
     * with an empty one every offer counts. The first counted offer with a free phase is returned
     * at once; otherwise the last counted offer is. Example: offers A (no trial) and B (free
     * week), both tagged: B is returned; if neither has a trial, the later one is returned. Null
     * product or no offers gives null.
     */
    public static SubscriptionOfferDetails findOfferDetails(ProductDetails productDetailsParam, String offerToken) {
        SubscriptionOfferDetails subscriptionOfferDetailsTmpDef = null;
        if (productDetailsParam != null) {
            List<SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetailsParam.getSubscriptionOfferDetails();
            if (subscriptionOfferDetailsList != null) {
                for (SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {
                    if (subscriptionOfferDetails == null) continue;
                    if (!TextUtils.isEmpty(offerToken)) {
                        // only offers tagged "visible" together with the requested tag
                        List<String> tags = subscriptionOfferDetails.getOfferTags();
                        if (tags == null || !tags.contains("visible") || !tags.contains(offerToken))
                            continue;
                    }
                    if (!TextUtils.isEmpty(getFreeTrialPeriod(subscriptionOfferDetails)))
                        return subscriptionOfferDetails;
                    subscriptionOfferDetailsTmpDef = subscriptionOfferDetails;
                }
            }
        }
        return subscriptionOfferDetailsTmpDef;
    }

    /**
     * True only for a non-null result whose response code is 0; any other code, or null, is false.
     */
    public static boolean isBillingResultOk(BillingResult billingResultParam) {
        return billingResultParam != null ? billingResultParam.getResponseCode() == 0 : false;
    }

    /**
     * Maps the numeric response code to its BillingClient constant name, with unknown codes
     * rendered as "Unknown error: " plus the number. The debug message and the result's toString
     * are then joined on with ". " when non-empty; a null result yields just "BillingResult is
     * null".
     */
    public static String describeBillingResult(BillingResult billingResultParam) {
        String resultLocalVar;
        if (billingResultParam == null) {
            resultLocalVar = "BillingResult is null";
        } else {
            switch (billingResultParam.getResponseCode()) {
                case -2:
                    resultLocalVar = "FEATURE_NOT_SUPPORTED";
                    break;
                case -1:
                    resultLocalVar = "SERVICE_DISCONNECTED";
                    break;
                case 0:
                    resultLocalVar = "OK";
                    break;
                case 1:
                    resultLocalVar = "USER_CANCELED";
                    break;
                case 2:
                    resultLocalVar = "SERVICE_UNAVAILABLE";
                    break;
                case 3:
                    resultLocalVar = "BILLING_UNAVAILABLE";
                    break;
                case 4:
                    resultLocalVar = "ITEM_UNAVAILABLE";
                    break;
                case 5:
                    resultLocalVar = "DEVELOPER_ERROR";
                    break;
                case 6:
                    resultLocalVar = "ERROR";
                    break;
                case 7:
                    resultLocalVar = "ITEM_ALREADY_OWNED";
                    break;
                case 8:
                    resultLocalVar = "ITEM_NOT_OWNED";
                    break;
                case -3:
                    resultLocalVar = "SERVICE_TIMEOUT";
                    break;
                default:
                    resultLocalVar = StringUtils.join("Unknown error: ", String.valueOf(billingResultParam.getResponseCode()));
                    break;
            }
        }
        // Both extras stay null for a null result, so the two joins below are skipped.
        String debugMessage = billingResultParam == null ? null : billingResultParam.getDebugMessage();
        String resultText = billingResultParam == null ? null : billingResultParam.toString();
        if (!TextUtils.isEmpty(debugMessage))
            resultLocalVar = StringUtils.join(resultLocalVar, ". ", debugMessage);
        if (!TextUtils.isEmpty(resultText))
            return StringUtils.join(resultLocalVar, ". ", resultText);
        return resultLocalVar;
    }

    /**
     * Returns the billing period (for example "P1W") of the first pricing phase costing 0 micros,
     * or null when there is no such phase or no phase list. findOfferDetails and
     * getOfferDescription use a non-empty result as the sign of a free trial.
     */
    public static String getFreeTrialPeriod(SubscriptionOfferDetails subscriptionOfferDetailsParam) {
        PricingPhases pricingPhasesTmpParamPricingPhases = subscriptionOfferDetailsParam == null ? null : subscriptionOfferDetailsParam.getPricingPhases();
        List<PricingPhase> pricingPhaseListTmpParamPricingPhaseList = pricingPhasesTmpParamPricingPhases != null ? (List<PricingPhase>) pricingPhasesTmpParamPricingPhases.getPricingPhaseList() : null;
        if (pricingPhaseListTmpParamPricingPhaseList != null) {
            for (PricingPhase pricingPhaseTempParamPricingPhase : pricingPhaseListTmpParamPricingPhaseList) {
                if (pricingPhaseTempParamPricingPhase.getPriceAmountMicros() == 0L)
                    return pricingPhaseTempParamPricingPhase.getBillingPeriod();
            }
        }
        return null;
    }

    /**
     * True as soon as the list holds one non-null Purchase that is not pending; anything that is
     * not a List, or a list of only pending, null or foreign entries, gives false.
     */
    public static boolean hasPurchasedItems(Object purchases) {
        if (purchases != null && purchases instanceof List) {
            for (Object purchaseObject : (List) purchases) {
                // raw purchase state 4 means pending
                if (purchaseObject == null || !(purchaseObject instanceof Purchase)
                        || ((Purchase) purchaseObject).getPurchaseState() == Purchase.PurchaseState.PENDING)
                    continue;
                return true;
            }
        }
        return false;
    }

    public static String billingResultToString(BillingResult billingResultParam) {
        return "billingResult=".concat(describeBillingResult(billingResultParam));
    }

    /**
     * Builds "list=<size>" followed by one CRLF-separated line per purchase. Null entries are
     * skipped but still counted in the size, so [p, null] gives "list=2" plus a single purchase
     * line.
     */
    public static String describePurchaseList(Object purchases) {
        if (purchases == null) return "null";
        if (!(purchases instanceof List)) return "wrong instance";

        String res = "list=" + ((List) purchases).size();
        for (Object object : (List) purchases)
            if (object == null) continue;
            else if (!(object instanceof Purchase))
                res += "\r\n wrong instance";
            else res += "\r\n" + describePurchase((Purchase) object);

        return res;
    }

    /**
     * One trace line for a purchase. Any non-empty token is printed as "***" so the token itself
     * stays out of the log, while an empty or null one is printed as is.
     */
    public static String describePurchase(Purchase purchaseParam) {
        if (purchaseParam == null) return "purchase is null";

        // 1 - purchased, 2 - pending (raw state 4)
        int state = purchaseParam.getPurchaseState() != Purchase.PurchaseState.PENDING ? 1 : 2;
        String stateStr = String.valueOf(state);
        switch (state) {
            case 2:
                stateStr = "pending";
                break;
            case 1:
                stateStr = "purchased";
                break;
        }
        String purchaseToken = purchaseParam.getPurchaseToken();
        return "Purchase state=" + stateStr + " PurchaseTime=" + new Date(purchaseParam.getPurchaseTime()).toString() + " Products=" + TraceLog.describeList(purchaseParam.getProducts()) + " OrderId=" + TraceLog.truncate(15000, purchaseParam.getOrderId()) + " token= " + TraceLog.truncate(15000, TextUtils.isEmpty(purchaseToken) ? purchaseToken : "***") + " isAcknowledged=" + purchaseParam.isAcknowledged() + " isAutoRenewing=" + purchaseParam.isAutoRenewing();
    }

    /**
     * Chooses the entry point from the stored purchase flags. When isDebugPurchased is false, the
     * billing dialog opens. When it is true and "isPurchasedSubs" equals 1, the Play subscription
     * management page opens for this package and the stored subscription id. Any other purchased
     * case opens the app's store page. The method returns true in every case.
     */
    @Override
    public final boolean showSubscriptionDialog(BsvActivity activity) {
        boolean tmpAdsActive = PreferenceStore.getInstance(TideApplication.getAppContext(activity)).isDebugPurchased(true, true, true);
        boolean isPurchasedInApp = tmpAdsActive && (PreferenceStore.getInstance(TideApplication.getAppContext(activity)).getInt("isPurchasedSubs", 0) == 1);
        if (!tmpAdsActive) {
            BillingDialog.create(activity);
        } else if (isPurchasedInApp) {
            String tmpSkuAds = PreferenceStore.getInstance(TideApplication.getAppContext(null)).getString("isPurchasedSubsID", null);
            Context ctx = TideApplication.getAppContext(activity);
            if (ctx != null)
                try {
                    String tmpPacketName = BsvBase.getAppPackageName(ctx);
                    String tmpUrl = "https://play.google.com/store/account/subscriptions";

                    // The package becomes the first query parameter; the sku then follows with
                    // "&", or starts the query with "?" when the package name is empty.
                    if (!TextUtils.isEmpty(tmpPacketName))
                        tmpUrl = tmpUrl + "?package=" + tmpPacketName;

                    if (!TextUtils.isEmpty(tmpSkuAds))
                        tmpUrl = tmpUrl + (TextUtils.isEmpty(tmpPacketName) ? "?" : "&") + "sku=" + tmpSkuAds;

                    // Launching the view intent can throw, for example when nothing handles the
                    // link; the catch logs it and shows a toast instead of crashing.
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(tmpUrl)));
                } catch (Throwable e) {
                    TraceLog.traceErrorWithToast(ctx, TraceLog.formatWithHash("BsvBilling5", this), "run PlayMarket", e);
                }
        } else {
            BsvBase.openStorePage(activity);
        }
        return true;
    }

    @Override
    public final String getButtonTitle(Context context) {
        // Users who are not yet purchased get the remove-ads label; everyone else gets the
        // interface's default title.
        if (!PreferenceStore.getInstance(context).isDebugPurchased(true, true, true))
            return context.getString(R.string.Remove_ads_AndUnlock);

        return BillingDialogSource.getDefaultTitle(context);
    }

    /**
     * Builds the price text under an offer. A trial sentence appears only when the offer's free
     * period is exactly "P1W" and "isPurchasedSubsInHistory" is false: the one-week trial label,
     * then ", then <price>/<period>" when both are known. The cancel-before text follows, with its
     * "99" placeholder replaced by the date seven days from now. Without the trial the text is
     * just "<price>/<period>". The cancel-anytime and auto-renewal sentences are always appended,
     * each followed by ". ".
     */
    public final String getOfferDescription(Context context, SubscriptionOfferDetails subscriptionOfferDetails) {
        context = TideApplication.getAppContext(context);
        String trialPeriod = null;
        PricingPhase lastPricingPhase = null;
        String price = null;
        String periodstr = null;
        if (subscriptionOfferDetails != null) {
            trialPeriod = getFreeTrialPeriod(subscriptionOfferDetails);

            // The price shown is the one of the last pricing phase, after any free or introductory
            // phases, and the period is looked up only when a price was found.
            lastPricingPhase = getLastPricingPhase(subscriptionOfferDetails);
            if (lastPricingPhase != null) {
                price = getPriceText(context, lastPricingPhase);
                if (price != null)
                    periodstr = getPeriodText(context, lastPricingPhase);
            }
        }
        String info = "";
        if (!TextUtils.isEmpty(trialPeriod)
                && !PreferenceStore.getInstance(context).getBoolean("isPurchasedSubsInHistory", false)
                && "P1W".compareTo(trialPeriod) == 0) {
            info = context.getString(R.string.FreeTrial_1W);
            if(!TextUtils.isEmpty(price) && !TextUtils.isEmpty(periodstr)) {
                info += ", " + context.getString(R.string.core_then) + " " + price;
                info = StringUtils.join(info, "/", periodstr);
            }
            info += ". ";
            String cancelBefore = context.getString(R.string.core_cancelBefore);
            String trialTillDate = null;
            // the free week ends 7 days from now
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_YEAR, 7);
            Date dateFinish = cal.getTime();
            if (dateFinish != null)
                trialTillDate = Constants.formatDate(new ZonedDate(dateFinish.getTime(), ZoneInfo.getDefault()));
            info += cancelBefore.replace("99", trialTillDate);
        } else if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(periodstr))
            info = StringUtils.join(price, "/", periodstr);
        // With no offer, no price or no period the text therefore starts with this ". " followed
        // by the two fixed sentences.
        info += ". ";
        info = info + context.getString(R.string.Cancel_anytime);
        info += ". ";
        info = info + context.getString(R.string.AutoRecurrency);
        info += ". ";
        return info;
    }

    /**
     * Formats the phase's period code through Transactions.formatPeriod; any failure is logged and
     * returns null, which makes getOfferDescription drop the price part.
     */
    public final String getPeriodText(Context context, PricingPhase lastPricingPhase) {
        try {
            return Transactions.formatPeriod(context, lastPricingPhase.getBillingPeriod());
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "getPeriod", e);
            return null;
        }
    }

    /**
     * Returns the store's formatted price run through joinWithSeparator; null on any failure, as
     * with the period.
     */
    public final String getPriceText(Context context, PricingPhase lastPricingPhase) {
        try {
            return BsvBase.joinWithSeparator(lastPricingPhase.getFormattedPrice(), null, false, "\n");
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "getPrice", e);
            return null;
        }
    }

    /**
     * Returns the final phase in list order, or null for a null offer, a missing list or an empty
     * one.
     */
    public final PricingPhase getLastPricingPhase(SubscriptionOfferDetails subscriptionOfferDetails) {
        try {
            PricingPhases pricingPhases = subscriptionOfferDetails == null ? null : subscriptionOfferDetails.getPricingPhases();
            List<PricingPhase> pricingPhaseList = pricingPhases == null ? null : (List<PricingPhase>) pricingPhases.getPricingPhaseList();
            if (pricingPhaseList == null || pricingPhaseList.size() == 0) return null;
            return pricingPhaseList.get(pricingPhaseList.size() - 1);
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "getPrice", e);
            return null;
        }
    }

    /**
     * Walks the configured ids of the given type in order and returns the fetched details of the
     * first id that has them. When "isPurchasesFiltered" is on (the default), products in
     * disabledProductIds are skipped. An empty id in skuLists matches any product, so it picks the
     * first non-skipped details in the list. Example: ids ["a","b"] with details only for "b"
     * returns b's details. Null means no list, no match or everything filtered out.
     */
    public final ProductDetails findPurchasedProductDetails(boolean isInApp) {
        List productList = skuLists[isInApp ? 1 : 0];
        if (productList != null && productList.size() > 0) {
            ProductDetails productDetails = null;
            int cout = 0;
            for (int index = 0; index < productList.size(); index++) {
                String product = (String) productList.get(index);
                List productPurchasedList = this.productDetails[isInApp ? 1 : 0];
                if (productPurchasedList != null) {
                    for (Object objectProductNew : productPurchasedList) {
                        ProductDetails productNew = (ProductDetails) objectProductNew;
                        if (productNew == null) continue;
                        String productIdNew = productNew.getProductId();
                        if (!TextUtils.isEmpty(product))
                            if (!BsvBase.isEqualOrBothEmpty(product, productIdNew)) continue;

                        boolean filter = PreferenceStore
                                .getInstance(null)
                                .getBoolean("isPurchasesFiltered", true);
                        if (filter
                                && disabledProductIds != null
                                && !TextUtils.isEmpty(productIdNew)
                                && disabledProductIds.contains(productIdNew))
                            continue;
                        productDetails = productNew;
                        break;
                    }
                }

                // cout is still 0 when the first match is found, so the method always returns on
                // that first match and later ids are never checked.
                if (cout == 0 && productDetails != null) return productDetails;

                if (productDetails != null)
                    cout++;
            }
        }
        return null;
    }

    /**
     * Handles a purchase reported by the billing client. A null purchase or a non-OK result is
     * logged and nothing is recorded. An auto-renewing purchase is recorded as state 1
     * (subscription), any other non-pending one as state 2 (in-app), keyed by its first product id
     * or null if it has none. Afterwards any purchase not yet acknowledged, pending ones included,
     * is acknowledged with BillingUpdateListener receiving the answer.
     */
    public final void handlePurchase(Purchase purchase, BillingResult billingResult) {
        try {
            if (purchase == null) {
                TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "handlePurchase failed: purchase is null ".concat(BillingManager.billingResultToString(billingResult)), null);
                return;
            }
            if (!isBillingResultOk(billingResult)) {
                TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "handlePurchase failed: " + BillingManager.billingResultToString(billingResult) + " " + BillingManager.describePurchase(purchase), null);
                return;
            }
            TraceLog.logTrace(TraceLog.formatWithHash("BsvBilling5", this), "handlePurchase OK: " + BillingManager.billingResultToString(billingResult) + BillingManager.describePurchase(purchase));

            // Pending purchases skip the state update; only the acknowledgement step below still
            // runs for them.
            boolean isPurchased = purchase.getPurchaseState() != Purchase.PurchaseState.PENDING;
            if (isPurchased) {
                boolean isSubs = purchase.isAutoRenewing();
                if (isSubs) {
                    applyPurchaseState(1, TideApplication.getAppContext(null), purchase.getProducts().size() == 0 ? null : (String) purchase.getProducts().get(0), true);
                } else {
                    applyPurchaseState(2, TideApplication.getAppContext(null), purchase.getProducts().size() == 0 ? null : (String) purchase.getProducts().get(0), true);
                }
            }
            if (!purchase.isAcknowledged()) {
                String tokentmp = purchase.getPurchaseToken();
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(tokentmp).build();
                billingClient.acknowledgePurchase(acknowledgeParams, new BillingUpdateListener(this));
            }

        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "handlePurchase", e);
        }
    }

    /**
     * Unless forced, a query needs a client and a connection (lastConnectedTime) with no disconnect since. The
     * first query, with lastQueryTime still 0, is never held back by time. After that it waits
     * 120000 ms, or 30 times that (3600000 ms, one hour) once purchased. force skips all of these
     * checks, including the null-client check. Only subscriptions are queried.
     */
    public final void queryPurchasesThrottled(Context context, boolean force) {
        // delta is taken before the checks, so the time limit compares the previous query with
        // now. Example: not purchased, last query 90 s ago, so 90000 ≤ 120000 and nothing runs; at
        // 150 s it runs.
        long now = System.currentTimeMillis();
        long delta = now - lastQueryTime;
        long divider = 1000 * 60 * 2;

        if (!force) {
            if (billingClient == null) return;

            if ((disconnectedTime >= lastConnectedTime) || lastConnectedTime == 0) return;

            // re-query at most every 2 minutes, or every hour once purchased
            if (lastQueryTime != 0) {
                boolean isPurchased = PreferenceStore.getInstance(TideApplication.getAppContext(context)).isDebugPurchased(true, true, true);
                if (isPurchased) divider = divider * 30;

                if (delta <= divider) return;
            }
        }

        // The timestamp is taken before the asynchronous call starts, so a second call arriving
        // during the query is held back as well.
        lastQueryTime = System.currentTimeMillis();
        TraceLog.logTrace(TraceLog.formatWithHash("BsvBilling5", this), "queryPurchasesAsync started");

        // Only subscription purchases are requested here; TaskCallback receives the list.
        queryPurchasesAsync(false, new TaskCallback(0, this, context));
    }

    /**
     * Asks the client for owned purchases of one type ("inapp" or "subs") and passes them to
     * ProductDetailsListener with the caller's callback. lastQueryTime is set here too, so direct
     * calls also restart the throttle window. A null client or any other throw is only logged, and
     * the callback is then never called.
     */
    public final void queryPurchasesAsync(boolean isInApp, PurchaseQueryCallback queryListener) {
        try {
            lastQueryTime = System.currentTimeMillis();
            String productType = isInApp ? "inapp" : "subs";
            billingClient.queryPurchasesAsync(productType, new ProductDetailsListener(this, isInApp, queryListener));
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "queryPurchasesAsync", e);
        }
    }

    /**
     * Collects the product ids hidden by offer tags of the form "hide-&lt;productId&gt;".
     */
    public final void setDisabledProductList(List<ProductDetails> products) {
        // For each offer tag "hide-<id>", both <id> and, if it has hyphens, the same id with
        // underscores are collected. Example: "hide-pro-year" adds "pro-year" and "pro_year",
        // while a bare "hide-" is ignored. disabledProductIds is replaced only when at least one
        // id was found, so a product list with no hide tags keeps the previous set. A null list
        // changes nothing.
        try {
            if (products != null) {
                HashSet<String> disabledProductIdsTemp = null;
                for (ProductDetails product : products) {

                    List<SubscriptionOfferDetails> subscriptionOfferDetailsList = product.getSubscriptionOfferDetails();
                    if (subscriptionOfferDetailsList == null) continue;
                    for (SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {
                        List<String> tags = subscriptionOfferDetails.getOfferTags();
                        if (tags == null) continue;
                        for (String tag : tags) {
                            if (tag.startsWith("hide-") && (tag.length() > 5)) {
                                String hideproduct = tag.substring(5);
                                if (TextUtils.isEmpty(hideproduct)) continue;

                                if (disabledProductIdsTemp == null)
                                    disabledProductIdsTemp = new HashSet<String>();
                                disabledProductIdsTemp.add(hideproduct);
                                if (hideproduct.contains("-"))
                                    disabledProductIdsTemp.add(hideproduct.replace("-", "_"));
                            }
                        }
                    }

                }
                if (disabledProductIdsTemp != null)
                    disabledProductIds = disabledProductIdsTemp;
            }
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "setDisabledProductList", e);
        }
    }

    /**
     * Requests product details for every configured id of one type in a single query, with the
     * answer going to ProductDetailsListener. The callback is called right away with (false, null)
     * when there is no client, when the id list is null or empty, or when building the query
     * throws, so callers always get an answer on those paths.
     */
    public static void queryProductDetails(BillingManager billingManager, boolean isInApp, PurchaseQueryCallback purchaseQueryCallback) {
        try {
            if (billingManager.billingClient == null) {
                TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", billingManager), "queryProductDetails mBillingClient == null isInApp=" + isInApp, null);
                purchaseQueryCallback.onPurchasesResult(false, null);
                return;
            }

            List productIds = billingManager.skuLists[isInApp ? 1 : 0];
            // A null list becomes -1 so that it and an empty list share the same early exit.
            int size = productIds == null ? -1 : productIds.size();
            if (size <= 0) {
                TraceLog.logTrace(TraceLog.formatWithHash("BsvBilling5", billingManager), "queryProductDetails size=0 isInApp=" + isInApp);
                purchaseQueryCallback.onPurchasesResult(false, null);
                return;
            }
            TraceLog.logTrace(TraceLog.formatWithHash("BsvBilling5", billingManager), "queryProductDetails started. isInApp=" + isInApp + " size=" + size);

            // one product query per configured product id
            ArrayList<QueryProductDetailsParams.Product> queryRequestList = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                queryRequestList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId((String) productIds.get(index))
                        .setProductType(isInApp ? "inapp" : "subs").build());
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(queryRequestList).build();

            billingManager.billingClient.queryProductDetailsAsync(params, new ProductDetailsListener(billingManager, isInApp, purchaseQueryCallback));
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", billingManager), "queryProductDetails", e);
            purchaseQueryCallback.onPurchasesResult(false, null);
        }
    }

    /**
     * Starts the client's connection with StartConnectionListener; connecting is set first so it
     * already holds before the listener can run. With no client the call only logs, and connecting
     * is left untouched.
     */
    public final void startConnection(final String tag) {
        try {
            if (billingClient == null) {
                TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "startConnection mBillingClient == null", null);
                return;
            }

            TraceLog.logTrace(TraceLog.formatWithHash("BsvBilling5", this), "startConnection ".concat(TraceLog.truncate(15000, tag)));
            connecting = true;
            billingClient.startConnection(new StartConnectionListener(4, this));

        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "startConnection", e);
        }
    }

    /**
     * A new connection attempt; its time lets the screens retry a connection that did not succeed.
     */
    public final void reconnect(String tag) {
        // The timestamp is taken even when startConnection then gives up for lack of a client.
        lastConnectAttemptTime = System.currentTimeMillis();
        startConnection(tag);
    }

    /**
     * Back on screen: the purchases are queried again, within the throttle unless forced.
     */
    public final void checkAfterResume(Activity activity, boolean force) {
        queryPurchasesThrottled(activity, force);
    }

    /**
     * Starts the purchase flow of the requested product and offer; the result of the launch is
     * kept in billingResult, the purchase itself arrives at BillingUpdateListener.
     */
    public final void purchase(PurchaseRequest request) {
        try {
            // Each of client, activity and product is required; without one the flow is not
            // launched and billingResult keeps its previous value.
            if (billingClient == null || request.activity == null || request.product == null) {
                TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "purchase: no client, activity or product", null);
                return;
            }
            String offerToken = request.offer == null ? null : request.offer.getOfferToken();
            BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(request.product);
            // An offer token is set only when an offer was chosen; a one-time product is launched
            // without one.
            if (offerToken != null)
                productParams.setOfferToken(offerToken);
            cachedToken = "productId=" + request.product.getProductId() + " offerToken=" + offerToken;
            BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(productParams.build())).build();
            billingResult = billingClient.launchBillingFlow(request.activity, params);
            // The launch is traced as an error whenever its result code is not OK, for example
            // USER_CANCELED or ITEM_ALREADY_OWNED.
            TraceLog.traceMessage(TraceLog.formatWithHash("BsvBilling5", this), "launchBillingFlow " + cachedToken + " " + billingResultToString(billingResult), !isBillingResultOk(billingResult));
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "purchase", e);
        }
    }

    /**
     * A short text of the billing state for a report.
     */
    public final String describe(Context context) {
        // Combines the purchased flag, the connection fields and the last launch result into one
        // line.
        return TraceLog.formatWithHash("BsvBilling5", this) + " purchased=" + PreferenceStore.getInstance(TideApplication.getAppContext(context)).isDebugPurchased(true, true, true)
                + " connecting=" + connecting + " lastConnectedTime=" + lastConnectedTime + " disconnectedTime=" + disconnectedTime
                + " " + billingResultToString(billingResult);
    }

    /**
     * Records the store currency code from product details. The field is first filled from the
     * "PriceCurrencyCode" preference if empty. An empty new code is ignored, and an unchanged one
     * returns without writing. Example: preference "USD", new code "EUR" logs the change, sets the
     * field and writes "EUR" back to preferences; a second "EUR" does nothing.
     */
    public final void storePriceCurrencyCode(String priceCurrencyCodeparam) {
        priceCurrencyCode = TextUtils.isEmpty(priceCurrencyCode) ? PreferenceStore.getInstance(null).getString("PriceCurrencyCode", null) : priceCurrencyCode;
        if (TextUtils.isEmpty(priceCurrencyCodeparam)) return;

        String oldPriceCurrencyCode = priceCurrencyCode;
        if (TextUtils.isEmpty(priceCurrencyCodeparam) && TextUtils.isEmpty(oldPriceCurrencyCode))
            return;

        if (Objects.equals(priceCurrencyCodeparam, oldPriceCurrencyCode))
            return;

        TraceLog.logTrace(TraceLog.formatWithHash("BsvBilling5", this), "storePriceCurrencyCode to " + TraceLog.truncate(15000, priceCurrencyCodeparam) + " from: " + TraceLog.truncate(15000, priceCurrencyCode));
        priceCurrencyCode = priceCurrencyCodeparam;
        PreferenceStore.getInstance(null).putString("PriceCurrencyCode", priceCurrencyCodeparam);
    }

    /**
     * Builds a multi-line trace of a product, its one-time offer and its subscription offers with
     * every pricing phase. With a non-empty offerToken, only offers with that token, or with no
     * token, are listed. Every currency code met is passed to storePriceCurrencyCode, so the last
     * one traced is the one kept. On any exception it returns the exception message.
     */
    public final String traceProductDetails(ProductDetails productDetails, String offerToken) {
        if (productDetails == null) return " ProductDetails is null";

        try {
            String res = " Product: id=" + TraceLog.truncate(15000, productDetails.getProductId()) + " name=" + TraceLog.truncate(15000, productDetails.getName())
                    + " title=" + TraceLog.truncate(15000, productDetails.getTitle())
                    + " type=" + TraceLog.truncate(15000, productDetails.getProductType())
                    + " desc=" + TraceLog.truncate(15000, productDetails.getDescription());

            OneTimePurchaseOfferDetails oneTimePurchaseOffer = productDetails.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOffer != null) {
                String priceCurrencyCodeparam = oneTimePurchaseOffer.getPriceCurrencyCode();
                res += "\r\n OneTimePurchaseOffer price=" + TraceLog.truncate(15000, oneTimePurchaseOffer.getFormattedPrice())
                        + " PriceCurrencyCode=" + TraceLog.truncate(15000, priceCurrencyCodeparam);
                storePriceCurrencyCode(priceCurrencyCodeparam);
            }

            List<SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            if (subscriptionOfferDetailsList != null) {
                res += "\r\n SubscriptionOfferDetails size=" + subscriptionOfferDetailsList.size() + " ";
                for (SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {
                    String offerTokenNew = subscriptionOfferDetails.getOfferToken();
                    // An offer whose own token is empty is kept even when a token filter is given.
                    if (!TextUtils.isEmpty(offerToken))
                        if (!TextUtils.isEmpty(offerTokenNew))
                            if (!offerTokenNew.equals(offerToken)) continue;

                    res += "\r\n SubscriptionOfferDetails OfferToken=" + TraceLog.truncate(15000, offerTokenNew) + " tags=" + TraceLog.describeList(subscriptionOfferDetails.getOfferTags());
                    List<PricingPhase> pricingPhaseList = null;
                    PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
                    if (pricingPhases != null)
                        pricingPhaseList = (List<PricingPhase>) pricingPhases.getPricingPhaseList();
                    if (pricingPhaseList != null) {
                        res += "\r\n pricingPhaseList size=" + pricingPhaseList.size() + " ";
                        for (PricingPhase pricingPhase : pricingPhaseList) {
                            String priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                            storePriceCurrencyCode(priceCurrencyCode);
                            res += "\r\n pricingPhase period=" + TraceLog.truncate(15000, pricingPhase.getBillingPeriod())
                                    + " FormattedPrice=" + TraceLog.truncate(15000, pricingPhase.getFormattedPrice())
                                    + " getPriceCurrencyCode=" + TraceLog.truncate(15000, priceCurrencyCode)
                                    + " PriceAmountMicros=" + pricingPhase.getPriceAmountMicros()
                                    + " BillingCycleCount=" + pricingPhase.getBillingCycleCount()
                                    + " RecurrenceMode=" + pricingPhase.getRecurrenceMode();
                        }
                    }
                }
            }

            return res;
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "traceProductDetails", e);
            return e.getMessage();
        }
    }

    /**
     * Traces each product of the list with no offer filter, so every product's currency codes get
     * stored as a side effect.
     */
    public final String traceProductDetailsList(List<ProductDetails> detailsList) {
        try {
            if (detailsList == null) return " ProductDetails is null";
            if (detailsList.size() == 0) return " ProductDetails is empty";

            String res = " ProductDetails size=" + detailsList.size() + " ";
            for (ProductDetails productDetails : detailsList) {
                res = res + "\r\n" + traceProductDetails(productDetails, null);
            }
            return res;
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", this), "traceProductDetailsList", e);
            return e.getMessage();
        }
    }

    /**
     * Records a purchase state: 1 for a subscription, 2 for an in-app item, anything else passed
     * through as is. When purchase is true, "PurchaseShop" is set to "Google" first. With a holder
     * factory present, the matching holder method is called, and for states 1 and 2 with a
     * non-empty id the id is stored under a "_GoogleStore"-suffixed key. Without one, the whole
     * record goes to PreferenceStore.savePurchaseState instead.
     */
    public final void applyPurchaseState(int state, Context context, String productId, boolean purchase) {
        if (purchase) {
            PreferenceStore.getInstance(context).putString("PurchaseShop", "Google");
        }
        if (holderFactory != null) {
            // holderFactory.holder is cast directly to DelegatingHolder, so a holder of any other
            // type throws a ClassCastException here.
            DelegatingHolder holder = (DelegatingHolder) holderFactory.holder;
            if (state == 2) {
                holder.updateInAppPurchase(productId, purchase);
            } else if (state == 1) {
                holder.updateSubsPurchase(productId, purchase);
            } else {
                holder.updatePurchaseState(state, productId, purchase);
            }

            if (purchase && state == 1 && !TextUtils.isEmpty(productId)) {
                PreferenceStore.getInstance(null).putString("isPurchasedInAppID".concat("_GoogleStore"), productId);
            } else if (purchase && state == 2 && !TextUtils.isEmpty(productId)) {
                PreferenceStore.getInstance(null).putString("isPurchasedSubsID".concat("_GoogleStore"), productId);
            }
        } else {
            PreferenceStore.getInstance(context).savePurchaseState(state, productId, purchase);
        }
    }
}
