package unnamed;

import java.util.List;

/**
 * The answer of a product details or purchases query: success and the list delivered (null on
 * failure).
 */
public interface PurchaseQueryCallback {
    void onPurchasesResult(boolean success, List list);
}
