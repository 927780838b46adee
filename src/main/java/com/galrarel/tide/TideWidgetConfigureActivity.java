/*
 * Serves as the app options screen and, when started with a valid widget id, as the setup screen
 * for one home-screen widget. In onStart the views are built from PreferenceStore: the station row
 * appears only in widget mode, the sun and moon switches come from the filter-mode bits, and the
 * map options appear only while the map screen holds a map. switchListener and
 * TideSettingsListener write changes back to the store, and notifyWidget then redraws the widget.
 * A 500 ms timer keeps the remove-ads label and the purchases current; it is started in onCreate,
 * onStart and onResume and stopped in onPause and onDestroy. The static instance field is set on
 * each of those starts and cleared in onDestroy.
 */
package com.galrarel.tide;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.Galrarel.etide.R;
import com.google.android.gms.maps.GoogleMap;

import unnamed.BillingManager;
import unnamed.BsvActivity;
import unnamed.BsvBase;
import unnamed.TideLoadListener;
import unnamed.InactivityTimer;
import unnamed.PreferenceStore;
import unnamed.TideMenuClickListener;
import unnamed.TideSettingsListener;
import unnamed.TideStation;
import unnamed.TideStationRepository;
import unnamed.TimerListener;
import unnamed.TraceLog;

public class TideWidgetConfigureActivity extends BsvActivity {

    private static final String TAG = "TideWidgetConfigureActivity";

    /**
     * Null after onDestroy, so any static caller must check it before use.
     */
    public static TideWidgetConfigureActivity instance;
    /**
     * The option groups of the screen (TideMenuClickListener 12 to 14); this layout has the sun
     * and moon switches and the unit spinners, and no colour views.
     */
    public static final int[] colorOptionIds = {}, colorExtraIds = {}, sunMoonExtraIds = {};
    /**
     * Listed in the same order as the filter bits 1, 2, 4 and 8 that switchListener sets and
     * clears.
     */
    public static final int[] sunMoonOptionIds = {R.id.option_sunrise, R.id.option_sunset, R.id.option_moonrise, R.id.option_moonset};
    /**
     * The spinners for the tide unit and the time-zone mode, which onStart fills from
     * PreferenceStore.
     */
    public static final int[] unitOptionIds = {R.id.option_unit_value, R.id.option_time_zone_value};
    /**
     * 0 app options, 1 widget options: the suffix of the settings kept apart for the widgets.
     */
    public int configMode = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that comes back without an Intent leaves the screen as it is; any result with
        // data reloads the station and its label.
        if (data == null)
            return;
        refresh("onActivityResult", true);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the timer starts so its callbacks can already reach this instance.
        instance = this;
        // The widget extras were read by BsvActivity.onCreate (handleWidgetIntent), which also
        // cancels a newly added widget unless the user confirms it.
        configMode = isWidgetConfig() ? 1 : 0;
        setContentView(R.layout.tide_options);
        // The period is set before startActivityTimer so that the first start already uses 500 ms.
        timer.durationMillis = 500;
        timer.startActivityTimer(this, timerListener);

        TraceLog.logTrace(TAG, "onCreate mWidgetEdit=" + isWidgetEdit + " mAppWidgetId=" + widgetId + " isWidget()=" + isWidgetConfig());

    }

    @Override
    public void onDestroy() {
        instance = null;
        // The timer is stopped here as well as in onPause, so no callback can run after the
        // activity is gone.
        timer.stopTimer();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // selectStation starts this class again with FLAG_ACTIVITY_REORDER_TO_FRONT, so a new
        // station choice can arrive here and needs the label reloaded.
        refresh("onNewIntent", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here means no label updates or purchase queries run while the screen is in the
        // background.
        timer.stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // The timer is started again here because onPause stopped it.
        timer.startActivityTimer(this, timerListener);
        refresh("onResume", true);
        TideActivityMap.update();
    }

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
        timer.startActivityTimer(this, timerListener);
        // All view setup sits in one try block, so a missing view or a failing store call is
        // logged with a toast instead of ending the activity.
        try {
            View station = findViewById(R.id.appwidget_station);
            station.setVisibility(isWidgetConfig() ? View.VISIBLE : View.GONE);
            findViewById(R.id.appwidget_station_image).setVisibility(isWidgetConfig() ? View.VISIBLE : View.GONE);
            findViewById(R.id.appwidget_station_delimiter).setVisibility(isWidgetConfig() ? View.VISIBLE : View.GONE);

            // A new widget gets an add-widget button; editing a widget and the app options both
            // get plain OK.
            int id_ok = (isWidgetConfig() && !isWidgetEdit) ? R.string.addWidget : R.string.ok;
            setTextById(R.id.ok, id_ok == 0 ? null : getResources().getText(id_ok).toString());

            if (isWidgetConfig()) {
                station.setOnClickListener(new TideMenuClickListener(this, 0));
            }

            // The app header has the version name appended; the widget header does not.
            setTextById(R.id.option_header, isWidgetConfig() ? getString(R.string.widgetOptions) : getString(R.string.appOptions) + BsvBase.getVersionName(this));

            findViewById(R.id.sendReport).setOnClickListener(new TideMenuClickListener(this, 7));
            findViewById(R.id.sendReview).setOnClickListener(new TideMenuClickListener(this, 8));
            findViewById(R.id.removeAds).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BillingManager.getInstance().showSubscriptionDialog(TideWidgetConfigureActivity.this);
                }
            });
            findViewById(R.id.ourForum).setOnClickListener(new TideMenuClickListener(this, 9));
            TextView textView = (TextView) findViewById(R.id.privacePolicy);
            initAgreement(textView, null, "98 & 99", false);
            findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishWithResult(TideWidgetConfigureActivity.this);
                }
            });
            // A set bit hides that event, so a switch is checked while its bit is clear; for
            // example filterMode 5 (1 | 4) turns sunrise and moonrise off and leaves sunset and
            // moonset on.
            int filterMode = PreferenceStore.getInstance(this).getFilterMode(this, configMode != 0);

            ((Switch) findViewById(R.id.option_sunrise)).setChecked((filterMode & 1) == 0);
            ((Switch) findViewById(R.id.option_sunset)).setChecked((filterMode & 2) == 0);
            ((Switch) findViewById(R.id.option_moonrise)).setChecked((filterMode & 4) == 0);
            ((Switch) findViewById(R.id.option_moonset)).setChecked((filterMode & 8) == 0);

            ((Switch) findViewById(R.id.option_sunrise)).setOnCheckedChangeListener(switchListener);
            ((Switch) findViewById(R.id.option_sunset)).setOnCheckedChangeListener(switchListener);
            ((Switch) findViewById(R.id.option_moonrise)).setOnCheckedChangeListener(switchListener);
            ((Switch) findViewById(R.id.option_moonset)).setOnCheckedChangeListener(switchListener);

            // Each spinner starts at the stored value; TideSettingsListener gets code 0 for the
            // unit and code 2 for the time zone.
            setAdapterFromStrings(R.id.option_unit_value, PreferenceStore.unitNameIds, PreferenceStore.getInstance(this).getTideUnit(this), new TideSettingsListener(this, 0));

            setAdapterFromStrings(R.id.option_time_zone_value, PreferenceStore.timeLabelIds, PreferenceStore.getInstance(this).getTimeZoneMode(), new TideSettingsListener(this, 2));

            // Map options are shown only for the app settings while the map screen is open
            TideActivityMap activityMap;
            GoogleMap mapState;
            // Both the map activity and its GoogleMap must be present; in widget mode the map
            // options are always hidden.
            if (!isWidgetConfig() && (activityMap = TideActivityMap.mapInstance) != null) {
                mapState = activityMap.googleMap;
            } else {
                mapState = null;
            }

            findViewById(R.id.option_map_type_value).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            findViewById(R.id.option_map_type).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            findViewById(R.id.option_location).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            findViewById(R.id.option_map_type_delimiter).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            findViewById(R.id.option_map_type_image).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            findViewById(R.id.option_location_image).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            if (mapState != null) {
                ((Switch) findViewById(R.id.option_location)).setChecked(PreferenceStore.getInstance(this).getBoolean("LocationSightVisibility", true));
                ((Switch) findViewById(R.id.option_location)).setOnCheckedChangeListener(switchListener);

                // The stored map types (map_type_value) in the order of their names (map_type).
                setSpinnerAdapter(this, findViewById(R.id.option_map_type_value), getResources().getStringArray(R.array.map_type), getResources().getIntArray(R.array.map_type_value), PreferenceStore.getInstance(this).getMapBsvType(), new TideSettingsListener(this, 4));
            }

            // The label is set now instead of waiting for the first timer tick.
            updateRemoveAdsLabel();
        } catch (Throwable e) {
            TraceLog.traceErrorWithToast(this, TAG, "refreshViews", e);
        }
        // Called outside the try block, so the station label still loads even when view setup
        // failed.
        refresh("onStart", true);
    }

    /**
     * Does the same as notifyWidget for a given activity; in app mode it does nothing.
     */
    public static void updateWidget(TideWidgetConfigureActivity activity, boolean redraw) {
        if (activity.isWidgetConfig())
            TideWidgetProvider.updateWidget(activity, null, activity.widgetId, null, redraw);
    }

    /**
     * Only widget mode has a station row. With loadStation true, this starts a station load whose
     * listener calls refresh again with false, so the finished load updates the label once without
     * starting another load.
     */
    public void refresh(String reason, boolean loadStation) {
        if (isWidgetConfig()) {
            TraceLog.logTrace(TAG, "refresh. reason=" + reason);
            TideStation station = (TideStation) TideStationRepository.getDefaultInstance().getStationForWidget(widgetId, this, null, true);
            if (station != null && loadStation) {
                TideLoadListener listener = new TideLoadListener() {
                    @Override
                    public void tideLoadingFinished(boolean ok, TideStation tide, String error) {
                        refresh("TideStation onResponse " + ok, false);
                    }
                };
                station.refresh(null, null, false, true, this, listener);
            }
            ((TextView) findViewById(R.id.appwidget_station)).setText(getString(R.string.Tide_station) + ": " + (TideStation.getNameOrLoading(this, station)) + " >>>");
        }
    }

    /**
     * Stores the chosen station for this widget, brings this screen forward carrying the station
     * key, and redraws the widget. A null station throws at stationId, and the catch only logs it.
     */
    public void selectStation(TideStation station) {
        try {
            refresh("setSelectStation", true);
            PreferenceStore.getInstance(this).putWidgetStationKey(widgetId, station.stationId, (String) TideStationRepository.getDefaultInstance().widgetKey);
            Intent intent = TideWidgetConfigureActivity.createIntent(this, station, widgetId, isWidgetEdit);
            // Reorders an existing instance of this screen to the front instead of stacking a
            // second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            notifyWidget(true);
        } catch (Throwable e) {
            TraceLog.traceError(TAG, "setSelectStation. ", e);
        }
    }

    /**
     * Fires every 500 ms while the activity is resumed. It keeps the remove-ads label and the
     * purchases up to date, and logs exceptions so they do not stop the timer.
     */
    public InactivityTimer timer = new InactivityTimer();
    /**
     * Each tick catches and logs its own exceptions, so a failing billing call cannot end the
     * timer callbacks.
     */
    public TimerListener timerListener = new TimerListener() {
        @Override
        public void onTimer() {
            try {
                updateRemoveAds(TideWidgetConfigureActivity.this);
                BillingManager.getInstance().queryPurchasesThrottled(TideWidgetConfigureActivity.this, false);
            } catch (Throwable e) {
                TraceLog.traceError(TAG, "onBsvTimer", e);
            }
        }
    };

    /**
     * In app mode there is no widget, so nothing is redrawn.
     */
    public final void notifyWidget(boolean redraw) {
        if (isWidgetConfig()) {
            TideWidgetProvider.updateWidget(this, null, widgetId, null, redraw);
        }
    }

    /**
     * The widget id is always added. WidgetEditID is added only when editing, and StationKey only
     * when a station is given; for example createIntent(ctx, null, 7, false) carries only the
     * widget id 7.
     */
    public static Intent createIntent(Context context, TideStation station, int appWidgetID, boolean widgetEdit) {
        Intent intent = new Intent(context, TideWidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
        if (widgetEdit)
            intent.putExtra("WidgetEditID", appWidgetID);
        if (station != null)
            intent.putExtra("StationKey", station.stationId);
        return intent;
    }


    @Override
    public String getLogTag() {
        return "TideWidgetConfigureActivity";
    }

    @Override
    public boolean isWidgetConfig() {
        // Widget mode means any id other than AppWidgetManager.INVALID_APPWIDGET_ID; the app
        // options run with the invalid id.
        return widgetId != AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    public static void updateRemoveAds(TideWidgetConfigureActivity activity) {
        activity.updateRemoveAdsLabel();
    }

    public final void updateRemoveAdsLabel() {
        // When isDebugPurchased returns true, the label is the billing button title; otherwise it
        // is the remove-ads-and-unlock text.
        boolean removeAdsPurchased = PreferenceStore.getInstance(this).isDebugPurchased(true, true, true);
        ((TextView) findViewById(R.id.removeAds)).setText(removeAdsPurchased ? BillingManager.getInstance().getButtonTitle(TideWidgetConfigureActivity.this) : getString(R.string.Remove_ads_AndUnlock));
    }


    public static Context asContext(TideWidgetConfigureActivity activity) {
        return activity;
    }

    public static TideWidgetConfigureActivity getWidgetConfigureActivity(TideWidgetConfigureActivity activity) {
        return activity;
    }


    /**
     * The widget is redrawn with the final settings before closeWidgetConfig closes the screen.
     */
    public static void finishWithResult(TideWidgetConfigureActivity activity) {
        activity.notifyWidget(true);
        activity.closeWidgetConfig();
    }

    /**
     * The sun and moon switches set the filter mode of the tide list (bits 1, 2, 4 and 8 hide
     * sunrise, sunset, moonrise and moonset); the location switch shows or hides the location
     * sight of the map.
     */
    public CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean checked) {
            PreferenceStore store = PreferenceStore.getInstance(TideWidgetConfigureActivity.this);
            int id = view.getId();
            // The location switch is handled here and returns early, so it never changes the
            // filter bits or redraws the widget.
            if (id == R.id.option_location) {
                store.putBoolean("LocationSightVisibility", checked);
                return;
            }
            // Any switch other than location, sunrise, sunset or moonrise maps to bit 8, the
            // moonset bit.
            int bit = id == R.id.option_sunrise ? 1 : (id == R.id.option_sunset ? 2 : (id == R.id.option_moonrise ? 4 : 8));
            int mode = store.getFilterMode(TideWidgetConfigureActivity.this, configMode != 0);
            // Checking clears the bit and unchecking sets it: from mode 0, turning sunset off
            // stores 0 | 2 = 2, and turning it back on stores 2 & ~2 = 0. keyFor with configMode
            // keeps the app and widget values under separate keys.
            store.putInt(checked ? (mode & ~bit) : (mode | bit), PreferenceStore.keyFor("TideType", configMode));
            notifyWidget(true);
        }
    };

    /**
     * Help: a question to the developers by e-mail, with the report attached.
     */
    public void showHelp() {
        TraceLog.sendReport(this, getString(R.string.reportErrorOrAskQuestion), null);
    }

    /**
     * From the widget options, the app options.
     */
    public void showMoreOptions() {
        // Starts another instance of this screen with no widget extras.
        BsvActivity.startActivity(this, TideWidgetConfigureActivity.class, null, null, null, null, 0);
    }

    /**
     * The graph settings changed: the widget's graph is drawn again.
     */
    public void reloadGraph() {
        notifyWidget(true);
    }

}
