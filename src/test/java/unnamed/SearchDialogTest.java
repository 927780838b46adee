/*
 * Drives the map screen's station search end to end against the local tide server. Before each
 * test it points requests at the configured hosts and stops a map left running. It also clears the
 * cached station repositories, the recent-stations file and the pinned stations, then starts the
 * map and waits until it is ready. Helpers open the search dialog, type text, pick a found station
 * (which opens and then closes its station dialog), and open a row's menu to click its entries.
 * Every step runs the main looper through waitFor, and the tests read row names, with "*" marking
 * pinned rows, to check order and contents.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Galrarel.etide.R;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.tide.TideActivityMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {
    static {
        tideserver.TideServer.ensureStarted();
    }

    private TideActivityMap map;

    @Before
    public void setUp() {
        NetRequest.defaultHost = System.getProperty("tide.host");
        NetRequest.alternateHost = System.getProperty("tide.althost");
        NetRequest.requestQueue = null;
        // a map screen another test class left open stops ticking; the shared stations of earlier tests go
        if (TideActivityMap.mapInstance != null) TideActivityMap.mapInstance.lifecycleHelper.stopTimer();
        TideStationRepository.defaultInstance = null;
        TideStationRepository.loadedInstance = null;
        TideStationRepository.offlineInstance = null;
        // Deleting the file makes the recent list start empty; the last test later reloads its
        // list from this file.
        RuntimeEnvironment.getApplication().deleteFile("TideStations.txt");
        BsvGeoPoint.pinnedStations.clear();
        TideStationDialog.currentInstance = null;
        map = Robolectric.buildActivity(TideActivityMap.class).setup().get();
        // the map is ready once it has a visible region
        waitFor(() -> map.googleMap != null && map.googleMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude != 0, 5);
        // on the first start the what's-new dialog holds picked stations back
        if (map.whatsNewDialog != null) map.whatsNewDialog.dismissDialog(false, false);
        // A condition that never holds makes waitFor run the looper for the full second, so queued
        // work can settle.
        waitFor(() -> false, 1);
    }

    @After
    public void tearDown() {
        // Restores the configured hosts after a test has pointed them at an unreachable port.
        NetRequest.defaultHost = System.getProperty("tide.host");
        NetRequest.alternateHost = System.getProperty("tide.althost");
    }

    /** Runs the main looper until done, at most seconds. */
    private static boolean waitFor(BooleanSupplier done, int seconds) {
        // Runs seconds * 20 rounds, each with 50 ms of looper time and a 20 ms sleep; an interrupt
        // ends the wait early, and the condition is checked once more for the result.
        for (int i = 0; (i < seconds * 20) && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        return done.getAsBoolean();
    }

    /** The search button of the map: the dialog with its list shown. */
    private SearchDialog openSearch() {
        map.findViewById(R.id.search).performClick();
        waitFor(() -> rows() != null, 3);
        return (SearchDialog) map.getSupportFragmentManager().findFragmentByTag("BsvSearchDialog");
    }

    private SearchDialog dialog() {
        return (SearchDialog) map.getSupportFragmentManager().findFragmentByTag("BsvSearchDialog");
    }

    /** The names shown in the list's rows, null while there is no list. */
    private List<String> rows() {
        SearchDialog d = dialog();
        if (d == null || d.recyclerView == null || d.recyclerView.getAdapter() == null) return null;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < d.recyclerView.getChildCount(); i++) {
            View row = d.recyclerView.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.rowName)).getText().toString();
            // Only the text before the first comma is kept, and a visible pin icon adds a "*"
            // prefix.
            names.add((row.findViewById(R.id.pinned).getVisibility() == View.VISIBLE ? "*" : "") + name.split(",")[0]);
        }
        return names;
    }

    private View row(String name) {
        SearchDialog d = dialog();
        for (int i = 0; i < d.recyclerView.getChildCount(); i++) {
            View row = d.recyclerView.getChildAt(i);
            // Matches by prefix, so a short name finds the full displayed name; the first matching
            // row wins.
            if (((TextView) row.findViewById(R.id.rowName)).getText().toString().startsWith(name)) return row;
        }
        return null;
    }

    private void type(String text) {
        ((EditText) dialog().findView(R.id.searchText)).setText(text);
    }

    /** Searches the server for text and taps the found station's row: the app opens its dialog and adds it to the recent ones. */
    private void pick(String text, String name) {
        openSearch();
        type(text);
        assertTrue(waitFor(() -> row(name) != null, 10));
        // An extra second of looper time lets the found list settle before the click.
        waitFor(() -> false, 1);
        row(name).performClick();
        // Waits until the open station dialog belongs to this name, then dismisses it so the map
        // is free for the next step.
        assertTrue(waitFor(() -> TideStationDialog.currentInstance != null && TideStationDialog.currentInstance.station.getDisplayName().startsWith(name), 10));
        TideStationDialog.currentInstance.dismissDialog(false, false);
    }

    /** Opens the menu of a recent station's row and clicks its entries in turn. */
    private void menu(String name, int... entries) {
        row(name).findViewById(R.id.rowMenu).performClick();
        waitFor(() -> false, 1);
        SearchMenuDialog menu = (SearchMenuDialog) map.getSupportFragmentManager().findFragmentByTag("BsvSearchDialogMenu");
        for (int entry : entries) {
            menu.findView(entry).performClick();
            waitFor(() -> false, 1);
        }
        // Some entries close the menu themselves, so the menu is dismissed only if it is still
        // open.
        if (!menu.dismissed) menu.dismissDialog(false, false);
        waitFor(() -> false, 1);
    }

    @Test
    public void searchListsRecentAndFoundStationsOpensThePickedOneAndShowsErrors() {
        pick("bost", "Boston");
        assertEquals("x_Boston%_Massachusetts", map.selectedStation.stationId);

        openSearch();
        assertEquals(List.of("Boston"), rows());
        type("new ");
        // The found stations are listed next to the recent Boston row.
        assertTrue(waitFor(() -> rows().contains("Wellington"), 10));
        assertTrue(rows().contains("Auckland"));

        // Both hosts now point at localhost port 1, where the search is expected to fail, so the
        // error text must show.
        NetRequest.defaultHost = "localhost:1";
        NetRequest.alternateHost = "localhost:1";
        type("brest");
        TextView error = (TextView) dialog().findView(R.id.error);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE, 20));
        assertTrue(error.getText().length() > 0);
    }

    @Test
    public void rowMenuPinsMovesRemovesRefreshesAndTheListIsKept() {
        pick("bost", "Boston");
        pick("brest", "Brest");
        pick("dover", "Dover");
        openSearch();
        // The most recently picked station comes first.
        assertEquals(List.of("Dover", "Brest", "Boston"), rows());

        menu("Boston", R.id.pinSwitch);
        // Pinning moves Boston to the top, ahead of the unpinned rows.
        assertEquals(List.of("*Boston", "Dover", "Brest"), rows());
        menu("Brest", R.id.moveUpText);
        assertEquals(List.of("*Boston", "Brest", "Dover"), rows());
        menu("Brest", R.id.moveDownImage);
        assertEquals(List.of("*Boston", "Dover", "Brest"), rows());
        // the open menu goes on with its own station after a move
        menu("Dover", R.id.moveDownImage, R.id.moveUpText);
        assertEquals(List.of("*Boston", "Dover", "Brest"), rows());
        menu("Dover", R.id.removeText);
        assertEquals(List.of("*Boston", "Brest"), rows());

        menu("Brest", R.id.refreshText);
        assertTrue(waitFor(() -> row("Brest").findViewById(R.id.rowStatus).getVisibility() == View.VISIBLE, 10));
        menu("Boston", R.id.refreshAllText);
        // Refresh-all reaches the first stored station, whose expiredTime becomes set.
        assertTrue(waitFor(() -> TideStationRepository.offlineInstance.getStationAt(0).expiredTime != null, 10));

        // restart: the list is read again from its file
        waitFor(() -> false, 1);
        // Dropping the cached repository and the pins makes getOfflineInstance read them again
        // from the file, as after a restart.
        TideStationRepository.offlineInstance = null;
        BsvGeoPoint.pinnedStations.clear();
        TideStationRepository recents = TideStationRepository.getOfflineInstance(RuntimeEnvironment.getApplication());
        // Dover was removed, so two stations remain, with Boston first and still pinned.
        assertEquals(2, recents.getCount());
        assertEquals("x_Boston%_Massachusetts", recents.getStationKey(0));
        assertTrue(recents.isPinned(0));
        assertEquals("x_Brest%_France", recents.getStationKey(1));
    }
}
