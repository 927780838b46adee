package unnamed;

import android.view.View;

import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.tide.TideActivity;
import com.galrarel.tide.TideActivityMap;
import com.galrarel.tide.TideWidgetConfigureActivity;

/**
 * The map screen's buttons and labels; action selects what a click does.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final TideActivityMap activity;

    public ButtonClickListener(int action, TideActivityMap activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (action) {
                case 0:
                    activity.zoomMap(false);
                    break;
                case 1:
                    activity.setCurrentLocation();
                    break;
                case 2:
                case 3:
                    PreferenceStore.getInstance(activity).putBoolean("MapButtonsVisibility", action == 2);
                    activity.refreshButtons();
                    break;
                case 4:
                    activity.showLabelDialog(activity.navigationLabels[2]);
                    break;
                case 5:
                    BsvGeoPoint station = activity.closestStation != null ? activity.closestStation : activity.selectedStation;
                    BsvActivity.startActivity(activity, TideActivity.class, null, "StationKey", station == null ? null : station.stationId, null, 0);
                    break;
                case 6:
                    activity.showLabelDialog(activity.navigationLabels[1]);
                    break;
                case 7:
                    activity.showLabelDialog(activity.navigationLabels[0]);
                    break;
                case 8:
                    // The region requests are tried again.
                    activity.dayMarkerStyle.errorText = null;
                    activity.nightMarkerStyle.errorText = null;
                    activity.refresh();
                    break;
                case 9:
                    BsvActivity.startActivity(activity, TideWidgetConfigureActivity.class, null, null, null, null, 0);
                    break;
                case 10:
                    new SearchDialog().show(activity.getSupportFragmentManager(), "BsvSearchDialog");
                    break;
                case 11:
                    activity.shareStation(null);
                    break;
                case 12:
                    activity.zoomMap(true);
                    break;
            }
        } catch (Throwable e) {
            TraceLog.traceError(activity.getLogTag(), "onClick " + action, e);
        }
    }
}
