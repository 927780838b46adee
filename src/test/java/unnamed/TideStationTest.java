/*
 * Loads one station's tides through TideStation, mostly from the local tide server and otherwise
 * from a fixed XML text, then checks the parsed highs, lows, day rows and the formatted item
 * texts. Stations come from the default repository's getStation, and load waits for
 * loadFromServer's callback while the main looper runs. setUp resets the hosts, request queue and
 * default repository, so no state from one test reaches the next. Units, zone mode and filter mode
 * are changed both in the PreferenceStore statics and in the stored preferences, and each
 * formatting call is checked after the change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.Galrarel.etide.TideApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TideStationTest {
    static {
        tideserver.TideServer.ensureStarted();
    }

    static final String KEY = "x_Wellfleet%_Cape_Cod_Bay%_Massachusetts";
    static final String XML = "<tide>\n"
            + " <tdm tdnm=\"x Wellfleet, Cape Cod Bay\" tdlat=\"41.937\" tdlon=\"-70.032\" tdtzoff=\"-14400\" diffMinutes=\"0\" HeightMult=\"0\" HeightAdd=\"0\"/>\n"
            + " <tdh dt=\"2025-06-04T04:12:00\" l=\"3050\"/><tdl dt=\"2025-06-04T10:31:00\" l=\"-120\"/>\n"
            + " <tsr dt=\"2025-06-04T09:09:00\"/><tss dt=\"2025-06-05T00:15:00\"/><tmr dt=\"2025-06-04T13:02:00\"/><tms dt=\"2025-06-05T01:40:00\"/>\n"
            + " <tdd tdbeg=\"2025-06-04T04:00:00\" tdsz=\"4\" tdst=\"360\">\n1520\n3050\n-120\n2980</tdd>\n</tide>";

    Context context;

    @Before
    public void setUp() {
        context = TideApplication.instance;
        // the application may have started before the static initializer set the properties
        NetRequest.defaultHost = System.getProperty("tide.host");
        NetRequest.alternateHost = System.getProperty("tide.althost");
        // Dropping the queue and the default repository makes every test start its own requests
        // and build new station objects.
        NetRequest.requestQueue = null;
        TideStationRepository.defaultInstance = null;
    }

    /**
     * Polls for up to 20 s, idling the main looper each time, and unlike waitForAnswer it fails
     * the test with "timed out" if done never holds.
     */
    static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    TideStation station(String key) {
        return (TideStation) TideStationRepository.getDefaultInstance().getStation(context, key, true);
    }

    /**
     * Loads through loadFromServer; returns the result the callback got.
     */
    boolean load(TideStation station) {
        // A one-slot array, because the lambda cannot assign a local variable. null means the
        // callback has not run yet.
        Boolean[] result = new Boolean[1];
        // loadFromServer must return true when it starts. The result that matters arrives later
        // through the callback.
        assertTrue(station.loadFromServer(context, false, (statusId, ok) -> result[0] = ok));
        waitFor(() -> result[0] != null);
        return result[0];
    }

    TideStation parsed() throws Exception {
        TideStation station = station("x_Test");
        assertTrue(station.loadFromParser(XML, BsvBase.createXmlParser(XML)));
        return station;
    }

    /**
     * putInt takes the value first and the key second.
     */
    void setInt(String key, int value) {
        PreferenceStore.getInstance(context).putInt(value, key);
    }

    @Test
    public void loadsTheStationTidesFromTheServer() {
        TideStation station = station(KEY);
        // A successful answer leaves no status text.
        assertTrue(load(station));
        assertNull(station.statusText);
        assertFalse(station.highs.isEmpty());
        assertFalse(station.lows.isEmpty());
        assertFalse(station.sunrises.isEmpty());
        assertFalse(station.sunsets.isEmpty());
        assertTrue(station.moonRises != null || station.moonSets != null);
        // the window from now - 24 h to now + 24 h covers three local days of 144 heights
        assertEquals(3, station.days.size());
        assertEquals(144, ((TideDay) station.days.get(0)).getCount());
        assertNotNull(station.nowItem);
        assertTrue(station.nowItem.height != Integer.MIN_VALUE);
        // The unfiltered list contains the item for the current moment.
        assertTrue(station.getItemsFiltered(context, false).containsValue(station.nowItem));
        ZonedDate now = ZonedDate.now(ZoneInfo.defaultZone);
        for (TideItem item : station.getItemsFiltered(context, true).values()) {
            // The list built with true starts no earlier than 24 hours before now.
            assertFalse(item.date.isBefore(now.addHours(-24)));
        }
        assertEquals("Wellfleet", station.getDisplayName().substring(0, 9));
    }

    @Test
    public void aServerErrorEndsInTheStatusTextAndARetryGoesToTheAlternateHost() {
        TideStation unknown = station("x_Nowhere");
        assertFalse(load(unknown));
        // The server's 404 reaches the status text, and the station is left without data.
        assertTrue(unknown.statusText, unknown.statusText.contains("404"));
        assertFalse(unknown.hasData());

        // Nothing listens on port 1 of localhost, so the next load only succeeds if it switches to
        // the alternate host.
        NetRequest.defaultHost = "localhost:1";
        assertTrue(load(station(KEY)));
    }

    @Test
    public void cachesTheXmlAndLoadsItFromTheFileWithoutTheNetwork() {
        TideStation first = station(KEY);
        assertTrue(load(first));
        File file = first.getCacheFile(context);
        assertEquals(context.getCacheDir(), file.getParentFile());
        // The % signs of the key become underscores, and a number follows the key before .xml.
        assertTrue(file.getName(), file.getName().matches("geo_point_x_Wellfleet_+Cape_Cod_Bay_+Massachusetts_\\d+\\.xml"));
        assertTrue(file.exists());

        NetRequest.defaultHost = "localhost:1";
        NetRequest.alternateHost = "localhost:1";
        // Both hosts are unreachable and the repository is cleared, so the second station object
        // can only be filled from the cache file written by the first load.
        TideStationRepository.defaultInstance = null;
        TideStation second = station(KEY);
        // A new repository gives a different object for the same key, so the data cannot come from
        // memory.
        assertNotSame(first, second);
        assertTrue(load(second));
        assertEquals(first.highs.keySet(), second.highs.keySet());
        assertEquals(3, second.days.size());
    }

    @Test
    public void heightsAreShownInTheTideUnit() throws Exception {
        TideStation station = parsed();
        // Zone mode 2 has offset 0, so the high keeps its 04:12 time and only the height changes.
        PreferenceStore.timeZone = 2;
        setInt("TimeZone", 2);
        TideItem high = station.highs.firstEntry().getValue();
        // l="3050" is 3.05 m. Divided by 0.3048 that is 10.0 ft, as 305 cm it is 305, and divided
        // by 0.0254 it is 120.1 in.
        String[] expected = {"04:12 3.05 m", "04:12 10.0 ft", "04:12 305 cm", "04:12 120.1 in"};
        for (int unit = 0; unit < 4; unit++) {
            PreferenceStore.tideUnit = unit;
            setInt("TideUnit", unit);
            assertEquals(expected[unit], high.getText(context, false));
        }
        // With true the text also names the event type, here High.
        assertEquals("04:12 High 120.1 in", high.getText(context, true));
        // The first high gets heightIndex 0 and the first low gets 1.
        assertEquals(0, high.heightIndex);
        assertEquals(1, station.lows.firstEntry().getValue().heightIndex);
    }

    @Test
    public void timesFollowTheTimeZoneMode() throws Exception {
        TideStation station = parsed();
        TideItem high = station.highs.firstEntry().getValue();
        PreferenceStore.tideUnit = 0;
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Reset before and in finally, so no offset cached under the previous default zone is
        // used.
        Constants.cachedOffsetMinutes = Integer.MIN_VALUE;
        try {
            // Mode 0 uses the station's tdtzoff of -14400 s, which is -240 min. Mode 1 uses the
            // default zone Asia/Kolkata at +330 min. Mode 2 uses 0. The 04:12 high therefore reads
            // 00:12, 09:42 and 04:12.
            int[] offsets = {-240, 330, 0};
            String[] texts = {"00:12 3.05 m", "09:42 3.05 m", "04:12 3.05 m"};
            for (int mode = 0; mode < 3; mode++) {
                PreferenceStore.timeZone = mode;
                setInt("TimeZone", mode);
                assertEquals(offsets[mode], station.getTimeZoneOffset(mode));
                assertEquals(texts[mode], high.getText(context, false));
            }
            PreferenceStore.timeZone = 0;
            setInt("TimeZone", 0);
            // The header names the station, its zone as GMT-4 from -240 min, and the unit.
            assertEquals("Wellfleet, Cape Cod Bay, Station time GMT-4, meters", station.getDescriptionHeader(context));
            // data loaded again after a zone change keeps one date row a day
            assertTrue(station.loadFromParser(XML, BsvBase.createXmlParser(XML)));
            PreferenceStore.timeZone = 2;
            setInt("TimeZone", 2);
            assertTrue(station.loadFromParser(XML, BsvBase.createXmlParser(XML)));
            int dateRows = 0;
            for (TideItem item : station.getItemsFiltered(context, false).values())
                if (item.type == 10) dateRows++;
            assertEquals(1, dateRows);
        } finally {
            TimeZone.setDefault(saved);
            Constants.cachedOffsetMinutes = Integer.MIN_VALUE;
        }
    }

    @Test
    public void theFilterModeHidesSunAndMoonEvents() throws Exception {
        TideStation station = parsed();
        // Each row lists the types that the matching TideType mode must hide: none, 3, 4, or both.
        int[][] hidden = {{}, {3}, {4}, {3, 4}};
        for (int mode = 0; mode < 4; mode++) {
            // The preference key comes from keyFor with index 0, not the plain name.
            setInt(PreferenceStore.keyFor("TideType", 0), mode);
            Set<Integer> types = new HashSet<>();
            for (TideItem item : station.getItemsFiltered(context, false).values()) {
                types.add(item.type);
            }
            // Types 1 and 2 appear in every mode. For types 3 to 6 the check is that a type is
            // shown exactly when its mode does not list it.
            assertTrue(types.contains(1) && types.contains(2));
            for (int type = 3; type <= 6; type++) {
                boolean shown = true;
                for (int h : hidden[mode]) {
                    shown &= h != type;
                }
                assertEquals("mode " + mode + " type " + type, shown, types.contains(type));
            }
        }
        // the widget list starts today, so the 2025 events are left out
        for (TideItem item : station.getItemsFiltered(context, true).values()) {
            assertEquals(7, item.type);
        }
    }
}
