package unnamed;

import android.content.Context;

import com.Galrarel.etide.R;

import java.util.Locale;

/**
 * One event of a station: type 1 high, 2 low, 3 sunrise, 4 sunset, 5 moonrise, 6 moonset, 7 now,
 * 8 highest, 9 lowest, 10 day marker, -1 a point of a day graph. Heights are in mm
 * (MIN_VALUE = none).
 */
public final class TideItem {
    /**
     * Per tide unit (PreferenceStore.getTideUnit: meters, feet, centimeters, inches): mm per unit,
     * symbol and format.
     */
    public static final double[] unitMillimeters = {1000.0, 304.8, 10.0, 25.4};
    public static final String[] unitSymbols = {"m", "ft", "cm", "in"};
    public static final String[] unitFormats = {"%.2f", "%.1f", "%.0f", "%.1f"};
    /**
     * Name of each type, 0 for none.
     */
    public static final int[] typeNameIds = {0, R.string.tide_high, R.string.tide_low, R.string.tide_sunrise, R.string.tide_sunset,
            R.string.tide_moonrise, R.string.tide_moonset, R.string.tide_now, R.string.tide_high, R.string.tide_low, 0};

    public int type;
    public ZonedDate date;
    public int height;
    public TideStation station;
    public boolean selected;
    /**
     * Index of the height in its day graph, MIN_VALUE when none.
     */
    public int heightIndex = Integer.MIN_VALUE;
    public String cachedText;
    /**
     * The settings version and text kind cachedText was made for, 0 when none.
     */
    public long cachedTime;

    public TideItem(int type, ZonedDate date, int height, TideStation station) {
        this.type = type;
        this.date = date;
        this.height = height;
        this.station = station;
    }

    public TideItem(TideItem other) {
        updateFrom(other);
        this.selected = other.selected;
    }

    /**
     * The key in a TideItemMap: the time with its low 4 bits replaced by the type.
     */
    public long getId() {
        return ((date.timeMillis >>> 4) << 4) | (type & 15);
    }

    /**
     * The date in the zone the settings show times in.
     */
    public ZonedDate getDate(Context context) {
        return station == null ? date : new ZonedDate(date.timeMillis, station.getTimeZone(context));
    }

    /**
     * "HH:mm", with the type name when full, then the height in the tide unit. Day markers give
     * their date.
     */
    public String getText(Context context, boolean full) {
        long stamp = (((long) PreferenceStore.version) << 1 | (full ? 1 : 0)) + 1;
        if ((cachedText != null) && (cachedTime == stamp))
            return cachedText;
        ZonedDate shown = getDate(context);
        String text;
        if (type == 10) {
            text = Constants.formatDate(shown);
        } else {
            text = DateFormatter.create("HH:mm").format(shown);
            int nameId = (type >= 0 && type < typeNameIds.length) ? typeNameIds[type] : R.string.tide_now;
            if (full && nameId != 0 && context != null)
                text += " " + context.getString(nameId);
            if (height != Integer.MIN_VALUE) {
                int unit = PreferenceStore.getInstance(context).getTideUnit(context);
                if (unit < 0 || unit >= unitMillimeters.length)
                    unit = 0;
                text += " " + String.format(Locale.US, unitFormats[unit], height / unitMillimeters[unit]) + " " + unitSymbols[unit];
            }
        }
        cachedText = text;
        cachedTime = stamp;
        return text;
    }

    /**
     * True while now is in the same minute as the item.
     */
    public boolean matchesDate(ZonedDate now) {
        return (date != null) && (now != null) && (date.timeMillis / 60000 == now.timeMillis / 60000);
    }

    /**
     * Takes everything but the selection from other.
     */
    public void updateFrom(TideItem other) {
        type = other.type;
        date = other.date;
        height = other.height;
        station = other.station;
        heightIndex = other.heightIndex;
        cachedText = other.cachedText;
        cachedTime = other.cachedTime;
    }

    @Override
    public String toString() {
        return "TideItem{type=" + type + " date=" + date + " height=" + height + " heightIndex=" + heightIndex + (selected ? " selected" : "") + "}";
    }
}
