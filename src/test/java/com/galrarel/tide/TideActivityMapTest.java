package com.galrarel.tide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.Galrarel.etide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import maphost.FakeMap;
import maphost.MapHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.KmlFile;
import unnamed.MapContextMenuDialog;
import unnamed.PreferenceStore;
import unnamed.TideStationDialog;

@RunWith(RobolectricTestRunner.class)
public class TideActivityMapTest {
    static {
        tideserver.TideServer.ensureStarted();
    }

    private static final LatLng BOSTON_BAY = new LatLng(42.2, -70.6);

    private TideActivityMap open(Intent intent) {
        ActivityController<TideActivityMap> c = Robolectric.buildActivity(TideActivityMap.class, intent).setup();
        idle(3);
        return c.get();
    }

    private static void idle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    private static FakeMap goTo(LatLng at, float zoom) {
        FakeMap map = MapHost.last();
        map.gesture(CameraUpdateFactory.newLatLngZoom(at, zoom));
        idle(3);
        map.gesture(CameraUpdateFactory.newLatLngZoom(at, zoom));
        idle(1);
        return map;
    }

    private static FakeMap.MarkerState station(FakeMap map, String name) {
        for (FakeMap.MarkerState m : map.markers())
            if (!m.removed && m.title != null && m.title.startsWith(name)) return m;
        return null;
    }

    @Test
    public void stationsOfTheVisibleAreaAreMarkersAndTideOnMapOffRemovesThem() {
        open(null);
        FakeMap map = goTo(BOSTON_BAY, 8f);
        assertNotNull(station(map, "Boston"));
        assertNotNull(station(map, "Provincetown"));
        PreferenceStore.getInstance(null).putBoolean("TideOnMap", false);
        map.gesture(CameraUpdateFactory.zoomTo(8.5f));
        idle(1);
        assertEquals(null, station(map, "Boston"));
    }

    @Test
    public void tappingAMarkerOpensTheStationDialogAndItsListGraphSwitchIsRemembered() {
        open(null);
        FakeMap map = goTo(BOSTON_BAY, 8f);
        assertTrue(map.clickMarker(station(map, "Boston")));
        idle(3);
        TideStationDialog dialog = TideStationDialog.currentInstance;
        assertTrue(dialog.station.fullName == null || dialog.station.stationId.startsWith("x_Boston"));
        dialog.findView(R.id.menuGraph).performClick();
        assertTrue(PreferenceStore.getInstance(null).getBoolean("DialogGraphTable", false));
        dialog.findView(R.id.menuTable).performClick();
        assertFalse(PreferenceStore.getInstance(null).getBoolean("DialogGraphTable", true));
    }

    @Test
    public void zoomButtonsAreClampedAndRememberedAndTheLongPressMenuSetsMyLocation() {
        TideActivityMap activity = open(null);
        FakeMap map = goTo(BOSTON_BAY, 20.5f);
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
    }

    @Test
    public void mapTypeStyleBordersAndHiddenButtons() {
        PreferenceStore.getInstance(null).putInt(7, "MapBsvType");
        TideActivityMap activity = open(null);
        FakeMap map = goTo(new LatLng(40, -105), 5f);
        assertEquals(1, map.mapType());
        assertNotNull(map.mapStyle());
        assertTrue(map.polylines().size() > 1);
        activity.findViewById(R.id.offButtons).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.plus).getVisibility());
        assertFalse(PreferenceStore.getInstance(null).getBoolean("MapButtonsVisibility", true));
    }

    @Test
    public void aStationKeyInTheIntentMovesTheCameraAndOpensItsDialog() {
        Intent intent = new Intent().putExtra("StationKey", "x_Key_West%_Florida");
        open(intent);
        idle(3);
        FakeMap map = MapHost.last();
        assertEquals(24.55, map.camera().target.latitude, 0.5);
        assertEquals("x_Key_West%_Florida", TideStationDialog.currentInstance.station.stationId);
    }

    @Test
    public void followGpsDeniedFallsBackToTheLastStoredPosition() {
        TideActivityMap activity = open(null);
        FakeMap map = goTo(BOSTON_BAY, 8f);
        activity.onRequestPermissionsResult(3001, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle(1);
        assertEquals(BOSTON_BAY.latitude, map.camera().target.latitude, 0.01);
        assertFalse(activity.locationHelper.locationPermissionGranted);
    }
}
