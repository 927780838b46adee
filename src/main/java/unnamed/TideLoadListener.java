package unnamed;

/**
 * Told when a station load has ended, with the error text when it failed.
 */
public interface TideLoadListener {
    void tideLoadingFinished(boolean ok, TideStation station, String error);
}
