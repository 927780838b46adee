package unnamed;

import android.widget.CompoundButton;

/**
 * The pin switch of a station row's menu: pins or unpins the row, then shows its new state.
 */
public final class PinSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final SearchMenuDialog dialog;

    public PinSwitchListener(int kind, SearchMenuDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        try {
            dialog.owner.pinItem(dialog.item, isChecked);
            dialog.initDialog();
        } catch (Throwable e) {
            TraceLog.traceError(dialog.getLogTag(), "onCheckedChanged", e);
        }
    }
}
