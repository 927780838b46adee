/*
 * Checks under Robolectric where the splash screen sends the user: to the map by default, and to
 * the tide table once the stored preferences say details was the last screen. launch builds and
 * sets up the splash activity, runs the main looper, requires the splash to be finishing and
 * returns the intent it started.
 */
package com.Galrarel.etide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galrarel.tide.TideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.PreferenceStore;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Intent launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling one second lets work the splash posted to the main looper run; without it no
        // started activity would be recorded yet.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void opensTheMapOrTheLastTideTable() {
        assertEquals("com.galrarel.tide.TideActivityMap", launch().getComponent().getClassName());
        // commit writes the flag synchronously, so the next launch already reads it.
        PreferenceManager.getDefaultSharedPreferences(TideApplication.instance).edit().putBoolean("LastActivityIsDetails", true).commit();
        PreferenceStore.getInstance(null).putString("TideStationLast", "x_Dover%_England");
        Intent table = launch();
        assertEquals("com.galrarel.tide.TideActivity", table.getComponent().getClassName());
        // the table opened without a station shows the last one
        assertEquals("x_Dover%_England", Robolectric.buildActivity(TideActivity.class, table).setup().get().station.stationId);
    }
}
