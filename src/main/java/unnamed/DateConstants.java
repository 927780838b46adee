package unnamed;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * A time zone for ActionWrapper dates. defaultZone is UTC, the zone the server's dates are in.
 */
public final class DateConstants {
    public static final DateConstants defaultZone = new DateConstants(ZoneOffset.UTC);

    public final ZoneId zoneId;

    public DateConstants(ZoneId zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * A fixed zone of the given offset. Example: 19,800,000 ms gives UTC+05:30.
     */
    public static DateConstants fromOffsetMillis(int offsetMillis) {
        return new DateConstants(ZoneOffset.ofTotalSeconds(offsetMillis / 1000));
    }

    /**
     * The device's zone.
     */
    public static DateConstants getDefault() {
        return new DateConstants(ZoneId.systemDefault());
    }

    /**
     * The offset from UTC at the given instant, daylight saving included.
     */
    public int getOffsetMillis(long timeMillis) {
        return zoneId.getRules().getOffset(Instant.ofEpochMilli(timeMillis)).getTotalSeconds() * 1000;
    }

    @Override
    public String toString() {
        return zoneId.toString();
    }
}
