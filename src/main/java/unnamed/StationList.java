package unnamed;

import android.content.Context;

/**
 * An ordered list of stations as the search list shows it: rows by position, with pinning, moving,
 * deleting and refreshing one row or all of them.
 */
public interface StationList {
    int getCount();

    Object getItem(int position);

    int getPosition(Object item);

    String getStationKey(int pos);

    boolean isPinned(int position);

    boolean deleteAt(int position);

    int move(int from, int offset, boolean testOnly);

    int setPinned(int position, boolean isPinned);

    String getStatusText(int pos, int resourceId, Context context, String defaultValue);

    int refresh(int pos, boolean isAll, boolean testOnly);
}
