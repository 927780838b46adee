package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * Turns a spinner position into its value, as BsvActivity.setSpinnerAdapter does: the number at
 * that position when numbers are given, else the position. The value is stored in the selection
 * and reported to it.
 */
public final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int[] numbers;
    public final SpinnerSelection selection;
    public final Context context;

    public SpinnerItemSelectedListener(int[] numbers, SpinnerSelection selection, Context context) {
        this.numbers = numbers;
        this.selection = selection;
        this.context = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int value = ((numbers == null) || (position < 0) || (position >= numbers.length)) ? position : numbers[position];
        selection.value = value;
        TraceLog.logTrace("BsvActivity", "onItemSelected position=" + position + " value=" + value);
        selection.onItemSelected(value);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
