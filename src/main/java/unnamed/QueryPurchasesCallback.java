package unnamed;

import android.content.Context;

import java.util.List;

/**
 * The answer of the in-app purchases query that follows the subscriptions query. When both
 * queries succeeded and neither holds a purchase, the purchased state is cleared as a whole.
 */
public final class QueryPurchasesCallback implements PurchaseQueryCallback {
    public final BillingManager manager;
    public final boolean subsSuccess;
    public final Context context;
    public final boolean hasSubs;

    public QueryPurchasesCallback(BillingManager manager, boolean subsSuccess, Context context, boolean hasSubs) {
        this.manager = manager;
        this.subsSuccess = subsSuccess;
        this.context = context;
        this.hasSubs = hasSubs;
    }

    @Override
    public void onPurchasesResult(boolean success, List list) {
        boolean hasPurchases = BillingManager.hasPurchasedItems(list);
        if (success) {
            manager.applyPurchaseState(2, context, null, hasPurchases);
            manager.purchasedLists[1] = list;
            if (subsSuccess && !hasSubs && !hasPurchases) {
                manager.applyPurchaseState(0, context, null, false);
            }
        }
    }
}
