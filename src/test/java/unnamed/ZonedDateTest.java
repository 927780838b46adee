/*
 * Checks ZonedDate and ZoneInfo: server date strings are read as UTC, equality is by instant, and
 * fields and day steps are counted in the date's own zone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZonedDateTest {
    @Test
    public void serverDatesAreUtcAndCompareByInstant() {
        ZonedDate date = BsvBase.parseDate("2024-03-31T23:30:00");
        // The string is read as UTC, whatever the default zone is.
        assertEquals(1711927800000L, date.timeMillis);
        // Text in another format and null both give null, not an exception.
        assertNull(BsvBase.parseDate("31.03.2024"));
        assertNull(BsvBase.parseDate(null));
        // isSameAs compares only the instant, so a date in a +1 h zone with the same millis
        // matches.
        assertTrue(date.isSameAs(new ZonedDate(1711927800000L, ZoneInfo.fromOffsetMillis(3600000))));
    }

    @Test
    public void daysAreCountedInTheDatesZone() {
        ZoneInfo plus2 = ZoneInfo.fromOffsetMillis(2 * 3600000);
        // Half an hour before midnight UTC, read at +2 h, is 01:30 on day 1 of the next month, as
        // the field asserts show.
        ZonedDate date = new ZonedDate(BsvBase.parseDate("2024-03-31T23:30:00").timeMillis, plus2);
        assertEquals(2024, date.year());
        assertEquals(4, date.month());
        assertEquals(1, date.day());
        ZonedDate noon = new ZonedDate(date.year(), date.month(), date.day(), plus2);
        assertEquals("2024-04-01T12:00:00", DateFormatter.create("yyyy-MM-dd'T'HH:mm:ss").format(noon));
        // The one-argument constructor formats the same noon instant at 10:00, two hours earlier
        // than the +2 h view.
        assertEquals("2024-04-01T10:00:00", DateFormatter.create("yyyy-MM-dd'T'HH:mm:ss").format(new ZonedDate(noon.timeMillis)));

        ZoneInfo paris = new ZoneInfo(java.time.ZoneId.of("Europe/Paris"));
        ZonedDate beforeDst = new ZonedDate(2024, 3, 30, 12, 0, paris);
        // The step across the Paris spring change keeps the local time, so that day is 23 h long,
        // and the offset afterwards is +2 h.
        assertEquals(23 * 3600000L, beforeDst.addDays(1).timeMillis - beforeDst.timeMillis);
        assertEquals(7200000, paris.getOffsetMillis(beforeDst.addDays(1).timeMillis));
    }
}
