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
        TideActivityMap map = activity;
        try {
            switch (action) {
                case 0:
                    map.zoomMap(false);
                    break;
                case 1:
                    map.setCurrentLocation();
                    break;
                case 2:
                case 3:
                    PreferenceStore.getInstance(map).putBoolean("MapButtonsVisibility", action == 2);
                    map.refreshButtons();
                    break;
                case 4:
                    map.showLabelDialog(map.navigationLabels[2]);
                    break;
                case 5:
                    BsvGeoPoint station = map.closestStation != null ? map.closestStation : map.selectedStation;
                    BsvActivity.startActivity(map, TideActivity.class, null, "StationKey", station == null ? null : station.stationId, null, 0);
                    break;
                case 6:
                    map.showLabelDialog(map.navigationLabels[1]);
                    break;
                case 7:
                    map.showLabelDialog(map.navigationLabels[0]);
                    break;
                case 8:
                    // The region requests are tried again.
                    map.dayMarkerStyle.errorText = null;
                    map.nightMarkerStyle.errorText = null;
                    map.refresh();
                    break;
                case 9:
                    BsvActivity.startActivity(map, TideWidgetConfigureActivity.class, null, null, null, null, 0);
                    break;
                case 10:
                    new SearchDialog().show(map.getSupportFragmentManager(), "BsvSearchDialog");
                    break;
                case 11:
                    map.shareStation(null);
                    break;
                case 12:
                    map.zoomMap(true);
                    break;
            }
        } catch (Throwable e) {
            TraceLog.traceError(map.getLogTag(), "onClick " + action, e);
        }
    }
}
