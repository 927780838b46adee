/*
 * Receives billing query answers for the product type chosen by isInApp: product details are
 * traced, stored in the manager's arrays and handed to the callback, while purchases answers are
 * only traced and handed on. Either way the callback gets the list whatever the result code.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * The answer of a product details query (kept in the manager's slot of its type, hide- tags
 * applied) or of a purchases query, passed on to the callback with the OK flag.
 */
public final class ProductDetailsListener implements ProductDetailsResponseListener, PurchasesResponseListener {
    public final BillingManager manager;
    public final boolean isInApp;
    public final PurchaseQueryCallback callback;

    public ProductDetailsListener(BillingManager manager, boolean isInApp, PurchaseQueryCallback callback) {
        this.manager = manager;
        this.isInApp = isInApp;
        this.callback = callback;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        boolean ok = BillingManager.isBillingResultOk(billingResult);
        TraceLog.traceMessage(TraceLog.formatWithHash("BsvBilling5", manager), "onProductDetailsResponse isInApp=" + isInApp + " " + BillingManager.billingResultToString(billingResult) + manager.traceProductDetailsList(list), !ok);
        // The billing result is kept even on failure, so the slot always holds the last answer;
        // index 1 is in-app, 0 the other type.
        manager.billingResults[isInApp ? 1 : 0] = billingResult;
        // The product list is replaced only on success, so a failed query leaves the earlier list
        // in place.
        if (ok) {
            manager.productDetails[isInApp ? 1 : 0] = list;
            manager.setDisabledProductList(list);
        }
        callback.onPurchasesResult(ok, list);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        boolean ok = BillingManager.isBillingResultOk(billingResult);
        TraceLog.traceMessage(TraceLog.formatWithHash("BsvBilling5", manager), "onQueryPurchasesResponse isInApp=" + isInApp + " " + BillingManager.billingResultToString(billingResult) + " " + BillingManager.describePurchaseList(list), !ok);
        // Unlike product details, this answer changes no manager state.
        callback.onPurchasesResult(ok, list);
    }
}
