package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The app's settings, kept in the default shared preferences. The static int fields cache
 * settings read often; -1 means not read yet.
 */
public final class PreferenceStore {
    public static PreferenceStore instance;

    public static int tideUnit = -1;
    public static int distanceUnit = -1;
    /**
     * The time zone mode: 0 station, 1 device, 2 UTC.
     */
    public static int timeZone = -1;
    public static int timeUnitFormat = -1;
    public static int nightDayMode = -1;
    /**
     * The device clock: 0 not read yet, 1 24-hour, -1 12-hour.
     */
    public static int hourFormat = 0;
    /**
     * Counts the changes of settings; a screen that saw another value redraws.
     */
    public static int version;
    /**
     * The consent screen that BsvActivity.startConsentActivity opens; the app has none, so null.
     */
    public static Class consentActivityClass = null;

    /**
     * Names of the tide units 0 to 3.
     */
    public static final int[] unitNameIds = {R.string.unit_meters, R.string.unit_feet, R.string.unit_centimeters, R.string.unit_inches};
    /**
     * Names of the time zone modes 0 to 2.
     */
    public static final int[] timeLabelIds = {R.string.time_station, R.string.time_device, R.string.time_utc};

    public final Context context;
    public final SharedPreferences sharedPrefs;
    /**
     * The leanback (TV) feature: -1 not checked yet, 1 present, 0 absent.
     */
    public int leanbackState = -1;
    /**
     * "GoogleStoreEnabled": -1 not read yet, 1 enabled, 0 disabled.
     */
    public int googleStoreEnabled = -1;
    /**
     * "NeedToSetCurrentLocation": -1 not read yet, 1 or 0.
     */
    public int cachedNeedToSet = -1;
    /**
     * "TideGraphMeasurementHeight"; NaN until read.
     */
    public float measurementHeightCache = Float.NaN;
    /**
     * "MapBsvType", the raw map type 0 to 8; -1 until read.
     */
    public int mapBsvType = -1;

    public PreferenceStore(Context context) {
        this.context = context;
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        tideUnit = -1;
        distanceUnit = -1;
        timeZone = -1;
        timeUnitFormat = -1;
        nightDayMode = -1;
        if (!sharedPrefs.contains("CreateTime")) {
            putLong("CreateTime", System.currentTimeMillis());
        }
    }

    /**
     * The store of the application; context null uses the application.
     */
    public static PreferenceStore getInstance(Context context) {
        Context app = TideApplication.getAppContext(context).getApplicationContext();
        PreferenceStore store = instance;
        if (store == null || store.context != app) {
            store = new PreferenceStore(app);
            instance = store;
        }
        return store;
    }

    /**
     * A key of one widget or mode: keyFor("WidgetAdded", 7) gives "WidgetAdded_7".
     */
    public static String keyFor(String key, Object suffix) {
        return key + "_" + suffix;
    }

    /**
     * The key of colour index for the app (perWidget false) or for one widget, in the light or
     * dark theme. Example: colorKey(7, 3, true, true) gives "Color3_d_7".
     */
    public static String colorKey(int widgetId, int index, boolean perWidget, boolean dark) {
        return "Color" + index + (dark ? "_d" : "") + (perWidget ? "_" + widgetId : "");
    }

    /**
     * Where the map starts when no position is saved: the default station's bay.
     */
    public static LatLng getDefaultLatLng() {
        return new LatLng(41.93, -70.03);
    }

    public String getTag() {
        return "BsvPreferences";
    }

    public String getString(String key, String defaultValue) {
        return sharedPrefs.getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        if (value == null) {
            sharedPrefs.edit().remove(key).apply();
        } else {
            sharedPrefs.edit().putString(key, value).apply();
        }
        version++;
    }

    public int getInt(String key, int defaultValue) {
        return sharedPrefs.getInt(key, defaultValue);
    }

    public void putInt(int value, String key) {
        sharedPrefs.edit().putInt(key, value).apply();
        version++;
    }

    public long getLong(String key, long defaultValue) {
        return sharedPrefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        sharedPrefs.edit().putLong(key, value).apply();
        version++;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPrefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPrefs.edit().putBoolean(key, value).apply();
        version++;
    }

    public float getFloat(String key, float defaultValue) {
        return sharedPrefs.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        sharedPrefs.edit().putFloat(key, value).apply();
        version++;
    }

    /**
     * Saved as "latitude;longitude"; null removes the key.
     */
    public void putLatLng(String key, LatLng latLng) {
        putString(key, latLng == null ? null : String.format(Locale.US, "%f;%f", latLng.latitude, latLng.longitude));
    }

    /**
     * Null when the key is missing or malformed.
     */
    public LatLng getLatLng(String key) {
        String s = getString(key, null);
        int split = s == null ? -1 : s.indexOf(';');
        if (split < 0) {
            return null;
        }
        double latitude = BsvBase.parseDoubleOrNaN(s.substring(0, split));
        double longitude = BsvBase.parseDoubleOrNaN(s.substring(split + 1));
        return Double.isNaN(latitude) || Double.isNaN(longitude) ? null : new LatLng(latitude, longitude);
    }

    /**
     * The last map position saved.
     */
    public LatLng getLastLatLng() {
        return getLatLng("MapPosition");
    }

    /**
     * The map (true) or the tide table (false) is the screen the app opens with next time.
     */
    public void setActive(boolean mapActive) {
        putBoolean("LastActivityIsDetails", !mapActive);
    }

    /**
     * The station of a widget: "WidgetTideStation_7" for widget 7 (baseKey empty), the bare key
     * for widget 0.
     */
    public void putWidgetStationKey(int widgetId, String stationId, String baseKey) {
        String key = TextUtils.isEmpty(baseKey) ? "WidgetTideStation" : baseKey;
        putString(widgetId == 0 ? key : keyFor(key, widgetId), stationId);
    }

    /**
     * The colour index of the widget (its own colour first, when widgetId is not 0) or of the
     * app, in the current light or dark theme.
     */
    public int getColor(Context context, int index, int widgetId) {
        boolean dark = ColorUtils.isNightMode(context);
        if (widgetId != 0) {
            String key = colorKey(widgetId, index, true, dark);
            if (sharedPrefs.contains(key)) {
                return getInt(key, 0);
            }
        }
        int defaultColor;
        switch (index) {
            case 1: // background
                defaultColor = dark ? 0xFF202020 : 0xFFFFFFFF;
                break;
            case 61: // graph
                defaultColor = 0xFF2196F3;
                break;
            case 62: // cursor
                defaultColor = 0xFFF44336;
                break;
            case 63: // header
                defaultColor = 0xFF1565C0;
                break;
            default: // 3 text
                defaultColor = dark ? 0xFFFFFFFF : 0xFF000000;
        }
        return getInt(colorKey(widgetId, index, false, dark), defaultColor);
    }

    /**
     * Text size of the app (configMode 0, "TextSize_a") or of the widgets ("TextSize_w").
     */
    public int getTextSize(int configMode) {
        return getInt(configMode == 0 ? "TextSize_a" : "TextSize_w", 14);
    }

    /**
     * 0 meters, 1 feet, 2 centimeters, 3 inches. Unset, it follows the clock: meters with a
     * 24-hour clock, else feet.
     */
    public int getTideUnit(Context context) {
        if (tideUnit == -1) {
            if (hourFormat == 0) {
                hourFormat = DateFormat.is24HourFormat(TideApplication.getAppContext(context)) ? 1 : -1;
            }
            tideUnit = getInt("TideUnit", hourFormat == 1 ? 0 : 1);
        }
        return tideUnit;
    }

    /**
     * 0 station time (the default), 1 device time, 2 UTC.
     */
    public int getTimeZoneMode() {
        if (timeZone == -1) {
            timeZone = getInt("TimeZone", 0);
        }
        return timeZone;
    }

    public int getMapBsvType() {
        if (mapBsvType == -1) {
            mapBsvType = getInt("MapBsvType", 0);
        }
        return mapBsvType;
    }

    /**
     * The tide item types shown ("TideType" of the app or of the widgets, configMode 1), 0 all.
     */
    public int getFilterMode(Context context, boolean forWidget) {
        return getInt(keyFor("TideType", forWidget ? 1 : 0), 0);
    }

    /**
     * The count of settings changes (any put), the same for app and widget.
     */
    public int getVersion(Context context, boolean forWidget) {
        return version;
    }

    public boolean isShowNowWidget(boolean defaultValue) {
        return getBoolean("ShowTideNowWidget", defaultValue);
    }

    /**
     * This installation's id, made on first use.
     */
    public String getAppId() {
        String id = getString("AppId", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            putString("AppId", id);
        }
        return id;
    }

    public String getAppName() {
        return context.getString(R.string.app_name);
    }

    /**
     * Whole days since the first start.
     */
    public int getDaysFromCreate() {
        return (int) ((System.currentTimeMillis() - getLong("CreateTime", System.currentTimeMillis())) / TideDay.DAY_MILLIS);
    }

    /**
     * True when the purchase of a kind asked for is recorded: the shared flag, the in-app product
     * or the subscription.
     */
    public boolean isDebugPurchased(boolean purchased, boolean inApp, boolean subs) {
        return (purchased && getInt("isPurchased", 0) == 1)
                || (inApp && getInt("isPurchasedInApp", 0) == 1)
                || (subs && getInt("isPurchasedSubs", 0) == 1);
    }

    public void setPurchased(boolean purchased) {
        putInt(purchased ? 1 : 0, "isPurchased");
    }

    public void setPurchasedInApp(boolean purchased) {
        putInt(purchased ? 1 : 0, "isPurchasedInApp");
    }

    public void setPurchasedSubs(boolean purchased) {
        putInt(purchased ? 1 : 0, "isPurchasedSubs");
    }

    public boolean isPurchasedRuStore() {
        return getInt("isPurchased_RuStore", 0) == 1;
    }

    /**
     * Sets the shared flag; a purchase also records its time and "kind product" (kind 1
     * subscription, 2 in-app).
     */
    public void recordPurchase(int kind, String productId, boolean purchased) {
        setPurchased(purchased);
        if (purchased) {
            putLong("PurchaseTime", System.currentTimeMillis());
            putString("PurchaseType", (kind == 1 ? "subs " : kind == 2 ? "inapp " : "state" + kind + " ") + productId);
        }
    }

    public String getPurchaseType() {
        return getString("PurchaseType", null);
    }

    /**
     * The purchase state when no billing holder handles it: state 2 in-app, 1 subscription.
     */
    public void savePurchaseState(int state, String productId, boolean purchase) {
        if (state == 2) {
            setPurchasedInApp(purchase);
        } else if (state == 1) {
            setPurchasedSubs(purchase);
        }
        recordPurchase(state, productId, purchase);
    }

    public boolean isActivationServer() {
        return getBoolean("ActivationServer", false);
    }

    public boolean isGoogleStoreBlocked() {
        if (googleStoreEnabled == -1) {
            googleStoreEnabled = getBoolean("GoogleStoreEnabled", true) ? 1 : 0;
        }
        return googleStoreEnabled == 0;
    }

    /**
     * True when no app open ad was shown in the last 3 hours.
     */
    public boolean isAdsTimeExpired() {
        return System.currentTimeMillis() - getLong("AdsOpenTime", 0L) >= 10800000L;
    }

    public boolean isTvEnabled() {
        if (leanbackState == -1) {
            leanbackState = context.getPackageManager().hasSystemFeature("android.software.leanback") ? 1 : 0;
        }
        return leanbackState == 1;
    }

    public void appendDebugInfo(StringBuilder sb) {
        TraceLog.appendInt(sb, getTideUnit(context), "TideUnit");
        TraceLog.appendInt(sb, getTimeZoneMode(), "TimeZone");
        TraceLog.appendInt(sb, getMapBsvType(), "MapBsvType");
        TraceLog.appendInt(sb, hourFormat, "hourFormat");
        TraceLog.appendInt(sb, getDaysFromCreate(), "daysFromCreate");
    }

    /**
     * Every stored setting, sorted by key.
     */
    public void appendSettings(StringBuilder sb) {
        sb.append("settings:\r\n");
        for (Map.Entry<String, ?> entry : new TreeMap<>(sharedPrefs.getAll()).entrySet()) {
            TraceLog.appendLine(sb, entry.getKey(), String.valueOf(entry.getValue()), true);
        }
    }
}
