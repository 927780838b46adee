/*
 * Receives billing callbacks for a BillingManager and writes each result to the trace log, marked
 * as an error whenever the result is not OK. Purchase updates are also handed to the manager one
 * by one, and a text summary of the update is kept on the manager as cachedPackage.
 */
package unnamed;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class BillingUpdateListener implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    public final BillingManager manager;

    public BillingUpdateListener(BillingManager manager) {
        this.manager = manager;
    }

    public void onAcknowledgePurchaseResponse(BillingResult result) {
        String message2 =
                "onAcknowledgePurchaseResponse "
                        .concat(BillingManager.billingResultToString(result));
        TraceLog.traceMessage(TraceLog.formatWithHash("BsvBilling5", manager), message2, !BillingManager.isBillingResultOk(result));
    }

    public void onPurchasesUpdated(BillingResult result, List purchases) {
        String details =
                "PurchasesUpdatedListener  "
                        + BillingManager.billingResultToString(result)
                        + " size="
                        + (purchases == null ? -1 : purchases.size());

        TraceLog.traceMessage(TraceLog.formatWithHash("BsvBilling5", manager), details, !BillingManager.isBillingResultOk(result));

        if (purchases != null) {
            manager.lastQueryTime = System.currentTimeMillis();
            for (Purchase purchase : (List<Purchase>) purchases) {
                manager.handlePurchase(purchase, result);
                details += "\r\n" + BillingManager.describePurchase(purchase);
            }
        }

        // Stored even when purchases is null; for two purchases it holds the header line plus two
        // CRLF-separated purchase descriptions.
        manager.cachedPackage = details;
    }
}
