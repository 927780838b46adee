package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Galrarel.etide.TideApplication;
import com.google.android.gms.maps.model.LatLng;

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
        store.putInt(0xFF445566, PreferenceStore.colorKey(7, 3, true, false));
        assertEquals(0xFF445566, store.getColor(TideApplication.instance, 3, 7));
        assertEquals(0xFF112233, store.getColor(TideApplication.instance, 3, 0));
    }

    @Test
    public void unitAndTimeZoneFollowTheStoreAndTheClock() {
        PreferenceStore store = PreferenceStore.getInstance(null);
        PreferenceStore.hourFormat = -1;
        assertEquals(1, store.getTideUnit(null));
        assertEquals(0, store.getTimeZoneMode());
        store.putInt(2, "TimeZone");
        assertEquals(0, store.getTimeZoneMode());
        PreferenceStore.timeZone = -1;
        assertEquals(2, store.getTimeZoneMode());

        int version = store.getVersion(null, false);
        store.putLatLng("MapPosition", new LatLng(1.5, -2.25));
        assertEquals(-2.25, store.getLastLatLng().longitude, 1e-6);
        assertTrue(store.getVersion(null, false) != version);
        store.putLatLng("MapPosition", null);
        assertNull(store.getLastLatLng());
    }

    @Test
    public void purchaseIsRecordedAndCleared() {
        PreferenceStore store = PreferenceStore.getInstance(null);
        assertFalse(store.isDebugPurchased(true, true, true));
        store.savePurchaseState(1, "sub1", true);
        assertTrue(store.isDebugPurchased(true, true, true));
        assertEquals("subs sub1", store.getPurchaseType());
        store.savePurchaseState(1, "sub1", false);
        assertFalse(store.isDebugPurchased(true, true, true));
    }
}
