package com.galrarel.tide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.Galrarel.etide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import maphost.FakeMap;
import maphost.MapHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.BillingDialog;
import unnamed.BsvBase;
import unnamed.KmlFile;
import unnamed.MapContextMenuDialog;
import unnamed.NetRequest;
import unnamed.PreferenceStore;
import unnamed.TideStation;
import unnamed.TideStationDialog;
import unnamed.TideStationRepository;
import unnamed.WhatsNewDialog;

@RunWith(RobolectricTestRunner.class)
public class TideActivityMapTest {
    static {
        tideserver.TideServer.ensureStarted();
    }

    private static final LatLng BOSTON_BAY = new LatLng(42.2, -70.6);
    private static final LatLng PROVINCETOWN = new LatLng(42.050, -70.183);
    private static final String BOSTON = "x_Boston%_Massachusetts";

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the file roots of the first test's application (its temporary dirs)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the application may have started before the static initializer set the properties
        NetRequest.defaultHost = System.getProperty("tide.host");
        NetRequest.alternateHost = System.getProperty("tide.althost");
        NetRequest.requestQueue = null;
        // the shared stations, regions, dialog, border overlay and unit of an earlier test go
        // a map screen another test class left open stops ticking (it shares the border overlay)
        if (TideActivityMap.mapInstance != null) TideActivityMap.mapInstance.lifecycleHelper.stopTimer();
        TideStationRepository.defaultInstance = null;
        TideStationRepository.offlineInstance = null;
        TideStationRepository.loadedInstance = null;
        TideActivityMap.defaultDayMarkerStyle = null;
        TideActivityMap.defaultNightMarkerStyle = null;
        TideStationDialog.currentInstance = null;
        KmlFile.instance = null;
        PreferenceStore.distanceUnit = -1;
        // the what's-new of this version was seen: it would hold a station from an intent back
        PreferenceStore.getInstance(null).putString("LastVersion", BsvBase.getVersionName(RuntimeEnvironment.getApplication()));
    }

    /** The activities a test opened: closed after it, so their timers do not run on into the next test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private TideActivityMap open(Intent intent) {
        TideActivityMap activity = start(TideActivityMap.class, intent);
        idle(3);
        return activity;
    }

    private static void idle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Runs the main looper (timer ticks, server answers) until done, at most 20 s. */
    private static void waitFor(BooleanSupplier done) {
        boolean ok = done.getAsBoolean();
        for (int i = 0; (i < 400) && !ok; i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** Drags the map there and waits for the named station's marker. */
    private static FakeMap goTo(LatLng at, float zoom, String name) {
        FakeMap map = MapHost.last();
        map.gesture(CameraUpdateFactory.newLatLngZoom(at, zoom));
        waitFor(() -> station(map, name) != null);
        return map;
    }

    private static FakeMap.MarkerState station(FakeMap map, String name) {
        for (FakeMap.MarkerState m : map.markers())
            if (!m.removed && m.title != null && m.title.startsWith(name)) return m;
        return null;
    }

    /** Taps the named station's marker and waits for its dialog and the station's data. */
    private static TideStationDialog tapStation(FakeMap map, String name) {
        assertTrue(map.clickMarker(station(map, name)));
        waitFor(() -> TideStationDialog.currentInstance != null && ((TideStation) TideStationDialog.currentInstance.station).isLoaded());
        TideStationDialog dialog = TideStationDialog.currentInstance;
        // the first 2 s the dialog shows "fast loading" instead of the data
        waitFor(() -> System.currentTimeMillis() - dialog.createTimeMillis > 2000);
        return dialog;
    }

    /** The next activity the app started with this action or component class name (others are skipped). */
    private static Intent started(String actionOrClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (actionOrClass.equals(intent.getAction())) return intent;
            if (intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    // job 1: the visible area's stations are markers, refreshed when the camera moves; TideOnMap off removes them
    @Test
    public void stationsOfTheVisibleAreaAreMarkersAndTideOnMapOffRemovesThem() {
        open(null);
        FakeMap map = goTo(BOSTON_BAY, 8f, "Boston");
        assertNotNull(station(map, "Provincetown"));
        goTo(new LatLng(24.55, -81.8), 8f, "Key West");
        PreferenceStore.getInstance(null).putBoolean("TideOnMap", false);
        map.gesture(CameraUpdateFactory.zoomTo(8.5f));
        idle(1);
        assertNull(station(map, "Key West"));
    }

    // job 2: a tapped marker opens its station's dialog; the list/graph switch is remembered
    @Test
    public void tappingAMarkerOpensTheStationDialogAndItsListGraphSwitchIsRemembered() {
        open(null);
        TideStationDialog dialog = tapStation(goTo(BOSTON_BAY, 8f, "Boston"), "Boston");
        assertEquals(BOSTON, dialog.station.stationId);
        dialog.findView(R.id.menuTable).performClick();
        assertFalse(PreferenceStore.getInstance(null).getBoolean("DialogGraphTable", true));
        assertEquals(View.VISIBLE, dialog.findView(R.id.tideGraph).getVisibility());
        dialog.findView(R.id.menuGraph).performClick();
        assertTrue(PreferenceStore.getInstance(null).getBoolean("DialogGraphTable", false));
        assertEquals(View.VISIBLE, dialog.findView(R.id.listTides).getVisibility());
    }

    // job 2: a tide row tapped in the station dialog is selected on its graph
    @Test
    public void aTideRowTappedInTheStationDialogIsSelectedOnItsGraph() {
        open(null);
        TideStationDialog dialog = tapStation(goTo(BOSTON_BAY, 8f, "Boston"), "Boston");
        waitFor(() -> dialog.tideList.getChildCount() > 1);
        View row = dialog.tideList.getChildAt(0);
        row.performClick();
        assertEquals(((unnamed.TideView) row).tideItem, ((TideGraphView) dialog.findView(R.id.tideGraph)).station.selectedItem);
    }

    // job 3: the label names the station in the sight with the distance to my location; tapping the station's label opens its dialog
    @Test
    public void theSightLabelNamesTheNearestStationWithTheDistanceAndOpensItsDialog() {
        PreferenceStore.getInstance(null).putInt(2, "UnitDistanceLength");
        PreferenceStore.getInstance(null).putLatLng("LocationHere", new LatLng(42.355, -71.050));
        TideActivityMap activity = open(null);
        goTo(PROVINCETOWN, 11f, "Provincetown");
        TextView text = activity.findViewById(R.id.navigation_text);
        waitFor(() -> text.getText().toString().contains("nmi, "));
        String label = text.getText().toString();
        assertTrue(label, label.matches("4\\d nmi, Provincetown.*"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation).getVisibility());
        activity.findViewById(R.id.navigation_text2).performClick();
        idle(1);
        assertEquals("x_Provincetown%_Massachusetts", TideStationDialog.currentInstance.station.stationId);
    }

    // job 4: zoom buttons (clamped, remembered) and the long-press menu setting my location
    @Test
    public void zoomButtonsAreClampedAndRememberedAndTheLongPressMenuSetsMyLocation() {
        TideActivityMap activity = open(null);
        FakeMap map = MapHost.last();
        map.gesture(CameraUpdateFactory.newLatLngZoom(BOSTON_BAY, 20.5f));
        activity.findViewById(R.id.plus).performClick();
        assertEquals(FakeMap.MAX_ZOOM, map.camera().zoom, 0.01f);
        assertEquals(FakeMap.MAX_ZOOM, PreferenceStore.getInstance(null).getFloat("MapZoom", 0f), 0.01f);
        map.longClickMap(BOSTON_BAY);
        idle(1);
        MapContextMenuDialog menu = (MapContextMenuDialog) activity.getSupportFragmentManager().findFragmentByTag("BsvMapDialogContextMenu");
        menu.findView(R.id.setMyLocationHere).performClick();
        idle(1);
        assertEquals(BOSTON_BAY.latitude, PreferenceStore.getInstance(null).getLatLng("LocationHere").latitude, 0.001);
        assertEquals(BOSTON_BAY.latitude, map.camera().target.latitude, 0.001);
        // the screen is rebuilt (a night mode change) while the menu is open: the menu comes back
        map.longClickMap(BOSTON_BAY);
        idle(1);
        Activity rebuilt = opened.get(0).recreate().get();
        assertNotNull(((TideActivityMap) rebuilt).getSupportFragmentManager().findFragmentByTag("BsvMapDialogContextMenu"));
    }

    // job 5: map type and style from the settings, the state borders, hidden buttons remembered
    @Test
    public void mapTypeStyleBordersAndHiddenButtons() {
        PreferenceStore.getInstance(null).putInt(7, "MapBsvType");
        TideActivityMap activity = open(null);
        FakeMap map = MapHost.last();
        map.gesture(CameraUpdateFactory.newLatLngZoom(new LatLng(40, -105), 5f));
        waitFor(() -> map.polylines().size() > 1);
        assertEquals(1, map.mapType());
        assertNotNull(map.mapStyle());
        activity.findViewById(R.id.offButtons).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.plus).getVisibility());
        assertFalse(PreferenceStore.getInstance(null).getBoolean("MapButtonsVisibility", true));
    }

    // job 6: the tide table's Map button opens the map at its station with the station's dialog
    @Test
    public void theTableMapButtonMovesTheCameraToTheStationAndOpensItsDialog() {
        PreferenceStore.getInstance(null).putLatLng("MapPosition", BOSTON_BAY);
        PreferenceStore.getInstance(null).putFloat("MapZoom", 8f);
        TideActivity table = start(TideActivity.class, new Intent().putExtra("StationKey", "x_Key_West%_Florida"));
        table.findViewById(R.id.menuMap).performClick();
        open(started(TideActivityMap.class.getName()));
        waitFor(() -> TideStationDialog.currentInstance != null);
        assertEquals(24.55, MapHost.last().camera().target.latitude, 0.01);
        assertEquals("x_Key_West%_Florida", TideStationDialog.currentInstance.station.stationId);
    }

    // job 7: a station is shared as the map snapshot with the station's text
    @Test
    public void sharingAStationSendsTheMapSnapshotAndItsText() {
        open(null);
        TideStationDialog dialog = tapStation(goTo(BOSTON_BAY, 8f, "Boston"), "Boston");
        // the screen went away for a moment: the dialog shares through it again
        opened.get(0).pause().resume();
        dialog.findView(R.id.menuShare).performClick();
        Intent[] chooser = {null};
        waitFor(() -> (chooser[0] = started(Intent.ACTION_CHOOSER)) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Boston"));
    }

    // job 1, error path: a region request that fails shows the error view; tapping it retries
    @Test
    public void aRegionErrorShowsTheErrorViewAndTappingItRetries() {
        NetRequest.defaultHost = "localhost:1";
        NetRequest.alternateHost = "localhost:1";
        TideActivityMap activity = open(null);
        MapHost.last().gesture(CameraUpdateFactory.newLatLngZoom(BOSTON_BAY, 8f));
        waitFor(() -> activity.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        NetRequest.defaultHost = System.getProperty("tide.host");
        NetRequest.alternateHost = System.getProperty("tide.althost");
        activity.findViewById(R.id.error).performClick();
        waitFor(() -> station(MapHost.last(), "Boston") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.error).getVisibility());
    }

    // job 2, the dialog's buttons: menu on/off, details to the tide table, select for the widget, close
    @Test
    public void theDialogButtonsOpenTheTableAndTheWidgetSettingsAndClose() {
        TideActivityMap activity = open(null);
        TideStationDialog dialog = tapStation(goTo(BOSTON_BAY, 8f, "Boston"), "Boston");
        dialog.findView(R.id.menuOnOff).performClick();
        assertFalse(PreferenceStore.getInstance(null).getBoolean("DialogMenuOnOff", true));
        dialog.findView(R.id.menuDetails).performClick();
        assertEquals(BOSTON, started(TideActivity.class.getName()).getStringExtra("StationKey"));
        dialog.findView(R.id.menuSelectStationOnWidget).performClick();
        assertNotNull(started(TideWidgetConfigureActivity.class.getName()));
        assertTrue(activity.isFinishing());
        dialog.findView(R.id.menuClose).performClick();
        idle(1);
        assertNull(TideStationDialog.currentInstance);
    }

    // the map's ads: the what's-new dialog's "Remove ads and unlock" opens the purchase dialog over the map
    @Test
    public void theWhatsNewRemoveAdsOpensThePurchaseDialog() {
        PreferenceStore.getInstance(null).putString("LastVersion", "");
        WhatsNewDialog.created = false;
        TideActivityMap activity = open(null);
        activity.whatsNewDialog.findView(R.id.removeAdsButton).performClick();
        idle(1);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BsvBillingDialog") instanceof BillingDialog);
    }

    // job 4, follow GPS: the permission is asked; denied, my location falls back to the last stored position
    @Test
    public void followGpsAsksThePermissionAndDeniedFallsBackToTheLastStoredPosition() {
        PreferenceStore.getInstance(null).putLatLng("LocationHere", PROVINCETOWN);
        TideActivityMap activity = open(null);
        FakeMap map = MapHost.last();
        map.gesture(CameraUpdateFactory.newLatLngZoom(BOSTON_BAY, 8f));
        map.longClickMap(BOSTON_BAY);
        idle(1);
        MapContextMenuDialog menu = (MapContextMenuDialog) activity.getSupportFragmentManager().findFragmentByTag("BsvMapDialogContextMenu");
        menu.findView(R.id.setMyLocationFollowBy).performClick();
        idle(1);
        assertNull(PreferenceStore.getInstance(null).getLatLng("LocationHere"));
        assertEquals(3001, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(3001, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle(1);
        assertFalse(activity.locationHelper.locationPermissionGranted);
        assertEquals(PreferenceStore.getInstance(null).getLastLatLng(), activity.locationHelper.latLngMarker);
    }
}
