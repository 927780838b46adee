package unnamed;

import android.content.Context;

import com.Galrarel.etide.R;

/**
 * What the screens ask of billing: the remove-ads dialog (or the store pages once purchased) and
 * the title of its button.
 */
public interface BillingDialogSource {
    boolean showSubscriptionDialog(BsvActivity activity);

    String getButtonTitle(Context context);

    static String getDefaultTitle(Context context) {
        return context.getString(R.string.core_premium);
    }

    static String getPurchasedText(Context context) {
        return context.getString(R.string.Thank_you_for_your_purchase);
    }
}
