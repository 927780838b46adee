/*
 * Shows the premium purchase choices and keeps them in step with billing, preference and ads
 * state. initDialog attaches listeners to the close, help, report, option and purchase views and
 * then calls refresh. Each refresh re-reads the product, offer and flag fields, passes the two
 * subscription offers and the one-time product through bindSubscriptionOption and
 * bindPurchaseOption, picks a default selection, and sets the status, details and button texts.
 * Those helpers share purchaseText and maxDetails, which refresh resets to null before each pass
 * so that each collects the longest text of that pass.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;

/**
 * Purchase dialog offering a 30-day offer, a 365-day offer and a one-time in-app product. The
 * static current points at this dialog from the end of a successful initDialog until it is dismissed.
 */
public class BillingDialog extends BaseTideDialog {

    /**
     * Serves both as the log tag and as the fragment tag that create shows the dialog under.
     */
    private static final String TAG = "BsvBillingDialog";

    public static BillingDialog current;
    public BsvActivity helper;
    public ProductDetails inAppProduct;
    public ProductDetails subscriptionProduct;
    public OneTimePurchaseOfferDetails inAppPriceInfo;
    public SubscriptionOfferDetails subscription30Offer;
    public SubscriptionOfferDetails subscription365Offer;
    public ProductDetails selectedProduct;
    public SubscriptionOfferDetails selectedOffer;
    public String price;
    /**
     * View id of the chosen option, where 0 means nothing is chosen yet; refresh picks a default
     * only while it is 0, so a choice survives later refreshes.
     */
    public int selectedButtonId = 0;
    /**
     * Longest price or period text bound during the current refresh; it fills every option's
     * placeholder, and when it stays empty it means no option could be shown.
     */
    public String purchaseText = null;
    public boolean purchased = false;
    public boolean purchaseEnabled = false;
    public boolean loading = false;
    /**
     * Longest offer description of the current refresh, shown in details_max.
     */
    public String maxDetails;
    public boolean rewardedAdsEnabled = false;
    public BillingManager billing;

    public BillingDialog() {
        super(R.layout.bsv_billing_dialog);
        helper = getBsvActivity();
        dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Unlike the no-arg constructor, this one sets neither helper nor the dialog size.
     */
    public BillingDialog(int layoutId) {
        super(layoutId);
    }

    /**
     * Shows the dialog over the activity.
     */
    public static BillingDialog create(BsvActivity activity) {
        BillingDialog dialog = new BillingDialog();
        dialog.show(activity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    @Override
    public final String getLogTag() {
        return TAG;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        current = null;
        super.onDismiss(dialog);
    }

    @Override
    public final void initDialog() {
        super.initDialog();
        try {
            prepareViews();
            // The layout-id constructor never sets helper, so it is looked up again here when it
            // is missing.
            if (helper == null) {
                helper = getBsvActivity();
            }
            TraceLog.logTrace(TAG, "onCreateDialog");
            // Each BillingDialogClickListener gets an action code by view: 0 for menuClose, 1 to 3
            // for the three options, 4 for the purchase button, and 5 shared by menuHelp and
            // sendReport.
            findView(R.id.menuClose).setOnClickListener(new BillingDialogClickListener(this, 0));
            findView(R.id.menuClose).setOnLongClickListener(new BillingDialogLongClickListener(this));
            findView(R.id.purchase_subscription30).setOnClickListener(new BillingDialogClickListener(this, 1));
            findView(R.id.purchase_subscription365).setOnClickListener(new BillingDialogClickListener(this, 2));
            findView(R.id.purchase_inapp).setOnClickListener(new BillingDialogClickListener(this, 3));
            BsvActivity.initAgreementLink((TextView) findView(R.id.Terms_Of_Use), getString(R.string.Terms_Of_Use),
                    getString(R.string.Terms_Of_Use), BsvBase.getTermsOfUseUrl(BsvActivity.instance));
            BsvActivity.initAgreementLink((TextView) findView(R.id.PrivacePolicy), getString(R.string.PrivacePolicy),
                    getString(R.string.PrivacePolicy), BsvBase.getPrivacyPolicyUrl(BsvActivity.instance));

            findView(R.id.menuHelp).setOnClickListener(new BillingDialogClickListener(this, 5));

            // The rewarded-ad button gets no listener: the code has no reward handling.

            findView(R.id.purchase_button).setOnClickListener(new BillingDialogClickListener(this, 4));

            showText(R.id.features, TideApplication.instance.getFeatures(getContext()));

            findView(R.id.sendReport).setOnClickListener(new BillingDialogClickListener(this, 5));

            refresh();

            styleView(R.id.menuClose);
            styleView(R.id.menuHelp);
            styleView(R.id.Terms_Of_Use);
            styleView(R.id.PrivacePolicy);
            current = this;
        } catch (Throwable e) {
            // refresh catches its own errors, so a failure there never reaches this toast.
            TraceLog.traceErrorWithToast(getContext(), TAG, "onCreateDialog", e);
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        try {
            getContext();
            billing = BillingManager.getInstance();
            purchased = PreferenceStore.getInstance(TideApplication.getAppContext(getContext())).isDebugPurchased(true, true, true);
            PreferenceStore store = PreferenceStore.getInstance(null);
            // cached flag: -1 not read yet, 1 enabled, 0 disabled
            if (store.googleStoreEnabled == -1) {
                store.googleStoreEnabled = store.getBoolean("GoogleStoreEnabled", true) ? 1 : 0;
            }
            boolean googleStore = store.googleStoreEnabled == 1;

            if (purchased) {
                setText(R.id.Thank_you_for_your_purchase, BillingDialogSource.getPurchasedText(getContext()));
                inAppProduct = null;
                subscriptionProduct = null;
                inAppPriceInfo = null;
                subscription30Offer = null;
                subscription365Offer = null;
                // With billing null, the bind, price and details steps below all take their empty
                // paths.
                billing = null;
            } else {
                // The flag passed to findPurchasedProductDetails chooses between the one-time
                // product (true) and the subscription (false); with the store off, both stay null.
                inAppProduct = googleStore ? billing.findPurchasedProductDetails(true) : null;
                subscriptionProduct = googleStore ? billing.findPurchasedProductDetails(false) : null;
                OneTimePurchaseOfferDetails inAppOffer = null;
                if (googleStore && inAppProduct != null) {
                    // A failure here is logged and leaves the one-time offer null, which hides
                    // that option instead of aborting the refresh.
                    try {
                        inAppOffer = inAppProduct.getOneTimePurchaseOfferDetails();
                    } catch (Throwable e) {
                        TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", billing), "getPurchaseOfferDetailsInApp", e);
                    }
                }
                inAppPriceInfo = inAppOffer;
                // Both offers come from the same subscription product: the 30 slot takes the offer
                // found for "first" and the 365 slot the one found for "second".
                subscription30Offer = googleStore ? BillingManager.findOfferDetails(subscriptionProduct, "first") : null;
                subscription365Offer = googleStore ? BillingManager.findOfferDetails(subscriptionProduct, "second") : null;
                AdsManager ads = TideApplication.instance.adsController;
                if (ads != null) {
                    getContext();
                    // All four conditions must hold; the preference defaults to 1, so it turns
                    // rewarded ads off only when it is stored as 0.
                    rewardedAdsEnabled = AdsProvider.isAdsAllowed() && ads.isActive() && AdsManager.rewardedAd != null
                            && PreferenceStore.getInstance(null).getInt("AdsRewardedEnabled", 1) != 0;
                } else {
                    rewardedAdsEnabled = false;
                }
            }

            // Reset before binding, because bindPurchaseOption only ever replaces this value with
            // longer text, so a value left from the last pass would otherwise win.
            purchaseText = null;

            // After a purchase the view goes INVISIBLE, not GONE, so its space is kept.
            setViewVisibility(R.id.removeAds_and_support, purchased ? View.INVISIBLE : View.VISIBLE);
            setVisible(R.id.Thank_you_for_your_purchase, purchased);

            bindSubscriptionOption(R.id.purchase_subscription30, R.id.purchase_subscription30_1,
                    R.id.purchase_subscription30_2, R.id.purchase_subscription30_3, R.id.purchase_subscription30Border,
                    billing, subscription30Offer);
            bindSubscriptionOption(R.id.purchase_subscription365, R.id.purchase_subscription365_1,
                    R.id.purchase_subscription365_2, R.id.purchase_subscription365_3, R.id.purchase_subscription365Border,
                    billing, subscription365Offer);
            // The one-time price needs both a manager and offer details; if getFormattedPrice
            // fails, the failure is logged and the price stays null.
            String inAppPrice = null;
            if (billing != null && inAppPriceInfo != null) {
                getContext();
                try {
                    inAppPrice = inAppPriceInfo.getFormattedPrice();
                } catch (Throwable e) {
                    TraceLog.traceError(TraceLog.formatWithHash("BsvBilling5", billing), "getPrice", e);
                }
            }
            price = inAppPrice;
            // The forever string acts as the in-app period, so that option is shown only when a
            // price exists.
            String priceDescription = price != null && billing != null ? TideApplication.getAppContext(getContext()).getString(R.string.forever) : null;

            bindPurchaseOption(R.id.purchase_inapp, R.id.purchase_inapp1, R.id.purchase_inapp2,
                    R.id.purchase_inapp3, R.id.purchase_inappBorder, price, priceDescription);

            // Every placeholder gets the same longest text, so each one reserves room for the
            // longest price or period among the shown options.
            setText(R.id.purchase_subscription30_3, purchaseText);
            setText(R.id.purchase_subscription365_3, purchaseText);
            setText(R.id.purchase_inapp3, purchaseText);

            // True when nothing is purchased and no option was bound, since any shown option
            // leaves purchaseText non-empty.
            boolean billingUnavailable = !purchased && TextUtils.isEmpty(purchaseText);

            purchaseEnabled = !purchased && billingUnavailable && googleStore;

            // !purchased is checked first, so billing, which the purchased branch sets to null, is
            // read only after getInstance supplied it; any one of the four manager states counts
            // as loading.
            loading = !purchased && googleStore && billingUnavailable
                    && (!billing.initialized || billing.connecting || billing.queryInProgress || billing.connected);

            // Runs only while nothing is chosen and at least one option was shown. It prefers the
            // 30 offer, then the 365 offer, then the one-time product, and it checks that each
            // product and offer exist rather than that their views are visible.
            if (selectedButtonId == 0 && !billingUnavailable) {
                boolean setup = false;
                if (subscriptionProduct != null && subscription30Offer != null) {
                    selectedButtonId = R.id.purchase_subscription30;
                    selectedProduct = subscriptionProduct;
                    selectedOffer = subscription30Offer;
                    setup = true;
                }
                if (!setup) {
                    if (subscriptionProduct != null && subscription365Offer != null) {
                        selectedButtonId = R.id.purchase_subscription365;
                        selectedProduct = subscriptionProduct;
                        selectedOffer = subscription365Offer;
                        setup = true;
                    }
                    if (!setup && inAppProduct != null) {
                        selectedButtonId = R.id.purchase_inapp;
                        selectedProduct = inAppProduct;
                        selectedOffer = null;
                    }
                }
            }
            // With nothing selected the id is 0, so the button reads as subscribe.
            showText(R.id.purchase_button, !googleStore || purchased
                    ? null : (getString(selectedButtonId == R.id.purchase_inapp ? R.string.core_purchase : R.string.core_subscribe)));

            setVisible(R.id.features, !purchased);

            // The branches are checked in order: loading dots first, then the manager's
            // pendingSku, then no text while the store is on, and otherwise the unavailable
            // message. pendingSku is read only when purchaseEnabled is true, which implies billing
            // is set.
            showText(R.id.error,
                    loading ? BsvBase.addAnimatedDots(getString(R.string.loading))
                            : purchaseEnabled ? billing.pendingSku
                            : googleStore ? null
                            : getString(R.string.core_premuim_unavailable));
            // Reset so that the three setSubscriptionDetails calls below keep the longest
            // description for details_max.
            maxDetails = null;

            String details30 = purchased || billing == null
                    ? null
                    : billing.getOfferDescription(getContext(), subscription30Offer);
            setSubscriptionDetails(R.id.subscription_details30, details30,
                    selectedButtonId == R.id.purchase_subscription30);

            String details365 = purchased || billing == null
                    ? null
                    : billing.getOfferDescription(getContext(), subscription365Offer);
            setSubscriptionDetails(R.id.subscription_details365, details365,
                    selectedButtonId == R.id.purchase_subscription365);
            // Every "99" in the purchase_inapp string is replaced with the formatted price.
            String priceText = purchased || price == null
                    ? null
                    : getString(R.string.purchase_inapp).replace("99", price);
            setSubscriptionDetails(R.id.purchase_details, priceText,
                    selectedButtonId == R.id.purchase_inapp);

            setText(R.id.details_max, maxDetails);

            setVisible(R.id.progressBar, loading);

            // Shown only when rewarded ads are enabled and the dialog is not loading from the
            // store.
            setVisible(R.id.RewardedAdsButton, !rewardedAdsEnabled ? false
                    : !(loading && googleStore));

            // Hidden unless the language is Russian, the Google store is off, or purchasing is
            // enabled and loading has finished. The text ends with the app id on its own line.
            showText(R.id.sendReport, (((BsvBase.getLanguageIndex() != 3) && (!purchaseEnabled || loading)) && googleStore) ? null
                    : BsvBase.joinWithSeparator(getString(R.string.reportErrorOrAskQuestion),
                    PreferenceStore.getInstance(null).getAppId()
                    , false, "\n"));
        } catch (Throwable e) {
            TraceLog.traceError(TAG, "refresh", e);
        }
    }

    /**
     * Fills one details view and tracks the longest description in maxDetails. After a purchase it
     * hides the view as GONE and leaves maxDetails alone. Otherwise the view shows only for the
     * selected option and only when it has text. Ties keep the earlier description because the
     * length check is strict.
     */
    public final void setSubscriptionDetails(int id, String description, boolean selected) {
        if (purchased) {
            setViewVisibility(id, View.GONE);
            return;
        }

        setText(id, description);
        setVisible(id, selected && !TextUtils.isEmpty(description));

        if (!TextUtils.isEmpty(description) && (TextUtils.isEmpty(maxDetails) || maxDetails.length() < description.length())) {
            maxDetails = description;
        }
    }


    /**
     * Takes price and period from the offer's last pricing phase and passes them to
     * bindPurchaseOption. A null manager, offer or phase gives null texts, which hides the option,
     * and the period is asked for only once a price exists.
     */
    public final void bindSubscriptionOption(int rootId, int priceId, int periodId, int placeholderId, int borderId,
                                             BillingManager manager, SubscriptionOfferDetails offer) {
        PricingPhase phase = manager != null && offer != null ? manager.getLastPricingPhase(offer) : null;
        String price = manager != null && phase != null ? manager.getPriceText(getContext(), phase) : null;
        String period = manager != null && phase != null && price != null
                ? manager.getPeriodText(getContext(), phase) : null;

        bindPurchaseOption(rootId, priceId, periodId, placeholderId, borderId, price, period);
    }

    /**
     * An option is shown only when both price and period are non-empty; each text then replaces
     * purchaseText if it is longer, price first. Example: after "$1.99" and "1 month",
     * purchaseText is "1 month" (7 chars); a later "$19.99" (6) leaves it, but "12 months" (9)
     * replaces it.
     */
    public final void bindPurchaseOption(int rootId, int priceId, int periodId, int placeholderId, int borderId,
                                         String price, String period) {
        boolean visible = !TextUtils.isEmpty(price) && !TextUtils.isEmpty(period);
        if (visible) {
            setText(priceId, price);
            setText(periodId, period);
            if (!TextUtils.isEmpty(price) && (TextUtils.isEmpty(purchaseText)
                    || purchaseText.length() < price.length())) {
                purchaseText = price;
            }
            if (!TextUtils.isEmpty(period) && (TextUtils.isEmpty(purchaseText)
                    || purchaseText.length() < period.length())) {
                purchaseText = period;
            }
        }

        setVisible(rootId, visible);
        setVisible(priceId, visible);
        setVisible(periodId, visible);
        // This compares against the selection as it stood when refresh began, because the default
        // selection is picked only after binding.
        setVisible(borderId, visible && rootId == selectedButtonId);

        // the placeholder keeps its space while options are shown
        setViewVisibility(placeholderId, visible ? View.INVISIBLE : View.GONE);
    }

}
