package unnamed;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;

/**
 * What to buy: the product, the subscription offer (null for an in-app product) and the activity
 * the purchase flow starts from.
 */
public final class PurchaseRequest {
    public static final PurchaseRequest DEFAULT = new PurchaseRequest(null, null, null);

    public final Activity activity;
    public final ProductDetails product;
    public final SubscriptionOfferDetails offer;

    public PurchaseRequest(Activity activity, ProductDetails product, SubscriptionOfferDetails offer) {
        this.activity = activity;
        this.product = product;
        this.offer = offer;
    }
}
