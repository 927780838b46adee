package unnamed;

import android.content.Context;

import java.util.TreeMap;

/**
 * Items of a station by TideItem.getId, so in time order. The filter modes tell which setting a
 * filtered copy was made for.
 */
public final class TideItemMap extends TreeMap<Long, TideItem> {
    public int appFilterMode;
    public int widgetFilterMode;

    public TideItemMap() {
    }

    public TideItemMap(int filterMode) {
        appFilterMode = filterMode;
        widgetFilterMode = filterMode;
    }

    public TideItem put(TideItem item) {
        return put(item.getId(), item);
    }

    /**
     * A copy with the sun and moon events the filter mode hides left out (mode bits 1, 2, 4 and 8
     * hide sunrise, sunset, moonrise and moonset; 0 shows all). With a day, only items from
     * the start of that day on are kept.
     */
    public TideItemMap filter(ZonedDate day, Context context, boolean forWidget) {
        int mode = PreferenceStore.getInstance(context).getFilterMode(context, forWidget);
        TideItemMap result = new TideItemMap(mode);
        ZonedDate dayStart = day == null ? null : new ZonedDate(day.year(), day.month(), day.day(), 0, 0, day.zone);
        for (TideItem item : values()) {
            int type = item.type;
            if ((type >= 3) && (type <= 6) && ((mode & (1 << (type - 3))) != 0))
                continue;
            if ((dayStart != null) && item.date.isBefore(dayStart))
                continue;
            result.put(item);
        }
        return result;
    }
}
