/*
 * Robolectric tests of the background station updates against TideServer. One test asks
 * BsvGeoPointUpdateWorker to refresh the station of a created widget, waits for the widget to show
 * the station name, then checks the station is loaded and its cache file written. The other
 * enqueues BsvRepeatUpdateWorker and polls until two stations that no widget uses both have cache
 * files, then also checks that the hours ahead of now are loaded.
 */
package com.galrarel.bsvgmap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.Galrarel.etide.R;
import com.galrarel.tide.TideWidgetProvider;
import com.galrarel.tide.TideWidgetProviderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import tideserver.TideServer;
import unnamed.ZonedDate;
import unnamed.ZoneInfo;
import unnamed.PreferenceStore;
import unnamed.TideStation;
import unnamed.TideStationRepository;

@RunWith(RobolectricTestRunner.class)
public class BsvGeoPointUpdateWorkerTest {
    static {
        // A static initializer runs once when the class loads, so the server is up before either
        // test.
        TideServer.ensureStarted();
    }

    @Test
    public void refreshLoadsSavesAndRedrawsTheWidgets() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TideWidgetProviderTest.setUp(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The Saint-Malo key is stored for this widget so the refresh has a widget to redraw.
        int widgetId = widgets.createWidget(TideWidgetProvider.class, R.layout.tide_widget);
        PreferenceStore.getInstance(app).putWidgetStationKey(widgetId, "x_Saint-Malo%_France", "WidgetTideStation");
        // Holding the repository's station object lets the test check its loaded state and cache
        // file after the refresh.
        TideStation station = (TideStation) TideStationRepository.getOfflineInstance(app).getStation(app, "x_Saint-Malo%_France", true);

        // The call must return true; waitForWidget then waits until the widget shows the station
        // name.
        assertTrue(BsvGeoPointUpdateWorker.refreshFromInternetAsync(station.stationId, "test", true));
        TideWidgetProviderTest.waitForWidget(widgets, widgetId, "Saint-Malo");
        assertTrue(station.isLoaded());
        assertTrue(station.getCacheFile(app).exists());
    }

    @Test
    public void repeatWorkerRefreshesAllKeptStations() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TideWidgetProviderTest.setUp(app);
        TideStation liverpool = (TideStation) TideStationRepository.getOfflineInstance(app).getStation(app, "x_Liverpool%_Gladstone_Dock%_England", true);
        TideStation halifax = (TideStation) TideStationRepository.getOfflineInstance(app).getStation(app, "x_Halifax%_Nova_Scotia", true);

        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(BsvRepeatUpdateWorker.class));
        // Up to 400 rounds of 50 ms, about 20 seconds, each idling the main looper so posted work
        // runs; the loop ends early once both cache files exist.
        for (int i = 0; i < 400 && !(halifax.getCacheFile(app).exists() && liverpool.getCacheFile(app).exists()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The asserts run even when the loop ran out of rounds, so a timeout fails here.
        assertTrue(liverpool.isLoaded() && liverpool.getCacheFile(app).exists());
        assertTrue(halifax.isLoaded() && halifax.getCacheFile(app).exists());
        // the rest of today too, so a widget has the height now
        ZonedDate now = ZonedDate.now(ZoneInfo.defaultZone);
        // 840 minutes is 14 hours after now in UTC.
        assertTrue(halifax.isLoadedBetween(app, now, now.addMinutes(840)));
    }
}
