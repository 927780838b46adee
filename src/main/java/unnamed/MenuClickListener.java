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
        SearchMenuDialog d = dialog;
        try {
            switch (action) {
                case 0:
                case 1:
                    d.owner.refreshItems(d.item, true, false);
                    d.dismissDialog(false, false);
                    break;
                case 2:
                case 3:
                    d.owner.removeItem(d.item);
                    d.dismissDialog(false, false);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    // The menu stays open, so the row can be moved again.
                    d.owner.moveItem(d.item, action < 6 ? -1 : 1, false);
                    d.initDialog();
                    break;
                default:
                    d.owner.refreshItems(d.item, false, false);
                    d.dismissDialog(false, false);
                    break;
            }
        } catch (Throwable e) {
            TraceLog.traceError(d.getLogTag(), "onClick " + action, e);
        }
    }
}
