/*
 * Each button of the billing dialog gets its own instance, and the kind chosen at construction
 * picks the action in onClick. Kinds 1 to 3 write the choice into the dialog's selected fields and
 * redraw it. Kind 4 buys whatever those fields hold, through the holder of BillingManager's holder
 * factory. Any exception thrown by an action is logged with the kind rather than passed on.
 */
package unnamed;

import android.view.View;

import com.Galrarel.etide.R;
import com.android.billingclient.api.ProductDetails;

/**
 * The billing dialog's buttons: 0 close, 1 the 30-day offer, 2 the 365-day offer, 3 the in-app
 * product, 4 buy the selected option, 5 send a report.
 */
public final class BillingDialogClickListener implements View.OnClickListener {
    public final BillingDialog dialog;
    public final int kind;

    public BillingDialogClickListener(BillingDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (kind) {
                case 0:
                    dialog.dismissDialog(false, false);
                    return;
                case 1:
                    select(R.id.purchase_subscription30, dialog.subscriptionProduct, dialog.subscription30Offer);
                    return;
                case 2:
                    select(R.id.purchase_subscription365, dialog.subscriptionProduct, dialog.subscription365Offer);
                    return;
                case 3:
                    // An in-app product has no subscription offer, so the offer is null.
                    select(R.id.purchase_inapp, dialog.inAppProduct, null);
                    return;
                case 4: {
                    // With no holder factory, or no holder in it, the purchase is skipped without
                    // any message.
                    HolderFactory services = BillingManager.getInstance().holderFactory;
                    BillingHandler handler = services == null ? null : services.holder;
                    if (handler != null) {
                        handler.purchase(new PurchaseRequest(dialog.getActivity(), dialog.selectedProduct, dialog.selectedOffer));
                    }
                    return;
                }
                // Every kind other than 0 to 4 sends a report.
                default:
                    TraceLog.sendReport(dialog.getActivity(), dialog.getString(R.string.reportErrorOrAskQuestion),
                            BillingManager.getInstance().describe(dialog.getContext()));
                    return;
            }
        } catch (Throwable e) {
            TraceLog.traceError("BsvBillingDialog", "onClick " + kind, e);
        }
    }

    private void select(int buttonId, ProductDetails product, ProductDetails.SubscriptionOfferDetails offer) {
        dialog.selectedButtonId = buttonId;
        dialog.selectedProduct = product;
        dialog.selectedOffer = offer;
        // The refresh makes the dialog show the new selection.
        dialog.refresh();
    }
}
