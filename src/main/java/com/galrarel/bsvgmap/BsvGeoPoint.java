/*
 * Base class for a station shown on a Google map. It holds the station's coordinates, names and
 * load state, and creates, restyles or removes the station's map marker depending on the visible
 * bounds. It loads the station's cached XML through loadFromParser and writes a one-line XML
 * summary of the station. A file name is derived from the station id and cached in fileName.
 * Static helpers format coordinates and distances and compute planar and great-circle distances.
 * Pin state lives in a static map shared by every instance, and the coordinate and date formatters
 * are created on first use and then shared.
 */
package com.galrarel.bsvgmap;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.Galrarel.etide.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

import unnamed.ZonedDate;
import unnamed.BsvBase;
import unnamed.Constants;
import unnamed.DateFormatter;
import unnamed.FileUtils;
import unnamed.NetRequest;
import unnamed.PreferenceStore;
import unnamed.RefreshCallback;
import unnamed.TideStation;
import unnamed.TraceLog;
import unnamed.XmlRegionParser;

public abstract class BsvGeoPoint implements XmlRegionParser {
    public double latitude;
    public double longitude;
    public String fullName;
    public String stationId;
    public Marker marker;
    public boolean selected;
    /**
     * A station only subscribers open; the map shows billing instead of its dialog.
     */
    public boolean premium;
    public int iconHeightRes;
    public long lastLoadTime;
    public boolean isLoading;
    public boolean active;
    public ZonedDate loadedTime;
    public ZonedDate expiredTime;
    public String customName;
    public boolean visible;
    public boolean parsing;
    public boolean needsRefresh;
    public boolean dirty;
    public boolean markerChanged;
    public int iconWidthRes;
    public long updateTime;
    public boolean fileLoaded;
    public String statusText;
    public LatLng position;
    public String fileName;

    public NetRequest listener;

    /**
     * Each of these characters is replaced by '_' when getCacheFileName builds a file name from
     * the station id.
     */
    public static final char[] INVALID_FILE_CHARS = new char[]{'~', '|', '\\', '/', '%', '.', '"', ',', '?', '*', '<', '\'', ':', '>'};

    public static HashMap sCache = new HashMap<>();

    /**
     * Pin flags keyed by stationId and shared by every instance. A key that is absent counts as
     * not pinned.
     */
    public static final HashMap<String, Boolean> pinnedStations = new HashMap<>();

    /**
     * Returns the literal text "null" so log lines never break on a missing id.
     */
    public String getIdString() {
        return (stationId == null) ? "null" : stationId;
    }

    public abstract String getDescription(Context context);

    public abstract String getTitle(Context con, int timeStationType, Resources resources);

    /**
     * Builds one self-closing <l> element. The display name is HTML-encoded, but stationId is
     * written as it is. For example, latitude 12.34567 is written as lat="12.346". The loaded,
     * expired and pinned attributes appear only when they have a value.
     */
    public String toXml() {
        StringBuilder result = new StringBuilder();
        String name = getDisplayName();
        result.append(String.format(Locale.US, "<l %1$s=\"%2$s\" %3$s=\"%4$s\" lat=\"%5$.3f\" lon=\"%6$.3f\"",
                "station", stationId, "FullName", TextUtils.htmlEncode(name), latitude, longitude));
        String dateString = null;
        if (loadedTime != null) {
            // The shared XML date formatter is created on first use and then reused by every
            // instance.
            if (Constants.xmlDateFormat == null) {
                Constants.xmlDateFormat = DateFormatter.create("yyyy-MM-dd'T'HH:mm:ss");
            }
            dateString = Constants.xmlDateFormat.format(loadedTime);
        }
        if (!TextUtils.isEmpty(dateString)) {
            result.append(" loaded=\"" + dateString + "\"");
        }
        dateString = null;
        if (expiredTime != null) {
            if (Constants.xmlDateFormat == null) {
                Constants.xmlDateFormat = DateFormatter.create("yyyy-MM-dd'T'HH:mm:ss");
            }
            dateString = Constants.xmlDateFormat.format(expiredTime);
        }
        if (!TextUtils.isEmpty(dateString)) {
            result.append(" expired=\"" + dateString + "\"");
        }
        if (isPinned()) {
            result.append(" pinned=\"1\"");
        }
        // The cast means toXml can only be called on TideStation instances. The formatted text is
        // never empty, so measurementHeight is always written.
        dateString = String.format(Locale.US, "measurementHeight=\"%.4f\"", ((TideStation) this).getMeasurementHeightStatic(null));
        if (!TextUtils.isEmpty(dateString)) {
            result.append(" " + dateString);
        }
        result.append("/>");
        return result.toString();
    }

    public abstract void setName(String name);

    /**
     * The "#.##" pattern keeps at most two decimals, so 45.678 becomes "45.68" and 12.0 becomes
     * "12". The separator follows the default locale.
     */
    public static String formatCoordinate(double coordinate) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("#.##");
        }
        return decimalFormat.format(coordinate);
    }

    public static DecimalFormat decimalFormat = null;

    /**
     * Returns an empty string for a null position or out-of-range values. Otherwise it labels the
     * hemispheres: latitude -33.87 and longitude 151.21 give "33.87°S, 151.21°E".
     */
    public static String formatLatLng(LatLng pos) {
        if (pos == null) {
            return "";
        }

        double longitude = pos.longitude;
        double latitude = pos.latitude;

        if ((longitude < -180) || (longitude > 180) || (latitude < -90) || (latitude > 90))
            return "";

        return
                (((latitude < -90) || (latitude > 90)) ?
                        ""
                        : ((latitude > 0) ?
                        (formatCoordinate(latitude) + "\u00B0N") :
                        formatCoordinate(-latitude) + "\u00B0S"))
                        + ", "
                        + (((longitude < -180) || (longitude > 180)) ?
                        ""
                        : ((longitude > 0) ?
                        (formatCoordinate(longitude) + "\u00B0E") :
                        formatCoordinate(-longitude) + "\u00B0W"));
    }

    //returns 0 - no updates, 1 - marker created or updated, -1 - marker removed
    public int updateMarkerVisibility(LatLngBounds bounds, Resources resources, GoogleMap holder, Context tidemap) {
        // The change flag is read and cleared before any early return, so a pending restyle is
        // used up even when the method returns 0.
        boolean needUpdate = markerChanged;
        markerChanged = false;
        if (bounds == null)
            return 0;
        LatLng pos = getLatLng();
        if (pos == null) {
            return (removeMarker()) ? -1 : 0;
        }
        // Leaving the visible bounds removes the marker. It is built again once the point comes
        // back into view.
        if (!bounds.contains(pos)) {
            return (removeMarker()) ? -1 : 0;
        }

        if (marker != null) {
            if (!needUpdate)
                return 0;

            // When no icon is available the method returns 0, and the change flag has already been
            // cleared.
            BitmapDescriptor icon = createIcon(resources);
            if (icon == null)
                return 0;

            marker.setIcon(icon);
            marker.setZIndex(0.0f);
            marker.setAlpha(0.8f);
            return 1;
        }

        Marker newmark = createMarker(resources, holder, tidemap);
        return (newmark == null) ? 0 : 1;
    }

    /**
     * Returns true only when a marker was attached. Exceptions thrown while removing it are
     * swallowed.
     */
    public boolean removeMarker() {
        if (marker == null)
            return false;

        try {
            marker.remove();
        } catch (Throwable ex) {
            // a failed removal still drops the marker reference
        }
        marker = null;
        return true;
    }

    /**
     * Returns null when resources or the map is missing, when a marker already exists, or when the
     * coordinates are unusable. The icon is anchored at its bottom centre, so its tip sits on the
     * position.
     */
    public Marker createMarker(Resources resources, GoogleMap dh, Context con) {
        if (resources == null || dh == null || marker != null)
            return null;

        BsvGeoPoint that = this;
        MarkerOptions markerOptions = null;

        LatLng pos = getLatLng();

        if (hasValidCoordinates() && (pos != null)) {
            markerOptions = new MarkerOptions()
                    .position(pos)
                    .title(getNameOrLoading(con, that))
                    .alpha(0.8f)
                    .zIndex(0.0f)
                    .icon(createIcon(resources))
                    .anchor(0.5f, 0.99f);
        }
        if (markerOptions == null)
            return null;

        removeMarker();
        marker = dh.addMarker(markerOptions);
        // The point is stored as the marker's tag so marker callbacks can get back to the station.
        marker.setTag(that);

        return marker;
    }

    public abstract BitmapDescriptor createIcon(Resources resources);

    /**
     * Returns null while data is still needed, while loading, or before any load has happened
     * (lastLoadTime of 0). Otherwise it returns statusText when that is not empty. Failing that,
     * and only when loadingByCall is false, it returns the error_unknown string with any "99"
     * replaced by "no data".
     */
    public String getInfoText(Context context, boolean needData, boolean loadingByCall) {
        long time = lastLoadTime;
        if (needData || isLoading || (time == 0))
            return null;

        String result = statusText;
        if (!TextUtils.isEmpty(result))
            return result;

        if (!needData && !loadingByCall && context != null)
            result = context.getString(loadingByCall ? R.string.loading : R.string.error_unknown).replace("99", "no data");
        return result;
    }

    public abstract boolean hasData();

    public abstract boolean needsUpdate(Context con);

    @Override
    public abstract String toString();

    /**
     * Puts the derived file name under the app's cache directory. Returns null when there is no
     * name, no context, or an error occurs.
     */
    public File getCacheFile(Context context) {
        try {
            String fileName = getCacheFileName();
            if ((fileName == null) || (context == null))
                return null;

            return new File(context.getCacheDir(), fileName);
        } catch (Throwable ex) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "getFile", ex);
        }
        return null;
    }

    /**
     * Synchronized on the instance, so concurrent callers for the same station run one after
     * another.
     */
    public boolean loadFromFile(Context con) {
        synchronized (this) {
            try {
                if (fileLoaded) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFomFile skip. Already try. " + getIdString());
                    return false;
                }

                final long startDuration = System.currentTimeMillis();

                if (con == null) {
                    TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "loadFomFile null context " + getIdString(), null);
                    return false;
                }

                // The flag is set before reading, so each instance tries the file once. An empty
                // file or a failed parse is not retried later.
                fileLoaded = true;
                isLoading = true;
                String xml = FileUtils.readFile(con, getCacheFileName(), TraceLog.formatWithHash("TideStation", this));
                if (TextUtils.isEmpty(xml)) {
                    isLoading = false;
                    TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "loadFomFile empty file " + getIdString(), null);
                    return false;
                }
                final boolean parseResult = loadFromParser(xml, BsvBase.createXmlParser(xml));
                // Both loading flags are cleared after the parse, whatever its result.
                isLoading = false;
                parsing = false;
                final long timeEnded = System.currentTimeMillis();
                TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadFomFile to " + getIdString() + " parse=" + parseResult + " loaded=" + isLoaded() + " time=" + (timeEnded - startDuration));
                return parseResult;
            } catch (Throwable ex) {
                isLoading = false;
                TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "loadFomFile " + getIdString(), ex);
            }
            return false;
        }
    }

    /**
     * Loads only when isLoaded() is false. loadFromFile still does nothing if a file read was
     * already tried.
     */
    public void loadForWidgetFromFile(Context con) {
        //in case widget still doesn't have data - load
        if (!isLoaded()) {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadForWidgetFromFile will load. " + this);
            loadFromFile(con);
        } else {
            TraceLog.logTrace(TraceLog.formatWithHash("TideStation", this), "loadForWidgetFromFile skip. already loaded. " + this);
        }
    }

    public abstract boolean loadFromServer(Context con, boolean force, RefreshCallback task);

    /**
     * The result is cached in fileName. For example, the id "ab.c" becomes "ab_c" with character
     * sum 97+98+95+99 = 389, giving "geo_point_ab_c_389.xml". An empty id returns null and nothing
     * is cached.
     */
    public String getCacheFileName() {
        String fn = fileName;
        if (fn != null)
            return fn;

        try {
            final String nameBase = stationId;
            if (TextUtils.isEmpty(nameBase))
                return null;

            int len = nameBase.length();
            fn = "geo_point_";
            final char[] invalid = INVALID_FILE_CHARS;
            final int lenInvalid = invalid.length;
            int sumCH = 0;
            final StringBuilder result = new StringBuilder(len + fn.length() + 7);
            result.append(fn);
            char ch;
            char ch2;

            for (int i = 0; i < len; i++) {
                ch2 = ch = nameBase.charAt(i);
                for (int e = 0; e < lenInvalid; e++) {
                    if (ch == invalid[e]) {
                        ch2 = '_';
                        break;
                    }
                }
                sumCH += (int) ch2;
                result.append(ch2);
            }
            // The int sum can only go negative by overflowing on a very long id. Taking the
            // absolute value keeps a '-' out of the name.
            if (sumCH < 0)
                sumCH = -sumCH;
            result.append('_');
            result.append(sumCH);

            result.append(".xml");


            fn = result.toString();
            fileName = fn;
        } catch (Throwable ex) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "getFileName", ex);
        }
        return fileName;
    }

    /**
     * Straight-line distance in degrees, with no wrap-around at ±180. For example, (0,0) to (3,4)
     * gives 5.
     */
    public static double planarDistance(double long1, double lat1, double long2, double lat2) {
        if (Double.isNaN(long1) || Double.isNaN(long2) || Double.isNaN(lat1) || Double.isNaN(lat2))
            return Double.NaN;

        long1 = long2 - long1;
        lat1 = lat2 - lat1;

        long1 = Math.abs(long1);
        lat1 = Math.abs(lat1);

        // Infinite inputs get past the first check, but infinity minus infinity is NaN, so they
        // are caught here.
        if (Double.isNaN(long1) || Double.isNaN(lat1))
            return Double.NaN;

        long1 = Math.hypot(long1, lat1);

        return long1;
    }

    /**
     * Haversine formula with an earth radius of 6367 km. One degree of latitude along a meridian
     * comes out at about 111.1 km.
     */
    public static double distanceKm(double long1, double lat1, double long2, double lat2) {
        if (Double.isNaN(long1) || Double.isNaN(long2) || Double.isNaN(lat1) || Double.isNaN(lat2))
            return Double.NaN;

        double degree2rad = Math.PI / 180;
        double earthR = 6367;
        double sinDlat = Math.pow(Math.sin(degree2rad * (lat2 - lat1) / 2), 2);
        double cosLat1 = Math.cos(degree2rad * lat1);
        double cosLat2 = Math.cos(degree2rad * lat2);
        double sinDlon = Math.pow(Math.sin(degree2rad * (long2 - long1) / 2), 2);
        double a = sinDlat + cosLat1 * cosLat2 * sinDlon;
        double dist = 2 * earthR * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return dist;
    }

    //получить текстовое описание расстояния со знимением едениц измерения
    public static String formatDistance(Context tideActivityMap, double distance) {

        // The unit is read from preferences once and kept in the static
        // PreferenceStore.distanceUnit, where -1 means not read yet. hourFormat 0 means the clock
        // style is still unknown.
        PreferenceStore preferences = PreferenceStore.getInstance(tideActivityMap);
        if (PreferenceStore.distanceUnit == -1) {
            if (PreferenceStore.hourFormat == 0) {
                PreferenceStore.hourFormat = DateFormat.is24HourFormat(tideActivityMap) ? 1 : -1;
            }
            // 24-hour clock defaults to kilometres, otherwise to miles
            PreferenceStore.distanceUnit = preferences.getInt("UnitDistanceLength", (PreferenceStore.hourFormat == 1) ? 0 : 1);
        }
        int lengthUnit = PreferenceStore.distanceUnit;

        // A negative or NaN distance gives null. Anything below 0.001 km prints as "0".
        if ((distance < 0) || Double.isNaN(distance))
            return null;

        if (distance < 0.001)
            return "0";

        String suffix = " km";

        // Unit 1 converts to statute miles and unit 2 to nautical miles. Any other value stays in
        // kilometres.
        if (lengthUnit == 1) {
            distance /= 1.609;
            suffix = " mi";
        } else if (lengthUnit == 2) {
            distance /= 1.852;
            suffix = " nmi";
        }

        // Precision is picked after conversion. For example, 30 km in miles is 18.645, which is
        // between 10 and 20, so it prints as "18.6 mi".
        String format = "%.3f";
        if (distance > 20)
            format = "%.0f";
        else if (distance > 10)
            format = "%.1f";
        else if (distance > 1)
            format = "%.2f";

        return String.format(Locale.US, format + suffix, distance);
    }

    /**
     * Falls back to the loading string, or "loading.." when there is no context. Any exception is
     * turned into "? " followed by its message.
     */
    public static String getNameOrLoading(Context con, BsvGeoPoint that) {
        String result;
        try {
            result = (that == null) ? null : that.getDisplayName();
            if (TextUtils.isEmpty(result)) {
                result = (con == null) ? "loading.." : con.getString(R.string.loading);
            }
        } catch (Throwable ex) {
            result = "? " + ex.getMessage();
            TraceLog.traceError(BsvGeoPoint.class.getSimpleName(), "getNameNoNull", null);
        }
        return result;
    }

    /**
     * A custom name takes priority. Otherwise the id is cleaned up: "x_Port_Alpha%" becomes "Port
     * Alpha". An empty or null id is returned as it is.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(customName)) {
            String id = stationId;
            if (TextUtils.isEmpty(id))
                return id;
            return (id.startsWith("x_") ? id.substring(2) : id).replace("%", "").replace("_", " ");
        }
        return customName;
    }

    public boolean isPinned() {
        try {
            final Boolean val = pinnedStations.get(stationId);
            return (val == null) ? false : val;
        } catch (Throwable ex) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "getPinned", ex);
        }
        return false;
    }

    /**
     * Writes to the shared map, so every instance with the same stationId sees the new state.
     */
    public void setPinned(boolean val) {
        try {
            pinnedStations.put(stationId, val);
        } catch (Throwable ex) {
            TraceLog.traceError(TraceLog.formatWithHash("TideStation", this), "setPinned", ex);
        }
    }

    /**
     * Fills in only the fields this point lacks. Coordinates are copied only when this point's
     * coordinates are invalid and the other point's are valid. Each axis is range-checked
     * separately, and position is cleared so getLatLng builds it again.
     */
    public void mergeFrom(BsvGeoPoint that) {
        if (that == null)
            return;
        BsvGeoPoint geoPoint = that;
        double newVal;
        if (!hasValidCoordinates() && geoPoint.hasValidCoordinates()) {
            newVal = geoPoint.latitude;
            if ((newVal >= -90) && (newVal < 90) && !Double.isNaN(newVal) && (latitude != newVal)) {
                position = null;
                latitude = newVal;
            }
            newVal = geoPoint.longitude;
            if ((newVal >= -360) && (newVal < 360) && !Double.isNaN(newVal) && (longitude != newVal)) {
                position = null;
                longitude = newVal;
            }
        }
        if (TextUtils.isEmpty(stationId)) {
            stationId = geoPoint.stationId;
        }
        if (TextUtils.isEmpty(fullName)) {
            fullName = geoPoint.fullName;
        }
        if (TextUtils.isEmpty(customName)) {
            String name = geoPoint.customName;
            if (!TextUtils.isEmpty(name)) {
                // Goes through setName so the subclass can apply its own naming rules.
                setName(name);
            }
        }

    }

    /**
     * The LatLng is built once and cached. Code that writes latitude or longitude directly must
     * also set position to null, or the old value stays in use.
     */
    public LatLng getLatLng() {
        if (!hasValidCoordinates())
            return null;
        if (position == null)
            position = new LatLng(latitude, longitude);
        return position;
    }

    /**
     * Stations match on identical non-null ids, so two points that both have a null id are not the
     * same station.
     */
    public boolean isSameStation(BsvGeoPoint tstation) {
        if (tstation == null)
            return false;

        String tid = tstation.stationId;
        String cid = stationId;
        return ((tid != null) && (cid != null) && (tid.compareTo(cid) == 0));

    }

    public abstract boolean isLoaded();

    /**
     * Latitude must be in [-90, 90), which excludes 90 itself. Longitude is accepted anywhere in
     * [-360, 360].
     */
    public boolean hasValidCoordinates() {
        final double longitude = this.longitude;
        final double latitude = this.latitude;
        return !Double.isNaN(longitude) && !Double.isNaN(latitude) && (latitude >= -90) && (latitude < 90) && (longitude >= -360) && (longitude <= 360);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(stationId) && hasValidCoordinates();
    }
}
