package unnamed;

import java.util.ArrayList;

/**
 * Position lookups in a list of TideItem.
 */
public final class TideIndex {

    /**
     * Index of the item nearest in time to date, the first one on a tie; -1 for no date or an
     * empty list.
     */
    public static int findIndex(ZonedDate date, ArrayList items) {
        if ((date == null) || (items == null)) return -1;
        int index = -1;
        long best = Long.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            TideItem item = (TideItem) items.get(i);
            if ((item == null) || (item.date == null)) continue;
            long diff = Math.abs(item.date.timeMillis - date.timeMillis);
            if (diff < best) {
                best = diff;
                index = i;
            }
        }
        return index;
    }
}
