/*
 * One class plays two roles, told apart by kind: the connection listener (4) and the callback of
 * each product-details query (0, then 1). Connection state lives on the shared BillingManager.
 * Connecting is cleared on every setup result and on disconnect. queryInProgress is set before the
 * first query and stays set through both queries. The billing dialog, if open, is refreshed after
 * setup and after the last query.
 */
package unnamed;

import com.Galrarel.etide.TideApplication;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Kind 4: the connection listener of the billing client. Once connected it loads the product
 * details, subscriptions first (kind 0) and then in-app products (kind 1), and queries the
 * purchases.
 */
public final class StartConnectionListener implements BillingClientStateListener, PurchaseQueryCallback {
    public final int kind;
    public final BillingManager manager;

    public StartConnectionListener(int kind, BillingManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        boolean ok = BillingManager.isBillingResultOk(billingResult);
        TraceLog.traceMessage(TraceLog.formatWithHash("BsvBilling5", manager), "onBillingSetupFinished " + BillingManager.billingResultToString(billingResult), !ok);
        manager.connecting = false;
        // Set even when setup failed, so the attempt counts as finished whatever its result.
        manager.initialized = true;
        if (ok) {
            manager.lastConnectedTime = System.currentTimeMillis();
            manager.queryInProgress = true;
            // The kind 0 listener brings the subscription result back to onPurchasesResult, which
            // starts the in-app query in turn.
            BillingManager.queryProductDetails(manager, false, new StartConnectionListener(0, manager));
            manager.connected = true;
            manager.queryPurchasesThrottled(TideApplication.getAppContext(null), true);
        }
        // Also runs on failure, so the dialog can show the result of setup.
        refreshDialog();
    }

    @Override
    public void onBillingServiceDisconnected() {
        TraceLog.logTrace(TraceLog.formatWithHash("BsvBilling5", manager), "onBillingServiceDisconnected");
        manager.connecting = false;
        manager.disconnectedTime = System.currentTimeMillis();
    }

    /**
     * The product details of one type have arrived.
     */
    @Override
    public void onPurchasesResult(boolean success, List list) {
        // The in-app query follows whatever the subscription query returned, since success and
        // list are not read here.
        if (kind == 0) {
            BillingManager.queryProductDetails(manager, true, new StartConnectionListener(1, manager));
            return;
        }
        // Cleared only after the kind 1 result, so it covers both queries.
        manager.queryInProgress = false;
        refreshDialog();
    }

    private static void refreshDialog() {
        if (BillingDialog.current != null) {
            BillingDialog.current.refresh();
        }
    }
}
