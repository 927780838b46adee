package unnamed;

import java.util.ArrayList;

/**
 * One day graph (tdd): mSize heights in mm, evenly spread over the 24 hours from beginDate.
 */
public final class TideDay {
    public static final long DAY_MILLIS = 86400000L;

    public int mSize;
    public int mMinHeight;
    public int mMaxHeight;
    public TideStation station;
    public ZonedDate beginDate;
    /**
     * Date of the last height, kept by TideStation.hasDataGap.
     */
    public ZonedDate cachedDate;
    public ArrayList<Integer> heights = new ArrayList<>();

    /**
     * Takes the heights from TideParser and updates the minimum and maximum.
     */
    public void setItems(ArrayList items) {
        heights = items;
        for (Integer height : heights) {
            if (height < mMinHeight)
                mMinHeight = height;
            if (height > mMaxHeight)
                mMaxHeight = height;
        }
    }

    public int getCount() {
        return heights.size();
    }

    /**
     * Height i is at beginDate + i * 24 h / mSize.
     */
    public ZonedDate getDateAt(int i) {
        return new ZonedDate(beginDate.timeMillis + i * DAY_MILLIS / mSize, beginDate.zone);
    }

    /**
     * The height sampled at or before date as an item of type -1 with heightIndex set, or null when date is
     * not within this day.
     */
    public TideItem findItem(ZonedDate date, TideStation station) {
        if (date == null || beginDate == null || mSize <= 0)
            return null;
        long offset = date.timeMillis - beginDate.timeMillis;
        if (offset < 0 || offset >= DAY_MILLIS)
            return null;
        int index = (int) (offset * mSize / DAY_MILLIS);
        if (index >= getCount())
            return null;
        TideItem item = new TideItem(-1, date, heights.get(index), station);
        item.heightIndex = index;
        return item;
    }
}
