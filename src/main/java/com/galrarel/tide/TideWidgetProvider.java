/*
 * Builds each home-screen widget's RemoteViews from the station the repository gives for its
 * widget id and pushes them to AppWidgetManager. onUpdate passes redraw true, so a station with
 * nothing on file also starts a background load; updateWidgets, used when new data has come,
 * passes false and starts no load. Colours are read from PreferenceStore per widget id and the
 * text size is shared by all widgets. A tap on the settings view opens the configure screen, and a
 * tap on the root opens the tide table for the station.
 */
package com.galrarel.tide;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.Galrarel.etide.R;
import com.galrarel.bsvgmap.BsvGeoPointUpdateWorker;

import unnamed.PreferenceStore;
import unnamed.TideItem;
import unnamed.TideStation;
import unnamed.TideStationRepository;
import unnamed.TraceLog;

/**
 * The home-screen widget: the station kept for each widget id, its name and its widget tide list,
 * in the widget's colours and text size.
 */
public class TideWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "TideWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, null, true);
        }
    }

    /**
     * Redraws every widget of the app, with the data the stations have.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, TideWidgetProvider.class))) {
            updateWidget(context, appWidgetManager, appWidgetId, null, false);
        }
    }

    /**
     * Redraws one widget: stationId null means the station kept for the widget. A station without
     * data is read from its cache file; with redraw it is also loaded by the update worker when
     * the file has none.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, String stationId, boolean redraw) {
        try {
            if (appWidgetManager == null) {
                // A null manager is accepted and looked up here, so callers without one can pass
                // null.
                appWidgetManager = AppWidgetManager.getInstance(context);
            }
            // With no station for the widget, only the colours, the settings tap and the
            // not-loaded text are set.
            TideStation station = (TideStation) TideStationRepository.getOfflineInstance(context).getStationForWidget(widgetId, context, stationId, true);
            PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
            int textSize = preferenceStore.getTextSize(1);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tide_widget);
            views.setInt(R.id.widget_root, "setBackgroundColor", preferenceStore.getColor(context, 1, widgetId));
            views.setTextColor(R.id.widget_station, preferenceStore.getColor(context, 63, widgetId));
            views.setTextColor(R.id.widget_tides, preferenceStore.getColor(context, 3, widgetId));
            views.setTextViewTextSize(R.id.widget_station, TypedValue.COMPLEX_UNIT_SP, textSize);
            views.setTextViewTextSize(R.id.widget_tides, TypedValue.COMPLEX_UNIT_SP, textSize);
            views.setOnClickPendingIntent(R.id.widget_settings, PendingIntent.getActivity(context, widgetId,
                    TideWidgetConfigureActivity.createIntent(context, station, widgetId, true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            StringBuilder tides = new StringBuilder();
            if (station != null) {
                station.loadForWidgetFromFile(context);
                // isLoaded is checked after the file read, so the network is asked only when the
                // cache file had no data.
                if (redraw && !station.isLoaded()) {
                    BsvGeoPointUpdateWorker.refreshFromInternetAsync(station.stationId, TAG, false);
                }
                views.setTextViewText(R.id.widget_station, station.getDisplayName());
                for (Object item : station.getItemsList(context, null, true)) {
                    // Lines are joined by a newline without a leading one.
                    tides.append(tides.length() > 0 ? "\n" : "").append(((TideItem) item).getText(context, true));
                }
                Intent intent = new Intent(context, TideActivity.class).putExtra("StationKey", station.stationId);
                views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            // An empty tide list shows the not-loaded text, the same as a missing station.
            views.setTextViewText(R.id.widget_tides, tides.length() > 0 ? tides : context.getString(R.string.core_Datanotloaded));
            appWidgetManager.updateAppWidget(widgetId, views);
            TraceLog.logTrace(TAG, "updateWidget " + widgetId + " redraw=" + redraw + " " + station);
        } catch (Throwable e) {
            // A failure is only logged; when it happens before updateAppWidget, the widget keeps
            // what it showed before.
            TraceLog.traceError(TAG, "updateWidget " + widgetId, e);
        }
    }
}
