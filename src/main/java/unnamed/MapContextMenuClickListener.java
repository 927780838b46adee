/*
 * Handles clicks on the entries of the map's long-press menu. Each listener is bound to one
 * MapContextMenuDialog and a fixed action code. onClick maps that code to a call on the dialog or
 * to an app-wide helper such as sending a report, starting the widget configuration screen or
 * opening the forum.
 */
package unnamed;

import android.view.View;

import com.galrarel.tide.TideWidgetConfigureActivity;

/**
 * The entries of the map's long-press menu; action selects what a click does.
 */
public final class MapContextMenuClickListener implements View.OnClickListener {
    public final MapContextMenuDialog dialog;
    public final int action;

    public MapContextMenuClickListener(MapContextMenuDialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        try {
            // Codes 0-2 fall through into 6-8, so all six set the current location the same way.
            // Codes 9-12 and 13-16 are pairs with the same effect. Any other code, such as -1 or
            // 17, dismisses the dialog.
            switch (action) {
                case 0:
                case 1:
                case 2:
                    // The stored location (another place than the one pressed) is cleared.
                case 6:
                case 7:
                case 8:
                    // Without a stored location the position follows the GPS.
                    dialog.setCurrentLocation(true);
                    break;
                case 3:
                case 4:
                case 5:
                    dialog.setCurrentLocation(false);
                    break;
                case 9:
                case 13:
                    TraceLog.sendReport(dialog.getActivity(), "From map", null);
                    break;
                case 10:
                case 14:
                    dialog.onUpgradeClick();
                    break;
                case 11:
                case 15:
                    BsvActivity.startActivity(dialog.getContext(), TideWidgetConfigureActivity.class, null, null, null, null, 0);
                    break;
                case 12:
                case 16:
                    // A stored "Forum" preference overrides the built-in address. Without it,
                    // language index 3 selects the second default URL.
                    BsvBase.openWebUrl(dialog.getContext(), PreferenceStore.getInstance(dialog.getContext()).getString("Forum",
                            BsvBase.getLanguageIndex() != 3 ? "https://social.example/forum" : "https://social-ru.example/forum"));
                    break;
                default:
                    dialog.dismissDialog(false, false);
                    break;
            }
        } catch (Throwable e) {
            // The failure is logged with the action code appended, for example "onClick 12", so
            // the click never throws to the view.
            TraceLog.traceError("BsvMapDialogContextMenu", "onClick " + action, e);
        }
    }
}
