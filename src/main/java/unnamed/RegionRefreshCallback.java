package unnamed;

import android.content.Context;

/**
 * End of a region's station-list request. On success the region's grid becomes the requested
 * box before the parsed stations are merged, so they are thinned on the new grid; on error the
 * text is kept for the map's error view. The map screen (an ActivityCallback) is redrawn either
 * way.
 */
public final class RegionRefreshCallback implements XmlObjectCallback {
    public final TideRegion region;
    public final GeoRect requestBounds;
    public final GeoRect currentBounds;
    public final int kind;
    public final Context activity;
    public final String url;

    public RegionRefreshCallback(TideRegion region, GeoRect requestBounds, GeoRect currentBounds, int kind, Context activity, String url) {
        this.region = region;
        this.requestBounds = requestBounds;
        this.currentBounds = currentBounds;
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onSearchResult(String error, boolean success) {
        if (success) {
            region.errorText = null;
            region.bounds = requestBounds;
            region.processParseInMainThread(currentBounds);
        } else {
            region.errorText = error;
            TraceLog.logTrace("TideRegion", "refresh error " + error + " url=" + url);
        }
        if (activity instanceof ActivityCallback) {
            ((ActivityCallback) activity).refresh();
        }
    }
}
