/*
 * Checks how a TideRegion fills its station repository, both from the local tide server and from
 * stations already in memory. The first two tests set region.stations and call refresh with a box
 * and a grid. They then wait on region.throttle while the main looper runs, and read errorText,
 * requestUrl or the repository keys. The last test makes no request: it sets pendingStations and
 * bounds by hand and calls processParseInMainThread directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.Galrarel.etide.TideApplication;
import com.galrarel.bsvgmap.BsvGeoPoint;

import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
// the stand-in's JDK HTTPS server never finishes a handshake with Robolectric's Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TideRegionTest {
    // before the application of the first test reads tide.host
    @BeforeClass
    public static void startServer() {
        tideserver.TideServer.ensureStarted();
    }

    /**
     * Polls every 20 ms for at most 10 s while requestState stays 3, idling the main looper on
     * each turn so that answers posted there are handled. On timeout it returns quietly, and the
     * asserts that follow fail instead.
     */
    static void waitForAnswer(NetRequest request) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (request.requestState == 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theBoxAnswerKeepsTheObjectsOfRecentAndLoadedStations() throws Exception {
        Context app = TideApplication.instance;
        // a recent station and one loaded in memory (by the table or a widget) before the map asks
        TideStationRepository known = TideStationRepositoryTest.parse("<ls>"
                + "<l station=\"x_Key_West%_Florida\" lat=\"24.551\" lon=\"-81.808\"/>"
                + "<l station=\"x_Halifax%_Nova_Scotia\" lat=\"44.667\" lon=\"-63.583\"/></ls>");
        BsvGeoPoint recent = known.stations.get("x_Key_West%_Florida");
        BsvGeoPoint loaded = known.stations.get("x_Halifax%_Nova_Scotia");
        // The recent station goes into the offline repository and the other into the loaded one,
        // so both exist as objects before refresh parses the answer.
        TideStationRepository.getOfflineInstance(app).addStation(recent, false, null);
        TideStationRepository.getLoadedInstance().addStation(loaded, false, null);
        TideRegion region = new TideRegion();
        // Starts from an empty repository, so any station found in it afterwards came in through
        // this refresh.
        region.stations = new TideStationRepository();
        // US east coast
        region.refresh(app, -83, 46, -60, 24, 10, 10);
        waitForAnswer(region.throttle);
        assertNull(region.errorText);
        // assertSame rather than assertEquals: the region must reuse the objects it already holds,
        // not the ones parsed from the answer.
        assertSame(recent, region.stations.stations.get("x_Key_West%_Florida"));
        assertSame(loaded, region.stations.stations.get("x_Halifax%_Nova_Scotia"));
    }

    @Test
    public void aBoxAcross180DegreesIsSplitBetweenTheTwoRegions() throws Exception {
        Context app = TideApplication.instance;
        TideStationRepository shown = new TideStationRepository();
        TideRegion east = new TideRegion();
        TideRegion west = new TideRegion();
        // With leftEast false this region takes the 170 to 180 side of a box that crosses 180
        // degrees. Both regions share one repository, so their answers merge.
        west.leftEast = false;
        east.stations = shown;
        west.stations = shown;
        // a box that does not cross 180 degrees is the east region's alone
        west.refresh(app, 100, -10, 120, -45, 20, 10);
        // No request was built for this region, so requestUrl stays null.
        assertNull(west.requestUrl);
        east.refresh(app, 170, -10, -170, -45, 20, 10);
        west.refresh(app, 170, -10, -170, -45, 20, 10);
        // The 20-degree box from 170 to -170 is cut at 180. The east region asks for -180 to -170
        // and the west one for 170 to 180, each 10 degrees wide with numberX=10.
        assertTrue(east.requestUrl, east.requestUrl.contains("left=-180.000000&bottom=-45.000000&right=-170.000000&numberX=10&"));
        assertTrue(west.requestUrl, west.requestUrl.contains("left=170.000000&bottom=-45.000000&right=180.000000&numberX=10&"));
        waitForAnswer(east.throttle);
        waitForAnswer(west.throttle);
        // Both answers land in the shared repository, so its keys are the union of the two halves.
        assertEquals(Set.of("x_Suva%_Fiji", "x_Auckland%_New_Zealand", "x_Wellington%_New_Zealand"),
                new TreeSet<>(shown.stations.keySet()));
    }

    @Test
    public void stationsAreThinnedToTheGridAndDroppedOutsideTheView() throws Exception {
        TideRegion region = new TideRegion();
        region.stations = TideStationRepositoryTest.parse("<ls>"
                + "<l station=\"x_Old\" lat=\"0\" lon=\"0\"/><l station=\"x_Away\" lat=\"40\" lon=\"40\"/></ls>");
        region.pendingStations = TideStationRepositoryTest.parse("<ls>"
                + "<l station=\"x_Near\" lat=\"0.5\" lon=\"0.5\"/><l station=\"x_Far\" lat=\"5\" lon=\"5\"/></ls>");
        // bounds and the argument are the same rectangle. A 20-degree square on a 10 by 10 grid
        // makes cells 2 degrees wide.
        region.bounds = new GeoRect(-10, 10, 10, -10, 10, 10);
        region.processParseInMainThread(new GeoRect(-10, 10, 10, -10, 10, 10));
        // x_Near at 0.5 shares a cell with x_Old and is dropped, x_Far at 5 has a cell of its own,
        // and x_Away at 40 lies outside the view.
        assertEquals(Set.of("x_Old", "x_Far"), new TreeSet<>(region.stations.stations.keySet()));

        region.pendingStations = new TideStationRepository();
        // A 1 by 1 grid makes the whole view one cell, so only one of x_Old and x_Far is kept even
        // though nothing is pending.
        region.bounds = new GeoRect(-10, 10, 10, -10, 1, 1);
        region.processParseInMainThread(new GeoRect(-10, 10, 10, -10, 1, 1));
        assertEquals(1, region.stations.stations.size());
    }
}
