/*
 * Robolectric tests of the options and widget configuration screen against a local tide server.
 * One test changes options while a tide table and a map are open, checks that both follow the
 * change, then drops the preference store instance and reads the saved values back. Another checks
 * the header text and the review, forum and report links, and the last follows a new widget from
 * its configure screen, through the map and a station dialog, to a confirmed station. setUp runs
 * the widget provider tests' shared preparation and clears the repository and the map instance;
 * the helpers open screens with an idle looper, poll with waitFor and read type codes and the
 * first high tide text from a table's adapter.
 */
package com.galrarel.tide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.Galrarel.etide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import maphost.FakeMap;
import maphost.MapHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.PreferenceStore;
import unnamed.TideItem;
import unnamed.TideStationDialog;
import unnamed.TideStationRepository;

@RunWith(RobolectricTestRunner.class)
public class TideWidgetConfigureActivityTest {
    static {
        tideserver.TideServer.ensureStarted();
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Shared preparation from the widget provider tests runs first, with this test's
        // application.
        TideWidgetProviderTest.setUp(app);
        TideStationRepository.defaultInstance = null;
        // a fresh process: no map screen open yet
        TideActivityMap.mapInstance = null;
    }

    /**
     * Idling after setup runs the work the screen posted while starting, before a test reads its
     * views.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Runs the main looper (timer ticks, network answers) until done, at most 20 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 rounds of 50 ms real sleep plus 50 ms of looper time, then fails if the
        // condition is still false.
        for (int i = 0; (i < 400) && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Distinct type codes of the table's items; the test expects code 5 to disappear when the
     * moonrise switch is turned off, while 3 and 6 remain.
     */
    private static Set<Integer> types(TideActivity a) {
        Set<Integer> types = new HashSet<>();
        for (Object o : a.adapter.tideItems) {
            types.add(((TideItem) o).type);
        }
        return types;
    }

    /**
     * Text of the first type-1 item as the table formats it; null until such an item is loaded.
     */
    private static String firstHigh(TideActivity a) {
        for (Object o : a.adapter.tideItems) {
            if (((TideItem) o).type == 1) return ((TideItem) o).getText(a, false);
        }
        return null;
    }

    private static FakeMap.MarkerState boston(FakeMap map) {
        for (FakeMap.MarkerState m : map.markers())
            if (!m.removed && (m.title != null) && m.title.startsWith("Boston")) return m;
        return null;
    }

    @Test
    public void appOptionsChangeTheTideListAndTheMapAndAreKeptAfterARestart() throws Exception {
        // The unit starts at 0 so that choosing spinner position 2 has a visible effect: the high
        // tide text must then end in " cm".
        PreferenceStore.getInstance(app).putInt(0, "TideUnit");
        TideActivity table = open(TideActivity.class, new Intent(app, TideActivity.class).putExtra("StationKey", "x_Brest%_France")).get();
        waitFor(() -> (table.adapter != null) && types(table).contains(5) && (firstHigh(table) != null));
        String high = firstHigh(table);
        table.findViewById(R.id.menuOptions).performClick();
        // The options screen is opened from the intent the table started; opened from there, the
        // map type option is hidden.
        TideWidgetConfigureActivity options = open(TideWidgetConfigureActivity.class, shadowOf(table).getNextStartedActivity()).get();
        assertEquals(View.GONE, options.findViewById(R.id.option_map_type_value).getVisibility());
        ((Switch) options.findViewById(R.id.option_moonrise)).setChecked(false);
        ((Spinner) options.findViewById(R.id.option_unit_value)).setSelection(2);
        ((Spinner) options.findViewById(R.id.option_time_zone_value)).setSelection(2);
        // The table must follow the new options live: the moonrise code gone, centimeters shown,
        // and the time-zone change altering the first five characters of the high tide text.
        waitFor(() -> !types(table).contains(5) && firstHigh(table).endsWith(" cm"));
        assertTrue(types(table).contains(6) && types(table).contains(3));
        assertFalse(firstHigh(table).substring(0, 5).equals(high.substring(0, 5)));

        // A map screen opened without an intent is moved to Boston bay; its settings button opens
        // the options, where map type position 2 must make the map satellite and turning location
        // off must make the navigation view INVISIBLE.
        TideActivityMap map = open(TideActivityMap.class, null).get();
        FakeMap fake = MapHost.last();
        fake.gesture(CameraUpdateFactory.newLatLngZoom(new LatLng(42.2, -70.6), 8f));
        map.findViewById(R.id.settings).performClick();
        options = open(TideWidgetConfigureActivity.class, shadowOf(map).getNextStartedActivity()).get();
        ((Spinner) options.findViewById(R.id.option_map_type_value)).setSelection(2);
        ((Switch) options.findViewById(R.id.option_location)).setChecked(false);
        waitFor(() -> (fake.mapType() == GoogleMap.MAP_TYPE_SATELLITE) && (map.findViewById(R.id.navigation).getVisibility() == View.INVISIBLE));

        // Dropping the store instance forces the options to be read back from storage, as after a
        // restart; every choice made above must come back.
        PreferenceStore.instance = null;
        options = open(TideWidgetConfigureActivity.class, null).get();
        assertTrue(((Switch) options.findViewById(R.id.option_sunrise)).isChecked());
        assertFalse(((Switch) options.findViewById(R.id.option_moonrise)).isChecked());
        assertTrue(((Switch) options.findViewById(R.id.option_moonset)).isChecked());
        assertEquals("centimeters", ((Spinner) options.findViewById(R.id.option_unit_value)).getSelectedItem());
        assertEquals("UTC", ((Spinner) options.findViewById(R.id.option_time_zone_value)).getSelectedItem());
        assertEquals("Satellite", ((Spinner) options.findViewById(R.id.option_map_type_value)).getSelectedItem());
        assertFalse(((Switch) options.findViewById(R.id.option_location)).isChecked());
    }

    @Test
    public void headerLinksReportReviewForumAndRemoveAds() {
        TideWidgetConfigureActivity activity = open(TideWidgetConfigureActivity.class, null).get();
        // The header ends with the version name the test build gives; the privacy text holds
        // exactly two URL spans.
        assertTrue(((TextView) activity.findViewById(R.id.option_header)).getText().toString().endsWith("1.0"));
        Spanned links = (Spanned) ((TextView) activity.findViewById(R.id.privacePolicy)).getText();
        assertEquals(2, links.getSpans(0, links.length(), URLSpan.class).length);
        assertEquals("Remove ads and unlock", ((TextView) activity.findViewById(R.id.removeAds)).getText().toString());

        activity.findViewById(R.id.sendReview).performClick();
        // Review opens a store details URI for the app's package, the forum a view intent, and the
        // report a chooser wrapping an intent with an attached stream.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=com.Galrarel.etide"));
        activity.findViewById(R.id.ourForum).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        activity.findViewById(R.id.sendReport).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aNewWidgetGetsItsStationFromTheMapAndIsAddedOnlyWhenConfirmed() throws Exception {
        // Registers a widget of the provider with its layout and returns the new widget's id.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(TideWidgetProvider.class, R.layout.tide_widget);
        // Configure intent as a launcher sends it: the configure action, this screen's class and
        // the widget id.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, TideWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        TideWidgetConfigureActivity activity = open(TideWidgetConfigureActivity.class, configure).get();
        // The result starts as cancelled, so leaving the screen does not add the widget; OK
        // changes it to RESULT_OK carrying the id. The "Add widget" label marks the new-widget
        // case.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Add widget", ((TextView) activity.findViewById(R.id.ok)).getText().toString());
        activity.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // A second configure screen for the same id; tapping the station field opens the map with
        // selectStationForWidget set to that id.
        activity = open(TideWidgetConfigureActivity.class, configure).get();
        activity.findViewById(R.id.appwidget_station).performClick();
        TideActivityMap map = open(TideActivityMap.class, shadowOf(activity).getNextStartedActivity()).get();
        assertEquals(id, map.selectStationForWidget);
        FakeMap fake = MapHost.last();
        fake.gesture(CameraUpdateFactory.newLatLngZoom(new LatLng(42.2, -70.6), 8f));
        waitFor(() -> boston(fake) != null);
        fake.clickMarker(boston(fake));
        waitFor(() -> TideStationDialog.currentInstance != null);
        // Choosing Boston for the widget starts a configure screen for editing, and the new-widget
        // screen that opened the map finishes with RESULT_OK.
        TideStationDialog.currentInstance.findView(R.id.menuSelectStationOnWidget).performClick();
        TideWidgetConfigureActivity edit = open(TideWidgetConfigureActivity.class, shadowOf(map).getNextStartedActivity()).get();
        // the new widget's screen is closed as added: it has its station now
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        waitFor(() -> ((TextView) edit.findViewById(R.id.appwidget_station)).getText().toString().startsWith("Tide station: Boston"));
        // The edit screen labels its button "OK"; pressing it finishes without a result intent,
        // and the widget must then show Boston.
        assertEquals("OK", ((TextView) edit.findViewById(R.id.ok)).getText().toString());
        edit.findViewById(R.id.ok).performClick();
        assertTrue(edit.isFinishing());
        assertNull(shadowOf(edit).getResultIntent());
        TideWidgetProviderTest.waitForWidget(widgets, id, "Boston");
    }
}
