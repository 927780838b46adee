/*
 * Creates a tide widget in Robolectric, binds it to one station, and checks that it redraws after
 * another station is picked in its configuration screen. A static block starts a local tide server
 * before any test runs. setUp points network requests at the hosts given in system properties,
 * drops the shared request queue, and installs a WorkManager built for the current application.
 * waitForWidget then polls the widget's views, running the main looper between checks, until both
 * the station name and a tide time appear.
 */
package com.galrarel.tide;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.Galrarel.etide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import tideserver.TideServer;
import unnamed.NetRequest;
import unnamed.PreferenceStore;
import unnamed.TideStation;
import unnamed.TideStationRepository;

@RunWith(RobolectricTestRunner.class)
public class TideWidgetProviderTest {
    static {
        // Runs once when the class loads, before any test method, so the server is already up when
        // the first request goes out.
        TideServer.ensureStarted();
    }

    /**
     * The server stand-in (the application may have started before the static initializer) and a
     * WorkManager of this test's application (the first test's one keeps that test's application).
     */
    public static void setUp(Application app) {
        NetRequest.defaultHost = System.getProperty("tide.host");
        NetRequest.alternateHost = System.getProperty("tide.althost");
        NetRequest.requestQueue = null;
        Configuration configuration = new Configuration.Builder().build();
        // setDelegate replaces the WorkManager singleton, so work scheduled by the widget code
        // runs against this test's application and configuration.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    /**
     * Lets the main looper run until the widget shows the station and tide times.
     */
    public static View waitForWidget(ShadowAppWidgetManager widgets, int widgetId, String name) throws InterruptedException {
        // There are up to 400 rounds with a 50 ms sleep each, so the wait gives up after about 20
        // seconds plus the time spent idling the looper.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View view = widgets.getViewFor(widgetId);
            // The station text only has to contain the name, but the tide text must hold an HH:MM
            // time; (?s) lets .* cross line breaks, so a time on any line matches.
            if (((TextView) view.findViewById(R.id.widget_station)).getText().toString().contains(name)
                    && ((TextView) view.findViewById(R.id.widget_tides)).getText().toString().matches("(?s).*\\d\\d:\\d\\d.*")) {
                return view;
            }
            Thread.sleep(50);
        }
        fail("widget " + widgetId + " does not show " + name);
        // fail always throws, so this return is only there to satisfy the compiler.
        return null;
    }

    @Test
    public void showsItsStationAndRedrawsWithTheOneChosenInItsSettings() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        setUp(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(TideWidgetProvider.class, R.layout.tide_widget);

        // The station key is stored for this widget id before the update, so updateWidget has a
        // station to draw.
        PreferenceStore.getInstance(app).putWidgetStationKey(widgetId, "x_Brest%_France", "WidgetTideStation");
        TideWidgetProvider.updateWidget(app, null, widgetId, null, true);
        waitForWidget(widgets, widgetId, "Brest");

        // another station chosen in the widget's configuration screen
        TideWidgetConfigureActivity configure = Robolectric.buildActivity(TideWidgetConfigureActivity.class,
                TideWidgetConfigureActivity.createIntent(app, null, widgetId, true)).setup().get();
        // Choosing Dover through the configuration activity must redraw the same widget id, which
        // the wait below checks.
        configure.selectStation((TideStation) TideStationRepository.getOfflineInstance(app).getStation(app, "x_Dover%_England", true));
        waitForWidget(widgets, widgetId, "Dover");
    }
}
