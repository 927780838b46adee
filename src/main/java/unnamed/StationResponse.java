/*
 * Ends an asynchronous station load. On success the station is stamped with its load time, added
 * to the loaded-station repository and, if asked, saved; on error the text is kept as its status.
 * On either outcome the load counter is raised and the marker is flagged for a redraw before the
 * holder is told.
 */
package unnamed;

import android.content.Context;

/**
 * Ends an async station load (TideStation.loadFromInternet) the way loadFromInternetSync ends a
 * synchronous one, then tells the holder.
 */
public final class StationResponse implements XmlObjectCallback {
    public final TideStation station;
    public final Context context;
    public final boolean saveToFile;
    public final TideLoadListener holder;

    public StationResponse(TideStation station, Context context, boolean saveToFile, TideLoadListener holder) {
        this.station = station;
        this.context = context;
        this.saveToFile = saveToFile;
        this.holder = holder;
    }

    @Override
    public void onSearchResult(String error, boolean success) {
        if (success) {
            station.parsing = true;
            station.loadedTime = new ZonedDate();
            TideStationRepository.getLoadedInstance().addToList(station);
            if (saveToFile) {
                // Saving to file happens only when the caller asked for it.
                station.needsUpdate(context);
            }
            station.statusText = null;
        } else {
            station.statusText = error;
        }
        // Both counters change on success and on failure alike.
        station.lastLoadTime++;
        station.markerChanged = true;
        TraceLog.logTrace(TraceLog.formatWithHash("TideStation", station), "loadFromInternet result=" + success + " error=" + error + " " + station);
        // The holder may be null, in which case the result is only logged.
        if (holder != null) {
            holder.tideLoadingFinished(success, station, error);
        }
    }
}
