/*
 * Keeps a synchronized map of stations keyed by station id and drives their Google Maps markers.
 * Stations arrive through addStation or addStations, which merge a duplicate id into the existing
 * object and may skip a new point that lies within one grid cell of another. removeExcept trims
 * the map to a rectangle, and replaceStations thins it by the grid spacing; both remove the
 * markers of dropped stations. The lookup methods resolve ids from arguments, intents or
 * PreferenceStore widget keys. refreshMarkers syncs each marker with the visible map region.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import com.galrarel.bsvgmap.BsvGeoPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The stations of kind 2 are a map keyed by station id, and widgetKey and lastKey are preference
 * keys. The TextView constructor stores the view in widgetKey.
 */
public class StationMarkerSet {

    /**
     * Preference key bases that loadWidgetStationKey casts to String; when a key is empty it falls
     * back to these same literals.
     */
    public Object widgetKey = "WidgetStation";
    public Object lastKey = "LastStation";
    /**
     * Nothing in this class resets this flag once it is set.
     */
    public boolean isModified = false;
    /**
     * This flag is only read by toString.
     */
    public boolean isOfflineInstance = false;
    // station map keyed by station id
    public Map<String, BsvGeoPoint> stations = Collections.synchronizedMap(new HashMap<>());
    /**
     * This flag is only read by toString, and nothing here sets it to true.
     */
    public boolean loaded = false;
    /**
     * Set at construction: 2 for the no-argument constructor, otherwise the value passed with the
     * TextView. toString switches on it.
     */
    public final int kind;
    public StationMarkerSet() {
        // Replaces the map built by the field initializer with a fresh synchronized one.
        kind = 2; loaded = false; stations = Collections.synchronizedMap(new HashMap<String, BsvGeoPoint>());
    }

    public String getLogTag() {
        return "BsvGeoPoints";
    }

    /**
     * The base version only logs and returns null, so getStation with loadIfNep returns null
     * unless a subclass overrides this method.
     */
    public BsvGeoPoint createGeoPoint(String stationId) {
        TraceLog.traceError(getLogTag(), "createGeoPoint not implemented", null);
        return null;
    }

    /**
     * removes valid stations outside the given rect
     *
     * @return removed count on success, -1 if empty, -3 on failure
     */
    public int removeExcept(GeoRect geoRect) {
        // Invalid stations are always kept, wherever they lie. A null rect ends up in the catch
        // and returns -3.
        try {
            // An empty map returns -1 before geoRect is read, so a null rect with no stations
            // gives -1 rather than -3.
            if (((Map<String, BsvGeoPoint>) stations).isEmpty()) {
                return -1;
            } else {
                // Stations are split into two maps first and the shared map is rebuilt afterwards,
                // so the map is never changed while it is being iterated.
                Map<String, BsvGeoPoint> vKeep = new HashMap<>();
                Map<String, BsvGeoPoint> vRemove = new HashMap<>();
                for (BsvGeoPoint station : ((Map<String, BsvGeoPoint>) stations).values()) {
                    if (station.isValid() == true
                            && !geoRect.containsPoint(station.longitude, station.latitude)) {
                        // Both buckets are keyed by stationId, so two values with the same id
                        // collapse into the last one seen.
                        vRemove.put(station.stationId, station);
                    } else {
                        vKeep.put(station.stationId, station);
                    }
                }


                ((Map<String, BsvGeoPoint>) stations).clear();
                if (vKeep.size() > 0) {
                    ((Map<String, BsvGeoPoint>) stations).putAll(vKeep);
                }


                // Markers are removed only after the map no longer holds these stations. Example:
                // five stations, two of them valid and outside the rect, leave three in the map
                // and return 2.
                for (BsvGeoPoint station : vRemove.values()) {
                    station.removeMarker();
                }

                return vRemove.size();
            }
        } catch (Throwable ex) {
            TraceLog.traceError(getLogTag(), "removeExept", ex);
            return -3;
        }
    }

    /**
     * Removes every station's marker but keeps the stations in the map. An exception from one
     * station stops the loop and is only logged.
     */
    public void removeMarkers()
    {
        try {
            for (BsvGeoPoint station : ((Map<String, BsvGeoPoint>) stations).values()) {
                station.removeMarker();
            }
        } catch (Throwable ex) {
            TraceLog.traceError(getLogTag(), "removeMarkers", ex);
        }
    }

    /**
     * Thins the map down to the stations that a fresh set accepts, and removes the markers of the
     * rest. Returns -3 for an empty map or a null rect, 0 when nothing was dropped (the map is
     * left untouched), and otherwise the number of markers removeMarker reported as removed.
     */
    public int replaceStations(GeoRect geoRect) {
        Map<String, BsvGeoPoint> map = (Map<String, BsvGeoPoint>) stations;
        if (map.size() > 0 && geoRect != null) {
            StationMarkerSet set = new StationMarkerSet();
            // The new set starts empty, so addStation drops invalid stations and any station that
            // is neither visible nor selected and lies within one grid cell of a station already
            // accepted. The outcome therefore depends on the map's iteration order.
            set.addStations(this, geoRect);
            int diff = map.size() - ((Map<String, BsvGeoPoint>) set.stations).size();
            // The new set only ever holds a subset of these ids, so equal sizes mean nothing was
            // dropped.
            if (diff != 0) {
                int res = 0;
                for (BsvGeoPoint station : map.values()) {
                    if (!((Map<String, BsvGeoPoint>) set.stations).containsKey(station.stationId)) {
                        // Only a true result from removeMarker is counted, so res can be smaller
                        // than diff.
                        if (station.removeMarker() == true) {
                            res++;
                        }
                    }
                }
                // The map is cleared and refilled in place rather than replaced, so the field
                // keeps the same synchronized map object.
                map.clear();
                map.putAll((Map<String, BsvGeoPoint>) set.stations);
                return res;
            }
            return 0;
        }
        return -3;
    }

    /**
     * Copies stations from bsvPoints into this set. An id already present is merged into the
     * existing object; a new id goes through addStation with offlineOnly true. Returns only the
     * number of new stations added, so merges and skips are not counted, and a null or empty
     * source gives 0.
     */
    public int addStations(StationMarkerSet bsvPoints, GeoRect geoRect) {
        int result = 0;
        if (bsvPoints != null) {
            Map<String, BsvGeoPoint> map = (Map<String, BsvGeoPoint>) bsvPoints.stations;
            if (!map.isEmpty()) {
                try {
                    for (BsvGeoPoint station : map.values()) {
                        String key = station.stationId;
                        // Stations with a null or empty id are ignored.
                        if (!TextUtils.isEmpty(key)) {
                            BsvGeoPoint bsvPoint = ((Map<String, BsvGeoPoint>) stations).get(key);
                            if (bsvPoint != null) {
                                bsvPoint.mergeFrom(station);
                            } else if (addStation(station, true, geoRect) == true) {
                                result++;
                            }
                        }
                    }
                } catch (Throwable ex) {
                    // An exception stops the loop; stations handled before it stay in the map, and
                    // result still counts them.
                    TraceLog.traceError(getLogTag(), "add", ex);
                }
            }
        }
        return result;
    }

    /**
     * Adds station under its id, or merges it into an existing entry with the same id. Returns
     * true in either case. Returns false when the station or its id is null, when offlineOnly
     * rejects an invalid station, or when the spacing check skips it.
     */
    public boolean addStation(BsvGeoPoint station,
                                 boolean offlineOnly,
                                 GeoRect geoRect) {
        boolean existed = false;
        Map<String, BsvGeoPoint> sourceMap = (Map<String, BsvGeoPoint>) stations;
        if (station != null
                && station.stationId != null
                && (!offlineOnly || station.isValid())
        ) {
            BsvGeoPoint exists = sourceMap.get(station.stationId);
            if (exists == null) {

                boolean skipAdd = false;
                // The spacing check applies only to new stations that are neither visible nor
                // selected, and only when a rect is given.
                if (geoRect != null && !station.visible && !station.selected) {
                    // skip stations closer than one grid cell to an already added one
                    double minDist = Double.NaN;
                    // The grid cell size is the rect's width and height divided by its division
                    // counts. Zero divisions or a NaN edge give NaN, which turns the check off.
                    double lonStep = geoRect.lonDivisions > 0
                            && !Double.isNaN(geoRect.east) && !Double.isNaN(geoRect.west)
                            ? Math.abs(geoRect.east - geoRect.west) / geoRect.lonDivisions
                            : Double.NaN;
                    double latStep = geoRect.latDivisions > 0
                            && !Double.isNaN(geoRect.north) && !Double.isNaN(geoRect.south)
                            ? Math.abs(geoRect.north - geoRect.south) / geoRect.latDivisions
                            : Double.NaN;
                    if (!Double.isNaN(lonStep) && !Double.isNaN(latStep)
                            && lonStep > 0 && latStep > 0) {
                        // The threshold is the cell diagonal. Example: east minus west of 10 over
                        // 5 divisions gives 2, and north minus south of 6 over 4 gives 1.5, so
                        // minDist is hypot(2, 1.5) = 2.5.
                        minDist = (!Double.isNaN(lonStep) && !Double.isNaN(latStep))
                                ? Math.hypot(lonStep, latStep)
                                : Double.NaN;

                        // Checks against every station already in the map, visible or selected
                        // ones included; the first one closer than minDist cancels the add.
                        for (BsvGeoPoint other : sourceMap.values()) {
                            double dist = BsvGeoPoint.planarDistance(station.longitude, station.latitude, other.longitude, other.latitude);
                            if (dist < minDist) {
                                skipAdd = true;
                                break;
                            }
                        }
                    }
                }
                if (!skipAdd) {
                    sourceMap.put(station.stationId, station);
                    existed = true;
                }
            } else {
                // mutate the existing object in place with merged data
                exists.mergeFrom(station);
                // A merge counts as success even if it changed nothing.
                existed = true;
            }
            if (existed) {
                // Any add or merge sets isModified, after which getValueOrThrow returns null.
                isModified = true;
            }
        }
        return existed;
    }

    /**
     * Both flags start false.
     */
    public StationMarkerSet(TextView view, int kind) {
        this.kind = kind;
        this.lastKey = null;
        // This constructor leaves stations null, so methods that use the map either throw or log
        // and return their error value.
        this.stations = null;
        this.isModified = false;
        this.isOfflineInstance = false;
        // widgetKey holds the view itself here rather than a key string.
        this.widgetKey = view;
    }

    /**
     * @return loaded station
     */
    public BsvGeoPoint getStationForWidget(int widgetId, Context context, String stationIdParam, boolean allowLoad) {
        // An empty stationIdParam falls back to the id stored for this widget in preferences; that
        // id may be null, which makes the result null.
        String stationId = TextUtils.isEmpty(stationIdParam) ? loadWidgetStationKey(context, widgetId) : stationIdParam;
        return getStation(context, stationId, allowLoad);
    }

    /**
     * load station
     *
     * @param stationId - key
     * @param loadIfNep - if to create new if does not exists
     * @return station
     */
    public BsvGeoPoint getStation(Context context, String stationId, boolean loadIfNep) {
        BsvGeoPoint geoPoint = null;
        try {
            // A null or empty id returns null without touching the map.
            if (!TextUtils.isEmpty(stationId)) {
                geoPoint = ((Map<String, BsvGeoPoint>) stations).get(stationId);
                if (geoPoint == null && loadIfNep) {
                    // The created point is not put into the map, so later lookups for this id will
                    // not find it.
                    geoPoint = createGeoPoint(stationId);
                }
            }
            return geoPoint;
        } catch (Throwable ex) {
            TraceLog.traceError(getLogTag(), "getStation", ex);
            return null;
        }
    }

    @Override
    public String toString() {
        // Only kind 2 holds a map. Other kinds use Object.toString because casting stations would
        // fail there. The Offline label reports isOfflineInstance.
        switch (kind) {
            case 2:
                return getLogTag() + " Offline=" + isOfflineInstance + ", Loaded=" +
                        loaded +
                        ", Global=" + false +
                        ", map size=" + ((Map<String, BsvGeoPoint>) stations).size();
            default:
                return super.toString();
        }
    }

    /**
     * Looks up the id from the StationKey extra, creating the station when it is missing. Returns
     * defVal when the intent, the extra or the lookup yields nothing.
     */
    public BsvGeoPoint getStationFromIntent(Intent intent, BsvGeoPoint defVal, Context context) {
        if (intent != null) {
            String stationId = intent.getStringExtra("StationKey");
            if (!TextUtils.isEmpty(stationId)) {
                BsvGeoPoint station = getStation(context, stationId, true);
                if (station != null) {
                    return station;
                }
            }
        }
        return defVal;
    }

    /**
     * Picks the closest station that has a marker, using planar distance, then measures that
     * winner in kilometres. distanceInputOrNaN is a limit in kilometres: NaN or a non-positive
     * value turns it off, and otherwise a winner farther than the limit returns null.
     */
    public BsvGeoPoint getNearest(LatLng location, double distanceInputOrNaN) {
        if (location == null) {
            return null;
        }
        double dist = Double.MAX_VALUE;
        BsvGeoPoint geoPointRes = null;
        try {
            for (BsvGeoPoint geoPoint : ((Map<String, BsvGeoPoint>) stations).values()) {
                // Stations without a marker are never candidates.
                if (geoPoint.marker != null) {
                    double d = BsvGeoPoint.planarDistance(
                            location.longitude, location.latitude,
                            geoPoint.longitude, geoPoint.latitude);
                    // Negative or NaN distances are skipped so they cannot win.
                    if (d < 0 || Double.isNaN(d)) {
                        continue;
                    }
                    if (d < dist) {
                        dist = d;
                        geoPointRes = geoPoint;
                    }
                }
            }
            if (geoPointRes == null) return null;
            // Planar distance only chooses the winner; the limit is compared against this
            // kilometre value. If distanceKm throws, dist keeps the planar value, and the limit is
            // tested against that.
            dist = BsvGeoPoint.distanceKm(location.longitude, location.latitude,
                    geoPointRes.longitude, geoPointRes.latitude);
        } catch (Throwable ex) {
            TraceLog.traceError(getLogTag(), "getNearest", ex);
        }
        if (geoPointRes == null) {
            return geoPointRes;
        }
        if (Double.isNaN(distanceInputOrNaN)) {
            return geoPointRes;
        }
        // Example: with a limit of 5, a nearest station at 7.2 km returns null; at 3 km, or with a
        // limit of 0, the station is returned.
        if (distanceInputOrNaN < dist && distanceInputOrNaN > 0) {
            return null;
        }
        return geoPointRes;
    }

    public String loadWidgetStationKey(Context context, int appWidgetId) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // Widget id 0 uses the base key alone, and any other id is appended to it, for example
        // WidgetStation_12 for id 12.
        String prefBaseKey = TextUtils.isEmpty((String) widgetKey) ? "WidgetStation" : (String) widgetKey;
        String realKey = appWidgetId == 0 ? prefBaseKey : (prefBaseKey + "_" + appWidgetId);

        // 1) exact key
        String stationId = preferenceStore.getString(realKey, null);
        if (!TextUtils.isEmpty(stationId)) {
            return stationId;
        }

        // 2) fallback to the common 'LastStation'
        String last = preferenceStore.getString(TextUtils.isEmpty((String) lastKey) ? "LastStation" : (String) lastKey, null);
        // A non-empty fallback is saved for this widget through putWidgetStationKey; an empty one
        // is returned unsaved.
        if (!TextUtils.isEmpty(last)) {
            // remember it for this widget
            preferenceStore.putWidgetStationKey(appWidgetId, last, prefBaseKey);
        }
        // May be null or empty when neither key holds a value.
        return last;
    }

    /**
     * Nothing happens without resources, a holder or visible bounds. Failures are logged, not
     * thrown. station is the one whose dialog is open (TideStationDialog.currentInstance), or null.
     */
    public void refreshMarkers(Resources resources, GoogleMap holder, Context activity, BsvGeoPoint station) {
        if (resources != null && holder != null) {
            try {
                LatLngBounds bounds = holder.getProjection().getVisibleRegion().latLngBounds;
                if (bounds != null) {
                    int vAdded = 0;
                    int vRemoved = 0;
                    int vSelected = 0;

                    for (BsvGeoPoint bsvPoint : ((Map<String, BsvGeoPoint>) stations).values()) {
                        // The open dialog's station is skipped here and updated after the loop.
                        if (!bsvPoint.isSameStation(station)) {
                            // A positive result is counted as an add and a negative one as a
                            // removal; zero counts as neither.
                            int vSet = bsvPoint.updateMarkerVisibility(bounds, resources, holder, activity);
                            if (vSet > 0) {
                                vAdded++;
                            }
                            if (vSet < 0) {
                                vRemoved++;
                            }
                        }
                    }

                    String sSelectedKey = "null";
                    if (station != null) {
                        if (vAdded > 0) {
                            // When other markers were added, the selected station is flagged as
                            // changed before its own update.
                            station.markerChanged = true;
                        }
                        vSelected = station.updateMarkerVisibility(bounds, resources, holder, activity);     // do this last so that selected is drawn on top
                        sSelectedKey = station.stationId;
                    }


                    // Logs only when at least one marker changed.
                    if (vAdded != 0 || vRemoved != 0 || vSelected != 0) {
                        TraceLog.logTrace(getLogTag(), "refreshMarkers added=" + vAdded + " deleted=" + vRemoved + " vSelected="
                                + vSelected + " sSelectedKey=" + sSelectedKey + " count=" + ((Map<String, BsvGeoPoint>) this.stations).size());
                    }
                }
            } catch (Throwable ex) {
                TraceLog.traceError(getLogTag(), "refreshMarkers", ex);
            }
        }
    }

}
