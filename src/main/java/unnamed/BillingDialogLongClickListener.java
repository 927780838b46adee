package unnamed;

import android.view.View;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;

/**
 * A long click on the close button shows the billing state in the dialog's error line.
 */
public final class BillingDialogLongClickListener implements View.OnLongClickListener {
    public final BillingDialog dialog;

    public BillingDialogLongClickListener(BillingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onLongClick(View view) {
        HolderFactory services = BillingManager.getInstance().holderFactory;
        if (services != null) {
            dialog.showText(R.id.error, services.holder.describeBillingState(TideApplication.instance));
        }
        return true;
    }
}
