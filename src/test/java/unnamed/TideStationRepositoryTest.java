/*
 * Checks the station lists held by TideStationRepository: parsing station XML, the recent list
 * saved to TideStations.txt and read back, and the widget station keys kept in PreferenceStore.
 * setUp clears the static offline and default instances and the pinned set, so each test builds
 * them fresh. Saving runs on writer threads, so the tests poll the file through savedKeys and
 * awaitSaved after each change before making the next one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.Galrarel.etide.TideApplication;
import com.galrarel.bsvgmap.BsvGeoPoint;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TideStationRepositoryTest {
    static final String LIST = "<StationsList><ls>\n"
            + "<l station=\"x_A\" FullName=\"Alpha\" lat=\"41.930\" lon=\"-70.030\"/>\n"
            + "<l station=\"x_B\" FullName=\"Bravo &amp; &quot;B&quot;\" lat=\"42.050\" lon=\"-70.190\"/>\n"
            + "<l station=\"x_C\" FullName=\"Charlie\" lat=\"42.355\" lon=\"-71.050\"/>\n"
            + "</ls></StationsList>";

    Context app;

    @Before
    public void setUp() {
        app = TideApplication.instance;
        TideStationRepository.offlineInstance = null;
        TideStationRepository.defaultInstance = null;
        BsvGeoPoint.pinnedStations.clear();
    }

    /**
     * Parses into a new repository and fails the test unless loadFromParser reports success.
     */
    static TideStationRepository parse(String xml) throws Exception {
        TideStationRepository repository = new TideStationRepository();
        assertTrue(repository.loadFromParser(xml, BsvBase.createXmlParser(xml)));
        return repository;
    }

    /**
     * Lists the keys in index order through getCount and getStationKey, so the asserts can compare
     * order and not just membership.
     */
    static String[] keys(TideStationRepository repository) {
        String[] keys = new String[repository.getCount()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = repository.getStationKey(i);
        }
        return keys;
    }

    Object[] savedKeys() {
        String text = FileUtils.readFile(app, "TideStations.txt", "test");
        // Pulls each station attribute from the saved file in file order. It returns null while
        // the file does not exist, which never equals the expected array.
        return text == null ? null : Pattern.compile("station=\"([^\"]*)\"").matcher(text).results().map(m -> m.group(1)).toArray();
    }

    /** Waits until TideStations.txt lists these stations, and lets the other writer threads end. */
    void awaitSaved(String... keys) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!Arrays.equals(keys, savedKeys()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The extra 100 ms gives writer threads still running after the match time to finish
        // before the final check.
        Thread.sleep(100);
        assertArrayEquals(keys, savedKeys());
    }

    @Test
    public void recentStationsAreSavedAndReloaded() throws Exception {
        TideStationRepository found = parse(LIST);
        TideStationRepository recent = TideStationRepository.getOfflineInstance(app);
        // each change starts its own writer thread: one change at a time keeps their order
        recent.addAndSave(app, (BsvGeoPoint) found.getItem(0));
        awaitSaved("x_A");
        recent.addAndSave(app, (BsvGeoPoint) found.getItem(1));
        // A newly added station goes to the front, so the order is newest first.
        awaitSaved("x_B", "x_A");
        recent.addAndSave(app, (BsvGeoPoint) found.getItem(2));
        awaitSaved("x_C", "x_B", "x_A");
        // Pinning x_A at index 2 moves it to the front, and the call returns its new index 0.
        assertEquals(0, recent.setPinned(2, true));
        awaitSaved("x_A", "x_C", "x_B");
        // x_C moves from index 1 to index 2, which is the value returned, leaving x_A, x_B, x_C.
        assertEquals(2, recent.move(1, 1, false));
        awaitSaved("x_A", "x_B", "x_C");
        // Deleting index 2 removes x_C from the list and from the file.
        assertTrue(recent.deleteAt(2));
        awaitSaved("x_A", "x_B");
        assertEquals(1, recent.findIndex("x_B"));

        // Clearing the pinned set and the instance forces getOfflineInstance to rebuild everything
        // from TideStations.txt, including pin state.
        BsvGeoPoint.pinnedStations.clear();
        TideStationRepository.offlineInstance = null;
        TideStationRepository reloaded = TideStationRepository.getOfflineInstance(app);
        assertArrayEquals(new String[]{"x_A", "x_B"}, keys(reloaded));
        assertTrue(reloaded.isPinned(0));
        assertFalse(reloaded.isPinned(1));
        // The full name was saved with escaped entities, and it is read back with & and quotes
        // restored.
        assertEquals("Bravo & \"B\"", reloaded.getStatusText(1, 0, app, null));
    }

    @Test
    public void widgetStationKeyFallsBackToTheLastStation() {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        TideStationRepository catalog = TideStationRepository.getDefaultInstance();
        // Widget 7 has no stored key yet, so this gives null.
        assertNull(catalog.loadWidgetStationKey(app, 7));
        prefs.putString("TideStationLast", "x_A");
        // With no widget key, the last viewed station is used and then stored under the widget's
        // own preference key, as the next line checks.
        assertEquals("x_A", catalog.getStationForWidget(7, app, null, true).stationId);
        assertEquals("x_A", prefs.getString("WidgetTideStation_7", null));
        // Widget 0's key is stored apart from widget 7's, so the second read below still gives
        // x_A.
        prefs.putWidgetStationKey(0, "x_B", (String) catalog.widgetKey);
        assertEquals("x_B", catalog.loadWidgetStationKey(app, 0));
        assertEquals("x_A", catalog.loadWidgetStationKey(app, 7));
    }

    @Test
    public void stationListParsingKeepsFirstValidStationsUpToTheCap() throws Exception {
        TideStationRepository list = parse("<StationsList><ls>"
                + "<l station=\"x_A\" lat=\"41.930\" lon=\"-70.030\" loaded=\"2025-06-04T10:00:00\" expired=\"2025-06-10T23:00:00\" pinned=\"1\" measurementHeight=\"1.5000\"/>"
                + "<ltide station=\"x_A\" lat=\"41.930\" lon=\"-70.030\"/>"
                + "<l station=\"x_NoPosition\"/><l lat=\"1\" lon=\"1\"/><l station=\"x_North\" lat=\"95\" lon=\"1\"/>"
                + "<other station=\"x_Other\" lat=\"1\" lon=\"1\"/>"
                + "<ltide station=\"x_B\" lat=\"-33.905\" lon=\"18.435\" pinned=\"0\"/>"
                + "</ls></StationsList>");
        // Both l and ltide elements are read. The second x_A, the entries without a position or
        // key, x_North at latitude 95 and the other element are all skipped.
        assertArrayEquals(new String[]{"x_A", "x_B"}, keys(list));
        // The map and the index list agree on two stations, so the skipped duplicate did not
        // overwrite the first x_A.
        assertEquals(2, list.stations.size());
        assertTrue(list.isPinned(0));
        assertFalse(list.isPinned(1));
        // The status text is formatted from the expired attribute, not from loaded.
        assertEquals("Loaded to: 2025-06-10 23:00", list.getStatusText(0, 1, app, null));
        assertEquals(1.5f, ((TideStation) list.getItem(0)).getMeasurementHeightStatic(app), 0f);
        // Without a measurementHeight attribute the height is 0.
        assertEquals(0f, ((TideStation) list.getItem(1)).getMeasurementHeightStatic(app), 0f);

        StringBuilder many = new StringBuilder("<ls>");
        for (int i = 0; i < 1001; i++) {
            many.append("<l station=\"x_").append(i).append("\" lat=\"1\" lon=\"").append(i % 300).append("\"/>");
        }
        TideStationRepository capped = parse(many.append("</ls>").toString());
        // Of 1001 stations only the first 1000 are kept, in input order, so x_999 is the last one.
        assertEquals(1000, capped.getCount());
        assertEquals("x_999", capped.getStationKey(999));
    }
}
