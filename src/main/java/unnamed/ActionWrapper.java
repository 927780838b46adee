package unnamed;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;

/**
 * A date-time: an instant (timeMillis) seen in a zone. The zone decides year(), month(), day()
 * and the day arithmetic; comparisons use the instant only.
 */
public final class ActionWrapper {
    public final long timeMillis;
    public final DateConstants zone;

    /**
     * Now, in UTC.
     */
    public ActionWrapper() {
        this(System.currentTimeMillis());
    }

    public ActionWrapper(long timeMillis) {
        this(timeMillis, DateConstants.defaultZone);
    }

    public ActionWrapper(long timeMillis, DateConstants zone) {
        this.timeMillis = timeMillis;
        this.zone = zone;
    }

    /**
     * Noon of the given day (month 1 to 12) in the zone.
     */
    public ActionWrapper(int year, int month, int day, DateConstants zone) {
        this(year, month, day, 12, 0, zone);
    }

    public ActionWrapper(int year, int month, int day, int hour, int minute, DateConstants zone) {
        this(LocalDateTime.of(year, month, day, hour, minute).atZone(zone.zoneId).toInstant().toEpochMilli(), zone);
    }

    public static ActionWrapper now(DateConstants zone) {
        return new ActionWrapper(System.currentTimeMillis(), zone);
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

    public ActionWrapper addMinutes(int minutes) {
        return new ActionWrapper(timeMillis + minutes * 60000L, zone);
    }

    public ActionWrapper addHours(int hours) {
        return new ActionWrapper(timeMillis + hours * 3600000L, zone);
    }

    /**
     * Calendar days in the zone, so the time of day stays the same across a daylight saving change.
     */
    public ActionWrapper addDays(int days) {
        return new ActionWrapper(toZoned().plusDays(days).toInstant().toEpochMilli(), zone);
    }

    /**
     * True when this is earlier than other.
     */
    public boolean isBefore(ActionWrapper other) {
        return timeMillis < other.timeMillis;
    }

    /**
     * True when this is later than other.
     */
    public boolean isAfter(ActionWrapper other) {
        return timeMillis > other.timeMillis;
    }

    /**
     * The same instant; false for null.
     */
    public boolean isSameAs(ActionWrapper other) {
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
