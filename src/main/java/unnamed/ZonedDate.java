package unnamed;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;

/**
 * A date-time: an instant (timeMillis) seen in a zone. The zone decides year(), month(), day()
 * and the day arithmetic; comparisons use the instant only.
 */
public final class ZonedDate {
    public final long timeMillis;
    public final ZoneInfo zone;

    /**
     * Now, in UTC.
     */
    public ZonedDate() {
        this(System.currentTimeMillis());
    }

    public ZonedDate(long timeMillis) {
        this(timeMillis, ZoneInfo.defaultZone);
    }

    public ZonedDate(long timeMillis, ZoneInfo zone) {
        this.timeMillis = timeMillis;
        this.zone = zone;
    }

    /**
     * Noon of the given day (month 1 to 12) in the zone.
     */
    public ZonedDate(int year, int month, int day, ZoneInfo zone) {
        this(year, month, day, 12, 0, zone);
    }

    public ZonedDate(int year, int month, int day, int hour, int minute, ZoneInfo zone) {
        this(LocalDateTime.of(year, month, day, hour, minute).atZone(zone.zoneId).toInstant().toEpochMilli(), zone);
    }

    public static ZonedDate now(ZoneInfo zone) {
        return new ZonedDate(System.currentTimeMillis(), zone);
    }

    public ZonedDateTime toZoned() {
        return Instant.ofEpochMilli(timeMillis).atZone(zone.zoneId);
    }

    public int year() {
        return toZoned().getYear();
    }

    public int month() {
        return toZoned().getMonthValue();
    }

    public int day() {
        return toZoned().getDayOfMonth();
    }

    public ZonedDate addMinutes(int minutes) {
        return new ZonedDate(timeMillis + minutes * 60000L, zone);
    }

    public ZonedDate addHours(int hours) {
        return new ZonedDate(timeMillis + hours * 3600000L, zone);
    }

    /**
     * Calendar days in the zone, so the time of day stays the same across a daylight saving change.
     */
    public ZonedDate addDays(int days) {
        return new ZonedDate(toZoned().plusDays(days).toInstant().toEpochMilli(), zone);
    }

    /**
     * True when this is earlier than other.
     */
    public boolean isBefore(ZonedDate other) {
        return timeMillis < other.timeMillis;
    }

    /**
     * True when this is later than other.
     */
    public boolean isAfter(ZonedDate other) {
        return timeMillis > other.timeMillis;
    }

    /**
     * The same instant; false for null.
     */
    public boolean isSameAs(ZonedDate other) {
        return other != null && timeMillis == other.timeMillis;
    }

    public String format(DateFormatter formatter) {
        return formatter.format(this);
    }

    @Override
    public String toString() {
        return toZoned().toString();
    }
}
