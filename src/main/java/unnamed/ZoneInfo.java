package unnamed;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * A time zone for ZonedDate dates. defaultZone is UTC, the zone the server's dates are in.
 */
public final class ZoneInfo {
    public static final ZoneInfo defaultZone = new ZoneInfo(ZoneOffset.UTC);

    public final ZoneId zoneId;

    public ZoneInfo(ZoneId zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * A fixed zone of the given offset. Example: 19,800,000 ms gives UTC+05:30.
     */
    public static ZoneInfo fromOffsetMillis(int offsetMillis) {
        return new ZoneInfo(ZoneOffset.ofTotalSeconds(offsetMillis / 1000));
    }

    /**
     * The device's zone.
     */
    public static ZoneInfo getDefault() {
        return new ZoneInfo(ZoneId.systemDefault());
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
