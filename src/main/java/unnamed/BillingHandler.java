package unnamed;

import android.content.Context;

/**
 * The app's billing entry: starts a purchase and describes the billing state.
 */
public interface BillingHandler {
    boolean purchase(PurchaseRequest request);

    String describe(Context context);
}
