package unnamed;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;

/**
 * The app's services: the billing manager with its client, and the holder that records the
 * purchase state (DelegatingHolder: target the manager, state the Google and RuStore flags, -1
 * not known yet). Creating it starts the connection.
 */
public final class HolderFactory {
    public final BillingManager billing;
    public final DelegatingHolder holder;

    public HolderFactory(Context context) {
        billing = BillingManager.getInstance();
        billing.billingClient = BillingClient.newBuilder(context)
                .setListener(new BillingUpdateListener(billing))
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        holder = new DelegatingHolder(0, billing, new int[]{-1, -1}, true);
        billing.holderFactory = this;
        billing.reconnect("init");
    }
}
