package unnamed;

import android.view.View;

/**
 * The entries of a station row's menu (image and text of each); action selects what a click does.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final SearchMenuDialog dialog;
    public final int action;

    public MenuClickListener(SearchMenuDialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (action) {
                case 0:
                case 1:
                    dialog.owner.refreshItems(dialog.item, true, false);
                    dialog.dismissDialog(false, false);
                    break;
                case 2:
                case 3:
                    dialog.owner.removeItem(dialog.item);
                    dialog.dismissDialog(false, false);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    // The menu stays open, so the row can be moved again.
                    dialog.owner.moveItem(dialog.item, action < 6 ? -1 : 1, false);
                    dialog.initDialog();
                    break;
                default:
                    dialog.owner.refreshItems(dialog.item, false, false);
                    dialog.dismissDialog(false, false);
                    break;
            }
        } catch (Throwable e) {
            TraceLog.traceError(dialog.getLogTag(), "onClick " + action, e);
        }
    }
}
