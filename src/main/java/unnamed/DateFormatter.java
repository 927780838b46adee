/*
 * Formats a ZonedDate, stored as epoch milliseconds plus a zone, as local time in that zone.
 * create builds the formatter from a pattern string.
 */
package unnamed;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Prints an ZonedDate with a pattern, in the date's own zone.
 */
public final class DateFormatter {
    public final DateTimeFormatter formatter;

    public DateFormatter(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    public static DateFormatter create(String pattern) {
        // Locale.US keeps text fields such as month names the same whatever the device's locale
        // is.
        return new DateFormatter(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    public String format(ZonedDate date) {
        // The instant is moved into the date's own zone before formatting. For example, 0 millis
        // in a UTC+2 zone with pattern "yyyy-MM-dd HH:mm" prints "1970-01-01 02:00".
        return formatter.format(Instant.ofEpochMilli(date.timeMillis).atZone(date.zone.zoneId));
    }
}
