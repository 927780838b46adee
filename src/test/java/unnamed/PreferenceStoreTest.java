/*
 * Tests PreferenceStore's key layout and fallbacks. Widget id 0 keeps its station under the bare
 * key and other ids under the key plus "_id", and a widget's colour lookup falls back to the app's
 * colour. It also checks the tide unit when the hour format is unset, and that a write changes the
 * version number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Galrarel.etide.TideApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void widgetStationKeysAndWidgetColours() {
        PreferenceStore store = PreferenceStore.getInstance(null);
        store.putWidgetStationKey(0, "a", "WidgetTideStation");
        store.putWidgetStationKey(7, "b", null);
        assertEquals("a", store.getString("WidgetTideStation", null));
        assertEquals("b", store.getString("WidgetTideStation_7", null));

        // a widget without its own colour takes the app's
        store.putInt(0xFF112233, PreferenceStore.colorKey(7, 3, false, false));
        assertEquals(0xFF112233, store.getColor(TideApplication.instance, 3, 7));
        // Once widget 7 has a colour of its own, that colour wins, while widget 0 still reads the
        // app's colour.
        store.putInt(0xFF445566, PreferenceStore.colorKey(7, 3, true, false));
        assertEquals(0xFF445566, store.getColor(TideApplication.instance, 3, 7));
        assertEquals(0xFF112233, store.getColor(TideApplication.instance, 3, 0));
    }

    @Test
    public void anUnsetUnitFollowsTheClockAndEveryChangeMakesANewVersion() {
        PreferenceStore store = PreferenceStore.getInstance(null);
        PreferenceStore.hourFormat = -1;
        assertEquals(1, store.getTideUnit(null));

        int version = store.getVersion(null, false);
        store.putInt(2, "TimeZone");
        // Only inequality is checked, so the new version may be any other value.
        assertTrue(store.getVersion(null, false) != version);
    }
}
