package com.galrarel.tide;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.lib.core.AppInfo;
import app.lib.core.BaseActivity;
import app.lib.core.Log;
import app.lib.core.Preferences;
import app.lib.core.RepeatTimer;
import app.lib.tide.ArrayRes;
import app.lib.tide.Dialogs;
import app.lib.tide.ForumListener;
import app.lib.tide.Ids;
import app.lib.tide.Layouts;
import app.lib.tide.LocationSwitchListener;
import app.lib.tide.MapTypeSelectedListener;
import app.lib.tide.MoonriseSwitchListener;
import app.lib.tide.MoonsetSwitchListener;
import app.lib.tide.OkListener;
import app.lib.tide.RemoveAdsListener;
import app.lib.tide.SendReportListener;
import app.lib.tide.SendReviewListener;
import app.lib.tide.Settings;
import app.lib.tide.StationClickListener;
import app.lib.tide.Strings;
import app.lib.tide.SunriseSwitchListener;
import app.lib.tide.SunsetSwitchListener;
import app.lib.tide.TideLoader;
import app.lib.tide.TideRepository;
import app.lib.tide.TideSource;
import app.lib.tide.TideStation;
import app.lib.tide.TimeZoneSelectedListener;
import app.lib.tide.UnitSelectedListener;

/**
 * Settings screen shared by the app and its home-screen widgets. A valid widgetId means widget
 * mode; otherwise it edits app-wide options.
 */
public class TideWidgetConfigureActivity extends BaseActivity {

    private static final String TAG = "TideWidgetConfigureActivity";

    /**
     * Points at the live activity. It is set in onCreate, onStart and onResume and cleared in
     * onDestroy, so readers must handle null.
     */
    public static TideWidgetConfigureActivity instance;
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public boolean widgetEdit = false;
    public TideLoader lifecycleHelper = new TideLoader();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        refresh("onActivityResult", true);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lifecycleHelper.configurationChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the timer and loader start so their callbacks can already reach this
        // instance.
        instance = this;
        setContentView(Layouts.tide_options);
        timer.start(this, timerListener);
        lifecycleHelper.start(this);

        Intent intent = getIntent();
        // Reset first so a null intent leaves app-settings mode with no widget.
        widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        widgetEdit = false;
        if (intent != null) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Edit mode needs "appWidgetEditID" to equal the widget id. With neither extra, both
            // reads give INVALID_APPWIDGET_ID and this is true even in app mode, so widget-only
            // paths also test isWidget2().
            widgetEdit = widgetId == intent.getIntExtra("appWidgetEditID", AppWidgetManager.INVALID_APPWIDGET_ID);
            String remove_add = intent.getStringExtra("tideRemoveAds");
            // The remove-ads prompt opens only when editing an existing widget, the extra is
            // non-empty and the purchase is not yet owned.
            if (widgetEdit && !TextUtils.isEmpty(remove_add) && !TideRepository.getInstance(this).isRemoveAdsPurchased(this))
                Dialogs.showRemoveAdsPrompt(this);
        }

        Log.log(TAG, "onCreate mWidgetEdit=" + widgetEdit + " mAppWidgetId=" + widgetId + " isWidget()=" + isWidget2());

        // A newly added widget is cancelled unless the user confirms it
        if (isWidget2() && !widgetEdit)
            setResult(RESULT_CANCELED);

    }

    @Override
    public void onDestroy() {
        // Cleared before the helpers stop so no other code reaches an activity being destroyed.
        instance = null;
        lifecycleHelper.stop();
        timer.stop();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refresh("onNewIntent", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        timer.pause();
        lifecycleHelper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reassigned because a destroyed instance may have cleared the shared field while this one
        // stayed alive.
        instance = this;
        timer.resume(this, timerListener);
        lifecycleHelper.resume(this);
        refresh("onResume", true);
        TideActivityMap.update();
    }

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
        timer.restart(this, timerListener);
        // Any failure while wiring views is logged, and the station refresh below still runs.
        try {
            View station = findViewById(Ids.appwidget_station);
            station.setVisibility(isWidget2() ? View.VISIBLE : View.GONE);
            findViewById(Ids.appwidget_station_image).setVisibility(isWidget2() ? View.VISIBLE : View.GONE);
            findViewById(Ids.appwidget_station_delimiter).setVisibility(isWidget2() ? View.VISIBLE : View.GONE);

            // A new widget shows "add widget" on the confirm button; editing or app settings show
            // "ok". A zero id gives null text.
            int id_ok = (isWidget2() && !widgetEdit) ? Strings.addWidget : Strings.ok;
            setText(Ids.ok, id_ok == 0 ? null : getResources().getText(id_ok).toString());

            if (isWidget2()) {
                station.setOnClickListener(new StationClickListener(this));
            }

            // Only the app-settings header carries the version suffix.
            setText(Ids.option_header, isWidget2() ? getString(Strings.widgetOptions) : getString(Strings.appOptions) + AppInfo.getVersion(this));

            findViewById(Ids.sendReport).setOnClickListener(new SendReportListener(this));
            findViewById(Ids.sendReview).setOnClickListener(new SendReviewListener(this));
            findViewById(Ids.removeAds).setOnClickListener(new RemoveAdsListener(this));
            findViewById(Ids.ourForum).setOnClickListener(new ForumListener(this));
            TextView textView = (TextView) findViewById(Ids.privacePolicy);
            TideSource.instance.formatPolicy(textView, "%1$s & %2$s");
            findViewById(Ids.ok).setOnClickListener(new OkListener(this));

            ((Switch) findViewById(Ids.option_sunrise)).setChecked(Settings.instance.isSunriseVisible(this));
            ((Switch) findViewById(Ids.option_sunset)).setChecked(Settings.instance.isSunsetVisible(this));
            ((Switch) findViewById(Ids.option_moonrise)).setChecked(Settings.instance.isMoonriseVisible(this));
            ((Switch) findViewById(Ids.option_moonset)).setChecked(Settings.instance.isMoonsetVisible(this));

            ((Switch) findViewById(Ids.option_sunrise)).setOnCheckedChangeListener(new SunriseSwitchListener(this));
            ((Switch) findViewById(Ids.option_sunset)).setOnCheckedChangeListener(new SunsetSwitchListener(this));
            ((Switch) findViewById(Ids.option_moonrise)).setOnCheckedChangeListener(new MoonriseSwitchListener(this));
            ((Switch) findViewById(Ids.option_moonset)).setOnCheckedChangeListener(new MoonsetSwitchListener(this));

            ArrayAdapter<CharSequence> unitAdapter = ArrayAdapter.createFromResource(this, ArrayRes.unit_array, Layouts.tide_spinner);
            unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(Ids.option_unit_value)).setAdapter(unitAdapter);
            ((Spinner) findViewById(Ids.option_unit_value)).setSelection(Settings.instance.getUnit(this));
            ((Spinner) findViewById(Ids.option_unit_value)).setOnItemSelectedListener(new UnitSelectedListener(this));

            ArrayAdapter<CharSequence> timeZoneAdapter = ArrayAdapter.createFromResource(this, ArrayRes.time_array, Layouts.tide_spinner);
            timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(Ids.option_time_zone_value)).setAdapter(timeZoneAdapter);
            ((Spinner) findViewById(Ids.option_time_zone_value)).setSelection(Settings.instance.getTimeZone(this));
            ((Spinner) findViewById(Ids.option_time_zone_value)).setOnItemSelectedListener(new TimeZoneSelectedListener(this));

            // Map options are shown only for the app settings while the map screen is open
            TideActivityMap activityMap;
            b.c.b.a.i.b_2 mapState;
            // Map options need an open map screen and app mode. A null mapState hides all six map
            // and location views together.
            if (!isWidget2() && (activityMap = TideActivityMap.instance) != null) {
                mapState = activityMap.map;
            } else {
                mapState = null;
            }

            findViewById(Ids.option_map_type_value).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            findViewById(Ids.option_map_type).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            findViewById(Ids.option_location).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            findViewById(Ids.option_map_type_delimiter).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            findViewById(Ids.option_map_type_image).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            findViewById(Ids.option_location_image).setVisibility(mapState == null ? View.GONE : View.VISIBLE);
            if (mapState != null) {
                ((Switch) findViewById(Ids.option_location)).setChecked(Preferences.getInstance(this).getBoolean("LocationSightVisibility", true));
                ((Switch) findViewById(Ids.option_location)).setOnCheckedChangeListener(new LocationSwitchListener(this));

                ArrayAdapter<CharSequence> mapTypeAdapter = ArrayAdapter.createFromResource(this, ArrayRes.map_type, Layouts.tide_spinner);
                mapTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((Spinner) findViewById(Ids.option_map_type_value)).setAdapter(mapTypeAdapter);
                ((Spinner) findViewById(Ids.option_map_type_value)).setSelection(Settings.instance.getMapType(this) - 1);
                ((Spinner) findViewById(Ids.option_map_type_value)).setOnItemSelectedListener(new MapTypeSelectedListener(this));
            }

            updateRemoveAdsLabel();
        } catch (Throwable e) {
            Log.logError(this, TAG, "refreshViews", e);
        }
        refresh("onStart", true);
    }

    public static void updateWidget(TideWidgetConfigureActivity activity, boolean redraw) {
        if (activity.isWidget2())
            TideWidgetProvider.updateWidget(activity, null, activity.widgetId, null, redraw);
    }

    /**
     * In widget mode this shows the widget's station name. When loadStation is true it also starts
     * a load for that station.
     */
    public void refresh(String reason, boolean loadStation) {
        if (isWidget2()) {
            Log.log(TAG, "refresh. reason=" + reason);
            TideStation station = TideSource.instance.getStation(widgetId, this);
            // The load callback calls back with loadStation false, so a response redraws the label
            // without starting another load.
            if (station != null && loadStation) {
                TideStation.OnResponse listener = new TideStation.OnResponse() {
                    @Override
                    public void onResponse(boolean ok, TideStation tide, String error) {
                        refresh("TideStation onResponse " + ok, false);
                    }
                };
                c.a.a.b_2 request = new c.a.a.b_2();
                station.load(request, request.b(5), this, listener);
            }
            ((TextView) findViewById(Ids.appwidget_station)).setText(getString(Strings.Tide_station) + ": " + (TideStation.getDisplayName(station, this)) + " >>>");
        }
    }

    /**
     * Saves the station for this widget, then brings the existing screen forward with
     * REORDER_TO_FRONT. onNewIntent then refreshes it, and the widget is redrawn.
     */
    public void selectStation(TideStation station) {
        try {
            refresh("setSelectStation", true);
            TideSource.instance.setStation(widgetId, station, this);
            Intent intent = TideWidgetConfigureActivity.createIntent(this, station, widgetId, widgetEdit);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            notifyWidget(true);
        } catch (Throwable e) {
            Log.logError(TAG, "setSelectStation. ", e);
        }
    }

    /**
     * Fires every 500 ms while the activity is resumed. It keeps the remove-ads label, repository
     * listeners and loader up to date, and logs exceptions so they do not stop the timer.
     */
    public RepeatTimer timer = new RepeatTimer(500);
    public RepeatTimer.TimerListener timerListener = new RepeatTimer.TimerListener() {
        @Override
        public void onTimer() {
            try {
                updateRemoveAds(TideWidgetConfigureActivity.this);
                TideRepository.getInstance(TideWidgetConfigureActivity.this).notifyListeners(TideWidgetConfigureActivity.this);
                lifecycleHelper.update(TideWidgetConfigureActivity.this);
            } catch (Throwable e) {
                Log.logError(TAG, "onBsvTimer", e);
            }
        }
    };

    /**
     * Does nothing in app mode, where no widget id exists to redraw.
     */
    public final void notifyWidget(boolean redraw) {
        if (isWidget2()) {
            TideWidgetProvider.updateWidget(this, null, widgetId, null, redraw);
        }
    }

    /**
     * The edit extra is added only when widgetEdit is true, so onCreate treats any other intent
     * for a valid id as adding a new widget. "tideKey" is added only when a station is given.
     */
    public static Intent createIntent(Context context, TideStation station, int appWidgetID, boolean widgetEdit) {
        Intent intent = new Intent(context, TideWidgetConfigureActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
        if (widgetEdit)
            intent.putExtra("appWidgetEditID", appWidgetID);
        if (station != null)
            intent.putExtra("tideKey", station.key);
        return intent;
    }


    @Override
    public String getTag() {
        return "TideWidgetConfigureActivity";
    }

    public final boolean isWidget2() {
        return widgetId != AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    public static void updateRemoveAds(TideWidgetConfigureActivity activity) {
        activity.updateRemoveAdsLabel();
    }

    public final void updateRemoveAdsLabel() {
        // Once bought, the button shows the repository's label; otherwise it shows the plain
        // "Remove ads" string.
        boolean removeAdsPurchased = TideRepository.getInstance(this).isRemoveAdsPurchased(this);
        ((TextView) findViewById(Ids.removeAds)).setText(removeAdsPurchased ? TideRepository.getInstance(this).getRemoveAdsLabel(TideWidgetConfigureActivity.this) : getString(Strings.Remove_ads));
    }


    public static Context asContext(TideWidgetConfigureActivity activity) {
        return activity;
    }

    public static TideWidgetConfigureActivity getWidgetConfigureActivity(TideWidgetConfigureActivity activity) {
        return activity;
    }


    /**
     * The widget is redrawn first. Only a newly added widget returns RESULT_OK with its id, which
     * replaces the RESULT_CANCELED set in onCreate; edit and app modes finish with the result left
     * as it was.
     */
    public static void finishWithResult(TideWidgetConfigureActivity activity) {
        activity.notifyWidget(true);
        if (activity.isWidget2() && !activity.widgetEdit) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
            activity.setResult(RESULT_OK, resultValue);
            Log.log(TAG, "close set RESULT_OK for " + activity.widgetId);
        } else {
            Log.log(TAG, "close without set for " + activity.widgetId);
        }
        activity.finish();
    }

}
