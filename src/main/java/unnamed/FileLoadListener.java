/*
 * Continues a station refresh. Unless isAlways is set, it skips the network when the station
 * already has data for checkFrom to checkTo, and reports success to the holder. In every other
 * case it hands the from/to range and the flags on to loadFromInternet.
 */
package unnamed;

import android.content.Context;

/**
 * Runs on the main thread after the async cache file load of TideStation.refresh and continues
 * it: done when the check window is now covered, else the network request.
 */
public final class FileLoadListener implements Runnable {
    public final TideStation station;
    public final boolean isAlways;
    public final Context context;
    public final ZonedDate checkFrom;
    public final ZonedDate checkTo;
    public final TideLoadListener holder;
    public final ZonedDate from;
    public final ZonedDate to;
    public final boolean isSaveToFile;

    public FileLoadListener(TideStation station, boolean isAlways, Context context, ZonedDate checkFrom, ZonedDate checkTo, TideLoadListener holder, ZonedDate from, ZonedDate to, boolean isSaveToFile) {
        this.station = station;
        this.isAlways = isAlways;
        this.context = context;
        this.checkFrom = checkFrom;
        this.checkTo = checkTo;
        this.holder = holder;
        this.from = from;
        this.to = to;
        this.isSaveToFile = isSaveToFile;
    }

    @Override
    public void run() {
        // isAlways short-circuits the coverage check, so a forced reload always reaches
        // loadFromInternet.
        if (!isAlways && station.isLoadedBetween(context, checkFrom, checkTo)) {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", station), "refresh OK after file load. loadFromInternet skip " + station);
            // holder may be null; then the skip is only logged.
            if (holder != null) {
                holder.tideLoadingFinished(true, station, null);
            }
            return;
        }
        // The from/to range, not the check range, is what is passed on for loading.
        station.loadFromInternet(from, to, isAlways, isSaveToFile, context, holder);
    }
}
