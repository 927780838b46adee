package unnamed;

import android.view.View;

/**
 * kind selects the button of a ConfirmDialog: 0 yes, 1 no, 2 yesBottom, 3 noBottom.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final int kind;

    public ConfirmClickListener(ConfirmDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.setConfirmed(kind == 0 || kind == 2);
    }
}
