/*
 * Holds tide stations both in the inherited map keyed by station id and in an ordered list. A list
 * view edits that list through position-based calls. loadFomFile reads an XML file and hands it to
 * loadFromParser, which rebuilds both collections at once. addToList, deleteAt, move and setPinned
 * change the list and set isModified; all but addToList then call saveAsync, which clears the flag
 * and writes on a new thread. Three lazily created shared instances differ by flags that decide
 * whether createGeoPoint puts new stations in the list or only hands them to addStation. Server
 * refreshes run one station at a time, chained through refreshList's callback.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.galrarel.bsvgmap.BsvGeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps stations two ways: the inherited stations map keyed by station id, and list, the order
 * shown to the user. Changes to either set isModified so that saveAsync writes them. Add, pin and
 * move keep pinned entries ahead of unpinned ones.
 */
public final class TideStationRepository extends StationMarkerSet implements StationList, XmlRegionParser {
    public NetRequest callback;
    public static boolean sFlag;
    /**
     * Shared instance with loaded set; refreshFromInternetSync creates and loads points through
     * it, so new ids join its list.
     */
    public static TideStationRepository loadedInstance;
    /**
     * Shared instance filled from the file once, inside getOfflineInstance.
     */
    public static TideStationRepository offlineInstance;

    public String stationKey;
    /**
     * File read by loadFomFile; only the constructor sets it.
     */
    public String fileName;
    /**
     * Display order of BsvGeoPoint entries. It stays null until loadFromParser replaces it or
     * addToList creates it, so every reader checks for null first.
     */
    public ArrayList list;

    /**
     * Cap checked in addToList: when the list already holds this many entries, the last one is
     * dropped from both list and map before the insert. Zero or less turns the cap off.
     */
    public int maxListSize = 50;
    /**
     * loadFromParser stops collecting once it holds this many distinct stations, so later entries
     * in the file are ignored.
     */
    public int maxParseCount = 1000;

    /**
     * Shared instance with neither flag set, so its createGeoPoint never touches list.
     */
    public static TideStationRepository defaultInstance;

    public boolean flag = false;

    /**
     * Sets the preference keys used by the base class and the file name; list stays null until a
     * load or an add.
     */
    public TideStationRepository() {
        super();
        widgetKey = "WidgetTideStation";
        lastKey = "TideStationLast";
        fileName = "TideStations.txt";
    }

    /**
     * Creates the flagless shared instance on the first call and returns it afterwards.
     */
    public static TideStationRepository getDefaultInstance() {
        if (defaultInstance == null) {
            synchronized (TideStationRepository.class) {
                defaultInstance = new TideStationRepository();
            }
        }
        return defaultInstance;
    }

    /**
     * On its first call, creates the shared instance and sets its loaded flag.
     */
    public static TideStationRepository getLoadedInstance() {
        if (loadedInstance == null) {
            synchronized (TideStationRepository.class) {
                loadedInstance = new TideStationRepository();
                loadedInstance.loaded = true;
            }
        }
        return loadedInstance;
    }

    /**
     * The file is read only on the first call; later calls return the same object whatever context
     * is passed. isOfflineInstance makes createGeoPoint add new points to list.
     */
    public static TideStationRepository getOfflineInstance(Context context) {
        if (offlineInstance == null) {
            synchronized (TideStationRepository.class) {
                offlineInstance = new TideStationRepository();
                offlineInstance.isOfflineInstance = true;
                offlineInstance.loadFomFile(context);
            }
            // The count logged is the number of stations read from the file at creation.
            TraceLog.logTrace(offlineInstance.getLogTag(), "getOffLineInstance loadFromFile=" + offlineInstance.stations.size());
        }
        return offlineInstance;
    }

    /**
     * Builds the toast text after a refresh. When both counts are zero or less, it gives the "not
     * loaded" string. Otherwise it joins the formatted loaded and error messages with ". ",
     * passing null in place of the part whose count is zero or less. Any exception falls back to
     * the plain "loaded" string.
     */
    public final String getStringForRefresh(int loaded, int error) {
        if (loaded <= 0 && error <= 0) {
            return TideApplication.getAppContext(null).getString(R.string.core_Datanotloaded);
        }
        try {
            return BsvBase.joinWithSeparator(
                    loaded <= 0 ? null : String.format(TideApplication.getAppContext(null).getString(R.string.core_loaded_ok), loaded),
                    error <= 0 ? null : String.format(TideApplication.getAppContext(null).getString(R.string.core_loaded_error), error),
                    true, ". ");
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "getStringForRefresh", e);
            return TideApplication.getAppContext(null).getString(R.string.loaded);
        }
    }

    /**
     * Takes stations from the front of the given list, one at a time. When the list is empty, it
     * shows the totals. Example: three stations that each report bRestart reach the empty list
     * with loaded=3 and error=0.
     */
    public final void refreshList(final ArrayList list, final int loaded, final int error) {
        TraceLog.logTrace(getLogTag(), "refresh all listSize=" + list.size());
        if (list.size() == 0) {
            BsvBase.showToast(Toast.LENGTH_LONG, null, getStringForRefresh(loaded, error));
            return;
        }
        // The list passed in shrinks as the chain advances, so refresh hands in a copy rather than
        // the field.
        BsvGeoPoint pt = (BsvGeoPoint)list.remove(0);
        // Stations are loaded one after another; each completion starts the next one.
        if (!pt.loadFromServer(TideApplication.getAppContext(null), true, new RefreshCallback() {
            @Override
            public void reportError(int aStatusId, boolean bRestart) {
                // Without bRestart, the chain ends here: later stations are not loaded, and the
                // toast counts one more error.
                if (!bRestart) {
                    BsvBase.showToast(Toast.LENGTH_LONG, null, getStringForRefresh(loaded, error + 1));
                } else {
                    refreshList(list, loaded + 1, error);
                }
            }
        })) {
            // A load that fails to start also ends the chain with one more error.
            BsvBase.showToast(Toast.LENGTH_LONG, null, getStringForRefresh(loaded, error + 1));
        }
    }

    /**
     * Rebuilds both collections from fileName. A null context or an empty or missing file returns
     * early and leaves the current contents as they are. Exceptions are logged, not rethrown.
     */
    public final void loadFomFile(Context context) {
        try {
            if (context == null) {
                TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "loadFomFile null context", null);
                return;
            }
            long t1 = System.currentTimeMillis();
            String sData = FileUtils.readFile(context, fileName, TraceLog.formatWithHash("TideStations", this));
            if (TextUtils.isEmpty(sData)) {
                TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "loadFomFile empty file", null);
                return;
            }
            boolean bRet = loadFromParser(sData, BsvBase.createXmlParser(sData));
            // Cleared whatever bRet is: after a good parse the contents match the file, and after
            // a failed one nothing changed, so neither case should trigger a save.
            isModified = false;
            long t2 = System.currentTimeMillis();
            TraceLog.logTrace(TraceLog.formatWithHash("TideStations", this), "loadFomFile from " + fileName + " parse=" + bRet + " count=" + stations.size() + " time=" + (t2 - t1));
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "loadFomFile", e);
        }
    }

    /**
     * Reads one station element into the point createGeoPoint returns for its "station" attribute.
     * An id already in the map is therefore updated in place. On instances where createGeoPoint
     * adds to list, a new id also enters list, but loadFromParser replaces list afterwards.
     * Returns null for an empty id or a point that fails isValid.
     */
    public final TideStation parseStation(XmlPullParser parser, TideApplication application) {
        String key = parser.getAttributeValue(null, "station");
        if (!TextUtils.isEmpty(key)) {
            BsvGeoPoint point = createGeoPoint(key);
            // A missing or unparsable date leaves the point's existing time unchanged.
            ZonedDate loadedTime = BsvBase.parseDate(parser.getAttributeValue(null, "loaded"));
            if (loadedTime != null) {
                point.loadedTime = loadedTime;
            }
            ZonedDate expiredTime = BsvBase.parseDate(parser.getAttributeValue(null, "expired"));
            if (expiredTime != null) {
                point.expiredTime = expiredTime;
            }
            // position is reset only when a coordinate changes, so it is rebuilt from the new
            // values. Since NaN never equals NaN, a NaN coordinate resets position on every parse.
            double longitude = BsvBase.parseDoubleOrNaN(parser.getAttributeValue(null, "lon"));
            if (point.longitude != longitude) {
                point.position = null;
                point.longitude = longitude;
            }
            double latitude = BsvBase.parseDoubleOrNaN(parser.getAttributeValue(null, "lat"));
            if (point.latitude != latitude) {
                point.position = null;
                point.latitude = latitude;
            }
            point.setName(parser.getAttributeValue(null, "FullName"));
            // Pinned state changes only when the attribute is present; a value of 1 pins, and
            // other parsed values unpin.
            String pinned = parser.getAttributeValue(null, "pinned");
            if (!TextUtils.isEmpty(pinned)) {
                point.setPinned(BsvBase.parseIntOrDefault(0, pinned) == 1);
            }
            TideStation station = (TideStation) point;
            parser.getAttributeValue(null, "hdt");
            parser.getAttributeValue(null, "cnt");
            String heightValue = parser.getAttributeValue(null, "measurementHeight");
            boolean empty = TextUtils.isEmpty(heightValue);
            // Stays NaN when the attribute is absent or unparsable, and is stored either way, so a
            // missing attribute replaces any earlier height.
            float measurementHeight = Float.NaN;
            if (!empty) {
                try {
                    measurementHeight = Float.parseFloat(heightValue);
                } catch (Throwable e) {
                    // an unparsable height stays NaN
                }
            }
            station.setMeasurementHeightStatic(measurementHeight);
            // Invalid points return null; loadFromParser counts them as errors.
            if (point.isValid()) {
                return station;
            }
        }
        return null;
    }

    /**
     * Walks the parser events and parses a station at each start tag named "l" or "ltide". Only
     * the first occurrence of each id is kept, in file order; null results and empty ids count as
     * errors. Example: ids a, b, a give list [a, b]. Both collections are replaced only after the
     * walk finishes without exception. An exception mid-parse therefore keeps the previous
     * contents and returns false.
     */
    @Override
    public final boolean loadFromParser(String sData, XmlPullParser parser) {
        if (parser == null) {
            return false;
        }

        try {
            long t1 = System.currentTimeMillis();
            int eventType = parser.getEventType();
            ArrayList<BsvGeoPoint> statlistNew = new ArrayList<>();
            Map<String, BsvGeoPoint> staistNew = new HashMap();
            TideApplication application = TideApplication.instance;

            int error = 0;

            // Ends at the document end or once maxParseCount distinct stations are held. With
            // 1000, the 1001st distinct station and everything after it are skipped.
            while (eventType != XmlPullParser.END_DOCUMENT && statlistNew.size() < maxParseCount) {
                String tag = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if (BsvBase.isEqualOrBothEmpty("l", tag) || BsvBase.isEqualOrBothEmpty("ltide", tag)) {
                        BsvGeoPoint station = parseStation(parser, application);
                        if (station != null) {
                            String key = station.stationId;
                            if (!TextUtils.isEmpty(key)) {
                                if (!staistNew.containsKey(key)) {
                                    staistNew.put(key, station);
                                    statlistNew.add(station);
                                }
                            } else {
                                error++;
                            }
                        } else {
                            error++;
                        }
                    }
                }
                eventType = parser.next();
            }

            if (list != null) {
                // The old list object is emptied as well as replaced, so anything still holding it
                // sees it empty.
                list.clear();
            }
            // The map is rebuilt from the new list alone. Stations absent from the file are
            // dropped, as are points created during parsing that failed validation.
            stations.clear();
            for (BsvGeoPoint point : statlistNew) {
                stations.put(point.stationId, point);
            }
            list = statlistNew;
            TraceLog.logTrace(TraceLog.formatWithHash("TideStations", this), "parse count=" + stations.size() + " errors=" + error + " dublication=0 " + TraceLog.formatDuration(t1));
            return true;
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "parse", e);
        }
        return false;
    }

    /**
     * Matches by stationId rather than by identity and returns the first index found. Returns -1
     * for null, a non-point, an empty id or no match.
     */
    @Override
    public final int getPosition(Object item) {
        try {
            if (item != null && list != null && item instanceof BsvGeoPoint) {
                BsvGeoPoint point = (BsvGeoPoint) item;
                String key = point.stationId;
                if (!TextUtils.isEmpty(key)) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        BsvGeoPoint pointObj = (BsvGeoPoint) list.get(i);
                        if (BsvBase.isEqualOrBothEmpty(key, pointObj.stationId)) {
                            return i;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "getPosition", e);
        }
        return -1;
    }

    /**
     * Null when the position is outside the list.
     */
    @Override
    public final String getStationKey(int pos) {
        BsvGeoPoint pt = getStationAt(pos);
        if (pt == null) {
            return null;
        }
        return pt.stationId;
    }

    /**
     * Returns null when list is null or pos falls outside 0 to size-1.
     */
    public final BsvGeoPoint getStationAt(int pos) {
        if (list != null && pos >= 0 && pos < list.size()) {
            return (BsvGeoPoint) list.get(pos);
        }
        return null;
    }

    /**
     * False for any position outside the list.
     */
    @Override
    public final boolean isPinned(int position) {
        BsvGeoPoint point = getStationAt(position);
        if (point == null) {
            return false;
        }
        return point.isPinned();
    }

    /**
     * Searches from the end, so it returns the last match, whereas getPosition returns the first.
     * A null stationId compares as "" and so matches only an empty key. Returns -1 when list or
     * key is null.
     */
    public final int findIndex(String key) {
        int index = -1;
        if (list == null || key == null) {
            return index;
        }
        try {
            for (int i = list.size() - 1; i >= 0; i--) {
                BsvGeoPoint point = (BsvGeoPoint) list.get(i);
                String item = point.stationId;
                if (item == null) {
                    item = "";
                }
                if (item.compareTo(key) != 0) {
                    continue;
                }
                return i;
            }
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "find", e);
        }
        return -1;
    }

    /**
     * Rejects a null context, a null point or an empty id. Otherwise it marks the point dirty,
     * inserts it through addToList, and saves only when addToList returns true.
     */
    public final void addAndSave(Context context, BsvGeoPoint point) {
        try {
            if (context == null) {
                TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "addAndSave context is null ", null);
                return;
            }
            if (point == null) {
                TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "addAndSave BsvGeoPoint is null ", null);
                return;
            }
            String key = point.stationId;
            if (TextUtils.isEmpty(key)) {
                TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "addAndSave isEmpty key ", null);
                return;
            }
            long t1 = System.currentTimeMillis();
            point.dirty = true;
            boolean bRet1 = addToList(point);
            // addToList returns false when the id was already first. The point has still been
            // reinserted and isModified set, but no save starts here.
            if (!bRet1) {
                return;
            }
            long t2 = System.currentTimeMillis();
            TraceLog.logTrace(TraceLog.formatWithHash("TideStations", this), "addAndSaveSearchList " + point.stationId + " duration=" + (t2 - t1));
            saveAsync(context);
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "find", e);
        }
    }

    /**
     * Removes any entry with the same id, drops the last entry if the list is full, then inserts
     * the point. A pinned point goes to index 0; an unpinned one goes to the first unpinned index.
     * Example: [P1 pinned, A, B] plus unpinned C gives [P1, C, A, B]. Returns true unless the id
     * was already at index 0 or an exception occurred.
     */
    public final boolean addToList(BsvGeoPoint point) {
        try {
            if (point == null || TextUtils.isEmpty(point.stationId)) {
                return false;
            }
            int index = -1;
            if (list == null) {
                list = new ArrayList();
            } else {
                index = findIndex(point.stationId);
            }
            if (index >= 0) {
                BsvGeoPoint pointFromList = (BsvGeoPoint) list.remove(index);
                // Coordinates carry over only when the incoming point lacks valid ones and the old
                // entry has them.
                if (pointFromList != null && !point.hasValidCoordinates() && pointFromList.hasValidCoordinates()) {
                    if (point.latitude != pointFromList.latitude) {
                        point.position = null;
                        point.latitude = pointFromList.latitude;
                    }
                    if (point.longitude != pointFromList.longitude) {
                        point.position = null;
                        point.longitude = pointFromList.longitude;
                    }
                }
            }
            // Runs after the duplicate removal, so re-adding an id already present never evicts.
            // Example with maxListSize 50: a new id arriving at 50 entries removes index 49 from
            // list and map, and the insert brings the count back to 50.
            if (list.size() >= maxListSize && maxListSize > 0) {
                BsvGeoPoint pointToRemove = (BsvGeoPoint) list.get(list.size() - 1);
                stations.remove(pointToRemove.stationId);
                list.remove(list.size() - 1);
            }
            int posRet = 0;
            if (point.isPinned()) {
                posRet = 0;
            } else {
                // This is list size when every entry is pinned, which puts the point at the end.
                posRet = getFirstUnpinnedIndex();
            }
            if (posRet < 0) {
                posRet = 0;
            }
            list.add(posRet, point);
            addStation(point, false, null);
            isModified = true;

            // An index of 0 means the point was already first.
            if (index != 0) {
                return true;
            }
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "addToList", e);
        }
        return false;
    }

    /**
     * Zero while list is null.
     */
    @Override
    public final int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public final Object getItem(int position) {
        BsvGeoPoint point = getStationAt(position);
        return point;
    }

    /**
     * With a list, returns the ids of entries whose isLoaded is true, in list order. Without one,
     * returns every map key in the map's iteration order. Returns null when both are absent.
     */
    public final String[] getKeys() {
        if (list == null) {
            if (stations == null) {
                return null;
            }
            return (String[]) stations.keySet().stream().toArray(String[]::new);
        }
        return (String[]) list.stream().filter(k -> ((BsvGeoPoint) k).isLoaded()).map(k -> ((BsvGeoPoint) k).stationId).toArray(String[]::new);
    }

    /**
     * Tries the first list entry, then the "TideStationLast" preference, then a fixed built-in
     * key.
     */
    public final String getDefaultStationKey(Context context) {
        String key = getStationKey(0);
        if (TextUtils.isEmpty(key)) {
            key = PreferenceStore.getInstance(context).getString("TideStationLast", null);
        }
        if (TextUtils.isEmpty(key)) {
            key = "x_Wellfleet%_Cape_Cod_Bay%_Massachusetts";
        }
        return key;
    }

    /**
     * Removes the entry from both list and map, then saves through the application context. An
     * out-of-range position is logged and returns false.
     */
    @Override
    public final boolean deleteAt(int position) {
        try {
            if (list == null || position < 0) {
                TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "delete position=" + position + " testOnly=" + false, null);
                return false;
            }
            if (position >= list.size()) {
                TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "delete position=" + position + " size=" + list.size() + " testOnly=" + false, null);
                return false;
            }
            BsvGeoPoint point = (BsvGeoPoint) list.get(position);
            stations.remove(point.stationId);
            list.remove(position);
            isModified = true;
            saveAsync(TideApplication.getAppContext(null));
            TraceLog.logTrace(TraceLog.formatWithHash("TideStations", this), "delete position=" + position + " size=" + list.size() + " testOnly=" + false);
            return true;
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "delete position=" + position, e);
            return false;
        }
    }

    /**
     * Moves an entry one step up or down within its own pinned group. Returns the new index, or -1
     * when offset is not ±1, either end is out of range, or the move would cross the pinned
     * boundary. With testOnly, nothing changes and from is returned, so callers can ask whether a
     * move is allowed. Example: from=2, offset=-1, both unpinned, returns 1.
     */
    @Override
    public final int move(int from, int offset, boolean testOnly) {
        int ret = -1;

        try {
            if (Math.abs(offset) != 1) {
                TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "move offset should be 1 or -1. but offset=" + offset + " testOnly=" + testOnly, null);
                return ret;
            }
            if (list == null || from < 0) {
                TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "move from=" + from + " testOnly=" + testOnly, null);
                return ret;
            }
            if (from >= list.size()) {
                TraceLog.traceMessage(TraceLog.formatWithHash("TideStations", this), "move from=" + from + " size=" + list.size() + " testOnly=" + testOnly, !testOnly);

                return ret;
            }
            int to = from + offset;
            if (to < 0 || to >= list.size()) {
                TraceLog.traceMessage(TraceLog.formatWithHash("TideStations", this), "move to=" + to + " size=" + list.size() + " testOnly=" + testOnly, !testOnly);
                return ret;
            }

            BsvGeoPoint point = (BsvGeoPoint) list.get(from);
            BsvGeoPoint pointTo = (BsvGeoPoint) list.get(to);
            // Refusing moves between pinned and unpinned entries keeps every pinned entry ahead of
            // the unpinned ones.
            if (point.isPinned() != pointTo.isPinned()) {
                TraceLog.traceMessage(TraceLog.formatWithHash("TideStations", this), "move diff isPinned. to=" + from + " from=" + from + " testOnly=" + testOnly, !testOnly);
                return ret;
            }
            if (!testOnly) {
                // Because to is adjacent to from, removing and re-adding amounts to swapping the
                // two entries.
                list.remove(from);
                list.add(to, point);
            }
            if (!testOnly) {
                isModified = true;
                saveAsync(TideApplication.getAppContext(null));
            }
            TraceLog.logTrace(TraceLog.formatWithHash("TideStations", this), "move from=" + from + " to=" + to + " testOnly=" + testOnly);

            if (testOnly) {
                return from;
            }
            return to;
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "move position=" + from, e);
        }
        return ret;
    }

    /**
     * Returns -1 when the state already matches or the position is invalid. Otherwise the pinned
     * state is flipped and the entry reinserted at the first unpinned index, computed after the
     * removal. Example: pinning A in [P1, P2, A] gives index 2 and [P1, P2, A]. Unpinning P1 gives
     * [P2, P1, A] and returns 1.
     */
    @Override
    public final int setPinned(int position, boolean isPinned) {
        if (isPinned == isPinned(position) || position < 0) {
            return -1;
        }
        BsvGeoPoint point = getStationAt(position);
        if (point == null) {
            return -1;
        }
        point.setPinned(isPinned);
        list.remove(position);
        int posRet = getFirstUnpinnedIndex();
        list.add(posRet, point);
        TraceLog.logTrace(TraceLog.formatWithHash("TideStations", this), "setPinned posRet=" + posRet + " oldPosition=" + position + " " + point.toString());
        isModified = true;
        saveAsync(TideApplication.getAppContext(null));
        return posRet;
    }

    /**
     * Returns 0 when list is null, and list size when the list is empty or every entry is pinned.
     */
    public final int getFirstUnpinnedIndex() {
        if (list == null) {
            return 0;
        }
        int ret = list.size();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            BsvGeoPoint point = (BsvGeoPoint) list.get(i);
            if (!point.isPinned()) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Drops keys listed in except and empty keys. Example: keys {a, "", b} with except {b} leave
     * only a. For each remaining key, it gets or creates the point on the shared loaded instance,
     * not on this one, and starts a server load with no callback. A null keys array throws, and
     * the exception is logged.
     */
    public final void refreshFromInternetSync(TideApplication app, String[] keys, String[] except) {
        try {
            Set<String> exceptKeys = except == null ? null : Arrays.stream(except).collect(Collectors.toSet());
            List<String> stations = Arrays.stream(keys).filter(k -> exceptKeys == null || !exceptKeys.contains(k)).filter(k -> !TextUtils.isEmpty(k)).collect(Collectors.toList());

            TraceLog.logTrace(TraceLog.formatWithHash("TideStations", this), "refreshFromInternetSync will keys:" + TraceLog.describeList(stations) + " original=" + TraceLog.describeArray(keys) + " except=" + TraceLog.describeArray(except));

            // Counts 1 for every non-null point, whatever loadFromServer returns.
            long updated = stations.stream().mapToInt(p -> {
                BsvGeoPoint pt1 = getLoadedInstance().createGeoPoint(p);
                if (pt1 != null) {
                    pt1.loadFromServer(app, true, null);
                    return 1;
                }
                return 0;
            }).sum();

            TraceLog.logTrace(TraceLog.formatWithHash("TideStations", this), "refreshFromInternetSync:  updated: " + updated + " from:" + TraceLog.describeArray(keys) + " except=" + TraceLog.describeArray(except));
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "refreshFromInternetSync", e);
        }
    }

    /**
     * Does nothing unless isModified is set. A null context keeps the flag set, so a later call
     * with a context still saves. The flag is cleared before the thread starts, so edits made
     * during the write set it again and need another save.
     */
    public final void saveAsync(Context context) {
        if (!isModified) {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStations", this), "saveAsync false. mModified=false. ");
            return;
        }
        if (context == null) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "saveAsync false context == null ", null);
            return;
        }
        isModified = false;
        new Thread(new DispatchRunnable(5, this, context)).start();
    }

    /**
     * resourceId 0 gives the display name. resourceId 1 gives the loading text when hasData is
     * true, otherwise "loaded to: date" when expiredTime is set and nonzero. Any other id, or no
     * text, returns defaultValue.
     */
    @Override
    public final String getStatusText(int pos, int resourceId, Context context, String defaultValue) {
        BsvGeoPoint point = getStationAt(pos);
        String ret = null;
        if (point != null) {
            if (resourceId == 0) {
                ret = point.getDisplayName();
            } else if (resourceId == 1) {
                Context aContext = TideApplication.getAppContext(context);
                if (point.hasData() && aContext != null) {
                    ret = aContext.getString(R.string.loading);
                } else if (point.expiredTime != null && aContext != null && point.expiredTime.timeMillis != 0) {
                    ret = aContext.getString(R.string.core_loaded_to) + ": " + (point.expiredTime == null ? "?" : point.expiredTime.format(Constants.DATE_FORMAT));
                }
            }
        }
        if (ret == null) {
            return defaultValue;
        }
        return ret;
    }

    @Override
    public final String getLogTag() {
        return TraceLog.formatWithHash("TideStations", this);
    }

    /**
     * Returns the existing map entry for the key, or null for an empty key. Otherwise it builds a
     * TideStation with NaN coordinates and cleared state. On offline or loaded instances, the new
     * station goes through addToList, which also updates list; on others, only addStation is
     * called.
     */
    @Override
    public final BsvGeoPoint createGeoPoint(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        TideStation existing = (TideStation)stations.get(key);
        if (existing != null) {
            return existing;
        }
        TideStation station = new TideStation();
        // NaN coordinates mean no valid position until parseStation sets them or addToList carries
        // them over.
        station.longitude = Double.NaN;
        station.latitude = Double.NaN;
        station.visible = false;
        station.selected = false;
        station.iconHeightRes = R.dimen.markerH;
        station.iconWidthRes = R.dimen.markerW;
        station.parsing = false;
        station.fileLoaded = false;
        station.isLoading = false;

        station.active = false;
        station.lastLoadTime = 0;
        station.dirty = false;
        station.needsRefresh = false;
        station.markerChanged = false;
        station.updateTime = Long.MIN_VALUE;

        station.stationId = key;
        station.days = new ArrayList();
        station.firstBeforeNow = null;
        station.diffMinutes = 0;
        station.heightMult = 0;
        station.heightAdd = 0;
        station.filterDate = new ZonedDate(2000, 1, 1, 1, 1, ZoneInfo.getDefault());
        station.tzOffset = 0;
        station.loadingSync = false;
        station.showNowWidget = false;
        station.showNowApp = false;

        // These replace the icon sizes set above.
        station.iconHeightRes = R.dimen.markerTideH;
        station.iconWidthRes = R.dimen.markerTideW;

        TraceLog.logTrace(TraceLog.formatWithHash("TideStations", this), "createGeoPoint=" + station + " " + this.toString());

        if (isOfflineInstance || loaded) {
            addToList(station);
        } else {
            addStation(station, false, null);
        }
        return station;
    }

    /**
     * With testOnly, returns 1 without checking anything. With isAll, it starts the refreshList
     * chain and returns 1 at once. For a single position, it returns 1 when the server load
     * started and -1 otherwise. A null or empty list, or a position out of range without isAll,
     * also gives -1.
     */
    @Override
    public final int refresh(int pos, boolean isAll, boolean testOnly) {
        try {
            if (!testOnly) {
                if (list == null || pos < 0 && !isAll) {
                    TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "refresh position=" + pos + " isAll=" + isAll, null);
                    return -1;
                }
                if ((pos >= list.size() && !isAll) || list.size() == 0) {
                    TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "refresh position=" + pos + " size=" + list.size() + " isAll=" + isAll, null);
                    return -1;
                }
                if (isAll) {
                    BsvBase.showToast(Toast.LENGTH_SHORT, null, TideApplication.getAppContext(null).getString(R.string.loading));
                    // A copy, because refreshList removes entries as it goes.
                    refreshList(new ArrayList<>(list), 0, 0);
                    return 1;
                }
                BsvGeoPoint pt = (BsvGeoPoint) list.get(pos);
                boolean bRet1 = pt.loadFromServer(TideApplication.getAppContext(null), true, new RefreshCallbackAdapter(4, null));
                if (!bRet1) {
                    BsvBase.showToast(Toast.LENGTH_SHORT, null, TideApplication.getAppContext(null).getString(R.string.error));
                } else {
                    BsvBase.showToast(Toast.LENGTH_SHORT, null, TideApplication.getAppContext(null).getString(R.string.loading));
                }
                boolean bRet = bRet1;
                TraceLog.traceMessage(TraceLog.formatWithHash("TideStations", this), "refresh position=" + pos + " size=" + list.size() + " isAll=" + isAll + " bRet=" + bRet, !bRet);
                if (!bRet) {
                    return -1;
                }
            }
            return 1;
        } catch (Throwable e) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStations", this), "delete position=" + pos, e);
        }
        return -1;
    }

    @Override
    public final String toString() {
        return "TideStations{" +
                "mIsOfflineInstance=" + isOfflineInstance +
                ", mIsLoadedInstance=" + loaded +
                ", list size=" + getCount() +
                ", map size=" + stations.size() +
                "}";
    }

}
