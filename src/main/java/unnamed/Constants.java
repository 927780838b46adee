package unnamed;

/**
 * Shared date formats and the cached device offset.
 */
public final class Constants {
    /**
     * The device's offset in minutes; MIN_VALUE until TideStation.getTimeZoneOffset reads it.
     */
    public static int cachedOffsetMinutes = Integer.MIN_VALUE;
    public static DateFormatter hourFormatter;
    public static DateFormatter xmlDateFormat;
    public static final DateFormatter DATE_FORMAT = DateFormatter.create("yyyy-MM-dd HH:mm");

    /**
     * The day only, as in "2024-05-17".
     */
    public static String formatDate(ZonedDate date) {
        return date == null ? "null" : DateFormatter.create("yyyy-MM-dd").format(date);
    }
}
