/*
 * Robolectric tests of the tide table screen, run against a local tide server that the static
 * block starts before any test. Each test builds a TideActivity for a station key given as the
 * StationKey extra, then advances the main looper with waitFor until the server's answer and the
 * screen's timers have filled the name, list and graph. setUp points the request hosts at the
 * server's system properties and drops the shared request queue and default repository, so every
 * test loads its station again. The tests cover loaded events and the graph line, the load error
 * view, remembered graph, table and menu toggles, the Now button, selection between rows and
 * graph, adapter notifications, and the intents for the map and options screens.
 */
package com.galrarel.tide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Galrarel.etide.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.NetRequest;
import unnamed.TideItem;
import unnamed.TideItemMap;
import unnamed.TideStationRepository;

@RunWith(RobolectricTestRunner.class)
public class TideActivityTest {
    static {
        // Starting the server during class initialization sets the tide.host and tide.althost
        // properties that setUp copies into NetRequest.
        tideserver.TideServer.ensureStarted();
    }

    /**
     * The Brest key is expected to load with high, low, sun and moon events.
     */
    private static final String BREST = "x_Brest%_France";

    @Before
    public void setUp() {
        // the application may have started before the static initializer set the properties
        NetRequest.defaultHost = System.getProperty("tide.host");
        NetRequest.alternateHost = System.getProperty("tide.althost");
        // Clearing the queue and the repository keeps requests or stations cached by an earlier
        // test out of this one.
        NetRequest.requestQueue = null;
        TideStationRepository.defaultInstance = null;
    }

    /**
     * Returns the controller so a test can drive the lifecycle itself; setup() takes the activity
     * through create, start, resume and visible.
     */
    private static ActivityController<TideActivity> open(Intent intent) {
        return Robolectric.buildActivity(TideActivity.class, intent).setup();
    }

    /**
     * Builds an explicit intent with the key and keeps only the activity; these activities are
     * never paused or destroyed by the tests.
     */
    private static TideActivity open(String key) {
        return open(new Intent(RuntimeEnvironment.getApplication(), TideActivity.class).putExtra("StationKey", key)).get();
    }

    /** Runs the main looper (timer ticks, network answers) until done, at most 20 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms of real time so the server thread can answer, then advances the
        // looper clock 50 ms; after 400 rounds (about 20 s) a still-false condition fails the
        // assertion below. A condition already true skips the loop.
        for (int i = 0; (i < 400) && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static TideActivity openLoaded(String key) throws InterruptedException {
        TideActivity a = open(key);
        // Waits until the adapter exists and the RecyclerView has laid out at least one row.
        waitFor(() -> (a.adapter != null) && (a.tidesList.getChildCount() > 0));
        return a;
    }

    private static int visibility(TideActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Down and up at the same point 50 ms apart, well inside the default long-press timeout, so
     * the view receives a plain tap.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensAStationWithItsEventsGraphAndLoadError() throws Exception {
        TideActivity a = open(BREST);
        TextView name = a.findViewById(R.id.name);
        // The loading text is checked only when the station was not loaded by the time the
        // activity was set up.
        if (!a.station.isLoaded()) assertEquals(a.getString(R.string.loading), name.getText().toString());
        waitFor(() -> (a.adapter != null) && (a.tidesList.getChildCount() > 0) && name.getText().toString().contains("Brest"));
        assertTrue(name.getText().toString().contains("Brest"));
        // Type codes are grouped as the flag names read: 1 high, 2 low, 3 or 4 sun, 5 or 6 moon;
        // at least one of each must be present.
        boolean high = false, low = false, sun = false, moon = false;
        for (Object o : a.adapter.tideItems) {
            int type = ((TideItem) o).type;
            high |= type == 1;
            low |= type == 2;
            sun |= type == 3 || type == 4;
            moon |= type == 5 || type == 6;
        }
        assertTrue(high && low && sun && moon);
        TideGraphView graph = a.findViewById(R.id.tideGraph);
        assertEquals(a.station, graph.station);
        assertTrue(graph.station.days.size() > 0);
        assertEquals(View.VISIBLE, graph.getVisibility());
        // the two days shown are drawn as one line, not only the last day
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF line = new RectF();
        graph.path.computeBounds(line, true);
        assertTrue(line.width() > graph.getWidth() * 0.75f);

        // An unknown key makes the load fail, so the error view must appear.
        TideActivity b = open("x_Nowhere%_Atlantis");
        TextView error = b.findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        String text = error.getText().toString();
        assertNotEquals("", text);
        // Tapping the error shows its text as a toast and hides the view; the final wait expects
        // the view to become visible again.
        error.performClick();
        // Runs the posted work so the toast exists before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, error.getVisibility());
        waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void graphTableAndMenuTogglesAreRemembered() {
        // The controller is kept so the first activity can be destroyed, making the second screen
        // read the stored toggles instead of live state.
        ActivityController<TideActivity> c = open(new Intent(RuntimeEnvironment.getApplication(), TideActivity.class).putExtra("StationKey", BREST));
        TideActivity a = c.get();
        // menuGraph hides the graph and shows the list; menuTable does the reverse.
        a.findViewById(R.id.menuGraph).performClick();
        assertEquals(View.GONE, visibility(a, R.id.tideGraph));
        assertEquals(View.VISIBLE, visibility(a, R.id.listTides));
        a.findViewById(R.id.menuTable).performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.tideGraph));
        assertEquals(View.GONE, visibility(a, R.id.listTides));
        // Turning the menu off makes the Now button INVISIBLE.
        a.findViewById(R.id.menuOnOff).performClick();
        assertEquals(View.INVISIBLE, visibility(a, R.id.menuNow));
        c.pause().stop().destroy();

        // A fresh activity shows the graph and the hidden menu as the first one left them, so both
        // switches were stored.
        TideActivity b = open(BREST);
        assertEquals(View.VISIBLE, visibility(b, R.id.tideGraph));
        assertEquals(View.GONE, visibility(b, R.id.listTides));
        assertEquals(View.INVISIBLE, visibility(b, R.id.menuNow));
        b.findViewById(R.id.menuOnOff).performClick();
        b.findViewById(R.id.menuTable).performClick();
        assertEquals(View.VISIBLE, visibility(b, R.id.menuNow));
        assertEquals(View.VISIBLE, visibility(b, R.id.listTides));
    }

    @Test
    public void nowBringsTheGraphAndListBackToNow() throws Exception {
        TideActivity a = openLoaded(BREST);
        TideGraphView graph = a.findViewById(R.id.tideGraph);
        // The start time is cleared, the span set to 1 h, the last item selected and the list
        // scrolled to the end, so Now has all three to undo; the 1 s idle lets the list settle.
        graph.startTime = null;
        graph.setTimeSpan(a, 3600000L);
        a.station.setSelectedItem((TideItem) a.adapter.tideItems.get(a.adapter.tideItems.size() - 1));
        a.tidesList.scrollToPosition(a.adapter.tideItems.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        a.findViewById(R.id.menuNow).performClick();
        // After Now, the graph starts within 60000 ms of the wall clock, the span is 172800000 ms
        // (48 h) and the now item is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Math.abs(graph.startTime.timeMillis - System.currentTimeMillis()) < 60000);
        assertEquals(172800000L, graph.timeSpan);
        assertEquals(a.station.nowItem, a.station.selectedItem);
        // the list centres the last high or low before now (the Now row itself may be a few rows on)
        assertTrue(a.adapter.isVisible(((TideItem) a.station.getIndexBeforeNow(a).second).date, a.tidesList));
    }

    @Test
    public void aRowIsMarkedOnTheGraphAndAGraphTapSelectsTheNearestRow() throws Exception {
        TideActivity a = openLoaded(BREST);
        TideGraphView graph = a.findViewById(R.id.tideGraph);
        // The last laid-out row is clicked; its item must become the graph's selection and be
        // flagged selected.
        View row = a.tidesList.getChildAt(a.tidesList.getChildCount() - 1);
        row.performClick();
        TideItem item = ((unnamed.TideView) row).tideItem;
        assertEquals(item, graph.station.selectedItem);
        assertTrue(item.selected);

        // Picks the first high tide (type 1) more than 86400000 ms (24 h) after the wall clock.
        TideItem target = null;
        for (Object o : a.adapter.tideItems) {
            TideItem t = (TideItem) o;
            if ((t.type == 1) && (t.date.timeMillis > System.currentTimeMillis() + 86400000L)) { target = t; break; }
        }
        assertNotNull(target);
        // timeToX maps the target's time to an x on the graph, tapped at half height; after 2 s of
        // looper time the target must be selected and its row visible in the list.
        tap(graph, graph.timeToX(target.date.timeMillis), graph.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(target, a.station.selectedItem);
        assertTrue(a.adapter.isVisible(target.date, a.tidesList));
    }

    @Test
    public void theListIsToldOfEventsTheStationDropped() throws Exception {
        TideActivity a = openLoaded(BREST);
        // told follows the count reported to observers: onChanged resets it to the full count and
        // insertions add to it, while removals are not counted. With 40 items and the first
        // dropped, only an onChanged notification brings told to 39; a removal notification would
        // leave it at 40 and fail.
        int[] told = {a.adapter.getItemCount()};
        a.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = a.adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }
        });
        // The earliest entry is removed from the item map the station returns, then refresh must
        // report the drop to the list.
        TideItemMap items = a.station.getItemsFiltered(a, false);
        items.remove(items.firstKey());
        a.adapter.refresh(a.tidesList);
        assertEquals(a.adapter.getItemCount(), told[0]);
    }

    @Test
    public void mapAndOptionsOpenTheirScreens() {
        TideActivity a = open(BREST);
        a.findViewById(R.id.menuMap).performClick();
        // The map intent targets the map class by name and carries the same station key.
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals("com.galrarel.tide.TideActivityMap", map.getComponent().getClassName());
        assertEquals(BREST, map.getStringExtra("StationKey"));
        a.findViewById(R.id.menuOptions).performClick();
        assertEquals("com.galrarel.tide.TideWidgetConfigureActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
