/*
 * Handles clicks for the buttons of a tide station dialog. Each listener is bound to one action
 * code, fixed at construction, that selects the branch in onClick. The branches use the dialog's
 * station, its host activity and PreferenceStore. They share or refresh the station, open
 * TideActivity, store the station as a widget's station and reopen widget configuration, dismiss
 * the dialog, reset the graph to now, switch and persist graph mode, or toggle the dialog menu
 * preference. By default they open widget configuration with zero ids.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.Galrarel.etide.R;
import com.galrarel.bsvgmap.BsvGeoPointUpdateWorker;
import com.galrarel.tide.TideActivity;
import com.galrarel.tide.TideActivityMap;
import com.galrarel.tide.TideGraphView;
import com.galrarel.tide.TideWidgetConfigureActivity;

public final class TideDialogClickListener implements View.OnClickListener {

  public final int action;

  public final TideStationDialog dialog;

  public TideDialogClickListener(TideStationDialog dialog, int action) {
    this.action = action;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0:
        {
          // Sharing needs the host activity; with none, the click does nothing.
          if (dialog.activity != null) dialog.activity.shareStation((TideStation) dialog.station);
        }
        break;

      case 1:
        {
          TideStation station = (TideStation) dialog.station;
          if (station != null) station.refresh(null, null, true, true, dialog.getContext(), null);
        }
        break;

      case 2:
        {
          TideActivity.startTide(
              dialog.getContext(),
              (TideStation) dialog.station);
        }
        break;

      case 3:
        {
          // Reads as null when the dialog has no station; it is used only for the trace line.
          String tideStationKey = (dialog.station == null ? null : dialog.station.stationId);
          TraceLog.logTrace(
              TraceLog.formatWithHash("TideDialog", dialog),
              "setTideStation ".concat(TraceLog.truncate(15000, tideStationKey)));

          TideStationRepository.getOfflineInstance(dialog.getContext())
              .addAndSave(dialog.getContext(), dialog.station);

          StationMarkerSet catalog = TideStationRepository.getDefaultInstance();
          String stationKey = (dialog.station == null ? null : dialog.station.stationId);
          Context context = dialog.getContext();
          int widgetId = (dialog.activity == null ? 0 : dialog.activity.selectStationForWidget);
          // TextUtils.isEmpty is true for null and empty strings, so the widget key is stored and
          // refreshed only for a non-empty station id; widgetId is 0 without an activity.
          if (!TextUtils.isEmpty(stationKey)) {
            PreferenceStore.getInstance(context)
                .putWidgetStationKey(widgetId, stationKey, (String) catalog.widgetKey);
            BsvGeoPointUpdateWorker.refreshFromInternetAsync(stationKey, "putWidgetStationKey", false);
          }

          TideActivityMap map = dialog.activity;
          int mAppWidgetId = map != null ? map.selectStationForWidget : 0;

          if (map == null) {
            TraceLog.traceError(
                "TideActivityConfigWidget", "startForDisplayStation wrong params", null);
          } else {
            // Any configure activity already open is closed first; failures are only logged, and
            // the static instance is cleared either way.
            try {
              BsvActivity previous = TideWidgetConfigureActivity.instance;
              if (previous != null) {
                previous.closeWidgetConfig();
              }
            } catch (Throwable e) {
              TraceLog.traceError("TideActivityConfigWidget", "start", e);
            }
            TideWidgetConfigureActivity.instance = null;
            try {
              // REORDER_TO_FRONT brings an existing configure activity forward instead of stacking
              // a second one; the map activity finishes only if starting succeeded.
              int[] flags = {Intent.FLAG_ACTIVITY_REORDER_TO_FRONT};
              BsvActivity.startActivityWithExtras(
                  map,
                  TideWidgetConfigureActivity.class,
                  flags,
                  null,
                  "appWidgetId",
                  mAppWidgetId,
                  "WidgetEditID",
                  mAppWidgetId);
              map.finish();
            } catch (Throwable e) {
              TraceLog.traceError("TideActivityConfigWidget", "start", e);
            }
          }
        }
        break;
      case 4:
        {
          dialog.dismissDialog(false, false);
        }
        break;
      case 5:
        {
          TideActivity.startTide(
              dialog.getContext(),
              (TideStation) dialog.station);
        }
        break;
      case 6:
        {
          TideGraphView graphView = (TideGraphView) dialog.findView(R.id.tideGraph);
          Context context = dialog.getContext();
          // The graph restarts at the current time in the default zone before the span is set.
          graphView.startTime = ZonedDate.now(ZoneInfo.defaultZone);
          // span of two days in milliseconds
          graphView.setTimeSpan(context, 172800000L);
          dialog.setNow();
        }
        break;
      case 7:
        {
          dialog.graphMode = false;
          // Persisted under DialogGraphTable so the chosen mode outlives the dialog, then refresh
          // redraws with it.
          PreferenceStore.getInstance(dialog.getContext()).putBoolean("DialogGraphTable", dialog.graphMode);
          dialog.refresh();
        }
        break;

      case 8:
        {
          dialog.graphMode = true;
          PreferenceStore.getInstance(dialog.getContext()).putBoolean("DialogGraphTable", dialog.graphMode);
          dialog.refresh();
        }
        break;

      case 9:
        {
          // Flips the stored flag, reading true when it is unset, so the first click stores false.
          PreferenceStore.getInstance(dialog.getContext())
              .putBoolean(
                  "DialogMenuOnOff",
                  !PreferenceStore.getInstance(dialog.getContext())
                      .getBoolean("DialogMenuOnOff", true));
        }
        break;

      default:
        {
          Context context = dialog.getContext();
          if (context == null) {
            TraceLog.traceError("TideActivityConfig", "startForDisplayStation wrong params", null);
          } else {
            PreferenceStore.getInstance(context);
            // Opened with null flags and extra keys and 0 as both ids.
            BsvActivity.startActivityWithExtras(
                context, TideWidgetConfigureActivity.class, null, null, null, 0, null, 0);
          }
          break;
        }
    }
  }
}
