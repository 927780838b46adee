package unnamed;

/**
 * Counters of the background station updates, reset by BsvGeoPointUpdateWorker before a full
 * update and stored with its summary.
 */
public final class UpdateStatistics {
    public static long requestCount;
    public static long loadCount;
    public static long errorCount;
    public static String lastError;

    public static String getSummary() {
        return "requests=" + requestCount + " loaded=" + loadCount + " errors=" + errorCount + " lastError=" + lastError;
    }
}
