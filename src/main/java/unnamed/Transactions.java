package unnamed;

import android.content.Context;

import com.Galrarel.etide.R;

/**
 * Billing period text.
 */
public final class Transactions {
    /**
     * An ISO 8601 billing period as words: "P1M" gives "month", "P3M" "3 months", "P1Y" "year".
     * A period of another form is returned as it is.
     */
    public static String formatPeriod(Context context, String billingPeriod) {
        if (billingPeriod == null || !billingPeriod.matches("P\\d+[DWMY]")) {
            return billingPeriod;
        }
        int count = Integer.parseInt(billingPeriod.substring(1, billingPeriod.length() - 1));
        int id;
        switch (billingPeriod.charAt(billingPeriod.length() - 1)) {
            case 'D':
                id = R.plurals.core_period_days;
                break;
            case 'W':
                id = R.plurals.core_period_weeks;
                break;
            case 'M':
                id = R.plurals.core_period_months;
                break;
            default:
                id = R.plurals.core_period_years;
                break;
        }
        return context.getResources().getQuantityString(id, count, count);
    }
}
