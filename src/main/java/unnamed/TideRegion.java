/*
 * Keeps the tide-station markers for one side of the map's 180° meridian in step with the visible
 * area. refresh decides whether the visible rectangle needs a new request, builds a URL for this
 * region's part of it and starts an XML request with itself as parser. loadFromParser stores the
 * parsed stations in pendingStations. processParseInMainThread later swaps in offline or
 * already-loaded station objects and merges them into the repository. leftEast picks which side of
 * a wrap the region covers, and bounds is compared with each new request so a similar area is not
 * fetched again.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.galrarel.bsvgmap.BsvGeoPoint;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class TideRegion implements XmlRegionParser {
    /**
     * Starts with NaN edges and zero divisions; refresh zeroes it when the map layer is turned
     * off.
     */
    public GeoRect bounds;
    /**
     * URL of the last request sent. A request with the same URL goes out again only if
     * throttle.isStale(5000L) reports the previous one stale.
     */
    public String requestUrl;
    /**
     * Set to null whenever refresh finds this region has nothing to request.
     */
    public String lastRefreshUrl;
    /**
     * Selects the part of a view crossing 180° that this region requests: true covers -180 up to
     * the right edge, false covers the left edge up to 180. Without a crossing, only the true
     * region requests.
     */
    public boolean leftEast;
    public NetRequest throttle;
    public TideStationRepository stations;
    public int markerHeightRes;
    public int markerWidthRes;
    /**
     * Stations parsed by loadFromParser and waiting for processParseInMainThread; set back to null
     * after the merge.
     */
    public StationMarkerSet pendingStations;
    public String errorText;

    public TideRegion() {
        GeoRect r = new GeoRect();
        r.west = Double.NaN;
        r.north = Double.NaN;
        r.east = Double.NaN;
        r.south = Double.NaN;
        r.lonDivisions = 0;
        r.latDivisions = 0;
        this.bounds = r;
        this.leftEast = true;
        this.throttle = new NetRequest();
        this.markerHeightRes = R.dimen.markerH;
        this.markerWidthRes = R.dimen.markerW;
    }

    public final void processParseInMainThread(GeoRect currentBounds) {
        try {
            // Nothing has been parsed since the last merge.
            if (this.pendingStations == null) {
                TraceLog.logTrace("TideRegion", "processParseInMainThread null");
                return;
            }
            long parseStartTime = System.currentTimeMillis();
            // Swaps parsed stations for offline or loaded copies with the same id before merging.
            StationMarkerSet replaced = this.replaceWithOffline(this.pendingStations);
            this.pendingStations = replaced;
            int loadedCount = replaced.stations.size();
            TideStationRepository localStations = this.stations;
            // -1 when there is no repository; the value is used only in the log line.
            int oldCount = localStations == null ? -1 : localStations.stations.size();
            if (localStations == null) {
                TraceLog.logTrace("TideRegion", "processParseInMainThread mStations is null");
                return;
            }
            // Merge order: drop stations outside the current view, replace against bounds, then
            // add the new ones. The returned counts are only logged.
            int removedOutside = localStations.removeExcept(currentBounds);
            int removedMarkers = localStations.replaceStations(this.bounds);
            int addCount = localStations.addStations(this.pendingStations, this.bounds);
            // Cleared so a later call without a new parse returns early.
            this.pendingStations = null;
            int newCount = localStations.stations.size();
            this.stations = localStations;
            TraceLog.logTrace("TideRegion", "processParseInMainThread LeftEast=" + this.leftEast + " loaded=" + loadedCount + TraceLog.formatDuration(parseStartTime) + " removed=" + removedOutside + " added=" + addCount + " oldSize=" + oldCount + " newSize=" + newCount + " deletedOld=-1 deletedOldMarkers=" + removedMarkers + " copiedFromOld=-2");
        } catch (Throwable e) {
            // Any failure is logged and swallowed, and pendingStations stays as it was when the
            // failure happened.
            TraceLog.traceError("TideRegion", "processParseInMainThread", e);
        }
    }

    public void refresh(Context activity, double left, double top, double right, double bottom, int numberX, int numberY) {
        try {
            NetRequest netRequest = this.throttle;
            // Skips while the throttle's request is in state 3, unless allowRepeat is set.
            boolean isRefreshing = netRequest.requestState == 3 && !netRequest.allowRepeat;
            if (isRefreshing) return;
            if (this.stations == null) {
                return;
            }
            // With the TideOnMap preference off (it defaults to on), markers and stations are
            // cleared and bounds zeroed, so the next enabled refresh compares against an all-zero
            // rectangle.
            if (!PreferenceStore.getInstance(activity).getBoolean("TideOnMap", true)) {
                StationMarkerSet mStations = this.stations;
                mStations.removeMarkers();
                mStations.stations.clear();
                GeoRect geoRect = this.bounds;
                geoRect.west = 0.0d;
                geoRect.north = 0.0d;
                geoRect.east = 0.0d;
                geoRect.south = 0.0d;
                geoRect.lonDivisions = 0;
                geoRect.latDivisions = 0;
                return;
            }

            GeoRect currentBounds = new GeoRect(left, top, right, bottom, numberX, numberY);
            boolean leftEast = this.leftEast;
            double requestRight = right;
            int requestNumberX = numberX;
            // The visible area crosses 180°: this region only requests its own side of it.
            if (left > right) {
                requestRight = 180.0d;
                // Full width of the wrapped view: for left 170 and right -170 it is 10 + 10 = 20
                // degrees.
                double wrapWidth = 180.0d - left + (180.0d + right);
                // The leftEast region takes -180 to right; the other keeps left to 180.
                if (leftEast) {
                    left = -180.0d;
                    requestRight = right;
                }
                // An empty side, where left is not below requestRight, requests nothing.
                if (left >= requestRight) {
                    this.lastRefreshUrl = null;
                    return;
                }
                double visibleWidth = requestRight - left;
                if (wrapWidth > 0.0d && visibleWidth > 0.0d) {
                    // Columns are scaled to this side's share of the width and rounded. With
                    // numberX 10, left 170 and right -170, the non-leftEast side spans 10 of 20
                    // degrees, so 10*10/20 + 0.5 = 5.5 truncates to 5.
                    requestNumberX = (int) (((((double) requestNumberX) * visibleWidth) / wrapWidth) + 0.5d);
                }
                // At least one column is always requested.
                if (requestNumberX < 1) {
                    requestNumberX = 1;
                }
            } else if (!leftEast) {
                this.lastRefreshUrl = null;
                return;
            }

            GeoRect requestBounds = new GeoRect(left, top, requestRight, bottom, requestNumberX, numberY);
            if (!requestBounds.isValid()) {
                this.lastRefreshUrl = null;
                TraceLog.logTrace("TideRegion", "refresh !rect valid " + requestBounds.toString() + " mLeftEast=" + this.leftEast);
                return;
            }
            // No request is made when the area is similar to bounds or throttle.isStale(0L) is
            // false.
            if (requestBounds.isSimilarTo(this.bounds) || !this.throttle.isStale(0L)) {
                return;
            }
            // Uses positional arguments: the empty first argument is never referenced, coordinates
            // fill %2$ to %5$, and columns and rows fill %6$ and %7$. Locale.US keeps the decimal
            // point a dot.
            String url = String.format(Locale.US, "galrarel://tide/tideservices.aspx?top=%3$f&left=%2$f&bottom=%5$f&right=%4$f&numberX=%6$d&numberY=%7$d", "", left, top, requestRight, bottom, requestNumberX, numberY);
            if (!TextUtils.isEmpty(this.requestUrl) && !TextUtils.isEmpty(url) && this.requestUrl.compareTo(url) == 0) {
                NetRequest repeatRequest = this.throttle;
                if (!repeatRequest.isStale(5000L)) {
                    return;
                }
            }
            this.requestUrl = url;
            // netRequest is the same object as this.throttle, read at the start of the method.
            netRequest.maxRetries = 1;
            // The callback receives both the requested rectangle and the full visible one.
            netRequest.requestXmlObject(this, activity, url, new RegionRefreshCallback(this, requestBounds, currentBounds, 0, activity, url), 0);
            return;
        } catch (Throwable e) {
            TraceLog.traceError("TideRegion", "refresh", e);
        }
    }

    public final StationMarkerSet replaceWithOffline(StationMarkerSet input) {
        if (input == null) {
            return null;
        }
        Map m = input.stations;
        // Empty input is returned as is rather than copied.
        if (m.size() <= 0) {
            return input;
        }
        StationMarkerSet result = new TideStationRepository();
        // Each station is replaced by the offline repository's instance with the same stationId,
        // else by the loaded repository's, else kept as is. Every entry, null ones included, is
        // passed to addStation.
        for (BsvGeoPoint st : (Collection<? extends BsvGeoPoint>) m.values()) {
            if (st != null) {
                try {
                    String id = st.stationId;
                    if (!TextUtils.isEmpty(id)) {
                        BsvGeoPoint offlineStation = (BsvGeoPoint) TideStationRepository.getOfflineInstance(TideApplication.instance).stations.get(id);
                        if (offlineStation != null) {
                            st = (TideStation) offlineStation;
                        } else {
                            BsvGeoPoint instanceMem = (BsvGeoPoint) TideStationRepository.getLoadedInstance().stations.get(id);
                            if (instanceMem != null) {
                                st = (TideStation) instanceMem;
                            }
                        }
                    }
                } catch (Throwable e) {
                    // A lookup failure keeps the original station for this entry, and the loop
                    // goes on.
                    String tag = "TideStations";
                    TraceLog.traceError(tag, "replaceWithOffline", e);
                }
            }
            result.addStation(st, false, null);
        }
        return result;
    }

    @Override
    public boolean loadFromParser(String testName, XmlPullParser parser) {
        // Needs a non-empty name and a parser; it returns false otherwise or when parsing throws.
        if (!TextUtils.isEmpty(testName) && parser != null) {
            try {
                long startTime = System.currentTimeMillis();
                TideStationRepository stations = new TideStationRepository();
                boolean loaded = stations.loadFromParser(testName, parser);
                // The result is stored, and true returned, even when stations.loadFromParser
                // returns false; that flag only goes to the log.
                this.pendingStations = stations;
                TraceLog.logTrace("TideRegion", "parse count=" + stations.stations.size() + TraceLog.formatDuration(startTime) + " mLeftEast=" + this.leftEast + " tideStations.parseXML=" + loaded);
                return true;
            } catch (Throwable e) {
                TraceLog.traceError("TideRegion", "parse", e);
                return false;
            }
        }
        return false;
    }
}
