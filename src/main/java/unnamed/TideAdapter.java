package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Galrarel.etide.R;

import java.util.ArrayList;

/**
 * {@link RecyclerView} adapter to display all TideItem for a TideStation.
 */
public final class TideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * RecyclerView for which adapter is created
     */
    public final RecyclerView recyclerView;

    /**
     * Tides for display.
     */
    public ArrayList tideItems = new ArrayList<>();

    /**
     * Tides source. Tides for display will be queried from this
     */
    public final TideStation tideSource;


    /**
     * If true the width of each {@link TideViewHolder} is set from {@link #maxWidth}
     *
     * @see #refreshChildItems(RecyclerView)
     */
    public final boolean setWidth;

    public TideHolderFactory tideHolderFactory;

    /**
     * Told when a row is tapped.
     */
    public interface ItemClickListener
    {
        void onItemClick(TideItem item);
    }

    public ItemClickListener itemClickListener;

    /**
     * Max width value for Tide item, limited to the screen width.
     * Computed in {@link #refreshChildItems(RecyclerView)}
     */
    public int maxWidth = -1;

    /**
     * Tide option version used in {@link #refresh(RecyclerView)} to check changes
     * Updated in {@link #refresh(RecyclerView)}
     */
    public int tideOptionVersion = 0;

    /**
     * Last value of color option 3.
     * Used in {@link #refreshChildItems(RecyclerView)}
     */
    public int lastFirstOption = 0;

    /**
     * Last value of color option 1.
     * Used in {@link #refreshChildItems(RecyclerView)}
     */
    public int lastSecondOption = 0;

    /**
     * Last value of color option 62.
     * Used in {@link #refreshChildItems(RecyclerView)}
     */
    public int lastThirdOption = 0;

    /**
     * Constructor for TideAdapter.
     * <br />Set adapter <code>RecyclerView.setAdapter(this)</code>
     *
     * @param tideSource   tide station
     * @param recyclerView recycler view will be used in TideAdapter
     * @param setWidth     If true {@link TideViewHolder} will have fix width
     * @see #setWidth
     */
    public TideAdapter(TideStation tideSource, RecyclerView recyclerView, boolean setWidth)
    {
        this.recyclerView = recyclerView;
        this.tideSource = tideSource;
        this.setWidth = setWidth;

        // The fields above are assigned first because refresh below reads tideSource and setWidth.
        setHasStableIds(true);

        if (recyclerView != null) recyclerView.setAdapter(this);

        TraceLog.logTrace("TideAdapter", "TideAdapter()");

        // The first refresh runs after setAdapter, so its notifications and scroll reach this
        // RecyclerView. With a null view, every child-view step is skipped.
        refresh(recyclerView);
    }

    /**
     * @param rv      RecyclerView
     * @param pointer index of the child view, 0 for the first visible item
     * @return TideItem of the child view at pointer. Or null if not visible.
     * @see #isVisible(ZonedDate, RecyclerView)
     */
    public static TideItem getVisibleTide(RecyclerView rv, int pointer)
    {
        if (rv != null)
        {
            try
            {
                // A child index covers only laid-out views, so pointer is bounded by getChildCount
                // and not by tideItems.size().
                final int vc = rv.getChildCount();
                if (vc > 0 && pointer >= 0 && pointer < vc)
                {
                    View v = rv.getChildAt(pointer);
                    if (v != null)
                    {
                        // A holder that is not a TideViewHolder throws on the cast, and the catch
                        // turns that into null.
                        TideViewHolder tideViewHolder = (TideViewHolder) rv.getChildViewHolder(v);
                        if (tideViewHolder != null)
                        {
                            if (tideViewHolder.tideView != null)
                            {
                                return tideViewHolder.tideView.tideItem;
                            }
                        }
                    }
                }
            }
            catch (Throwable er)
            {
                TraceLog.traceError("TideAdapter", "getLastVisibleItem", er);
                return null;
            }
        }
        return null;

    }

    /**
     * @return tideItems.size()
     */
    @Override
    public final int getItemCount()
    {
        return tideItems.size();
    }

    /**
     * @param position
     * @return id of tideItems[position], or 0 if not found
     */
    @Override
    public final long getItemId(int position)
    {
        // An out-of-range position returns 0 instead of throwing.
        if (tideItems != null && position >= 0 && position < tideItems.size())
        {
            TideItem tide = (TideItem) tideItems.get(position);
            return tide.getId();
        }
        return 0;
    }

    /**
     * Update ViewHolder
     * <br />
     *
     * @param holder1  ViewHolder to be updated
     * @param position holder for position
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder1, int position)
    {
        TideViewHolder holder = (TideViewHolder) holder1;

        TideItem tide = null;
        // If the position is out of range or tideView is null, the holder keeps whatever it showed
        // before.
        if (position >= 0 && position < tideItems.size())
        {
            tide = (TideItem) tideItems.get(position);
        }

        if (tide != null)
        {
            if (holder.tideView != null)
            {
                holder.tideView.tideItem = tide;

                // Binding passes false. refreshChildItems passes true only when the colors have
                // changed.
                holder.refresh(false);
            }
        }
    }

    /**
     * Create new ViewHolder
     *
     * @param viewGroup usually recyclerView
     * @param viewType  not used
     * @return TideViewHolder ViewHolder
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tide_item, viewGroup, false);
        return new TideViewHolder(this, v);
    }

    /**
     * @param date the {@link ZonedDate} to be checked
     * @param rv   RecyclerView
     * @return true if date between {@link #getVisibleTide(RecyclerView, int)} for index=0 and  index=rv.getChildCount()-1
     */
    public final boolean isVisible(ZonedDate date, RecyclerView rv)
    {
        if (rv != null && tideItems != null)
        {
            try
            {
                // Only the first and last children are compared, and both bounds are inclusive.
                TideItem first = getVisibleTide(rv, 0);
                if (first != null && !first.date.isAfter(date))
                {
                    TideItem last = getVisibleTide(rv, rv.getChildCount() - 1);
                    if (last != null && !last.date.isBefore(date))
                    {
                        return true;
                    }
                }
            }
            catch (Throwable er)
            {
                TraceLog.traceError("TideAdapter", "isVisible", er);
            }
        }

        return false;
    }

    /**
     * Refresh this adapter.
     * <br />
     * See also {@link #refreshChildItems(RecyclerView)}<br />
     *
     * @param rv RecyclerView
     */
    public final void refresh(RecyclerView rv)
    {
        long l1;
        int oldSize;
        TideItem first;
        TideItem last;
        TideItem selectedTide = null;
        Context context;
        int currentTideOptionVersion;
        int lastTideOptionVersion;
        try
        {
            // Color and width changes reach the existing children before the list is rebuilt.
            refreshChildItems(rv);

            l1 = System.currentTimeMillis();

            // The old first and last items are captured before the clear so they can be found
            // again in the reloaded list.
            oldSize = tideItems.size();
            first = (oldSize > 0) ? (TideItem) tideItems.get(0) : null;
            last = (oldSize > 0) ? (TideItem) tideItems.get(oldSize - 1) : null;

            // The cleared list is passed to getItemsList, whose result replaces it. With no source
            // the list stays empty.
            tideItems.clear();

            context = (rv == null) ? null : rv.getContext();

            currentTideOptionVersion = PreferenceStore.getInstance(context).getVersion(context, false);
            lastTideOptionVersion = tideOptionVersion;

            // After an options change, the first visible item is kept so the scroll below returns
            // to it.
            if (currentTideOptionVersion != lastTideOptionVersion && rv != null)
            {
                selectedTide = getVisibleTide(rv, 0);
            }
        }
        catch (Throwable ex)
        {
            TraceLog.traceError("TideAdapter", "refresh", ex);
            return;
        }

        final TideStation source = tideSource;
        int newSize;
        int insertedAtEnd;
        int insertedAtStart;
        boolean refreshJustChanged;

        try
        {
            if (source != null)
            {
                tideItems = source.getItemsList(context, tideItems, false);
            }

            newSize = tideItems.size();
            // Because && binds tighter than ||, this is false when the source is null or when both
            // size and version are unchanged. For example, 10 items before and 10 after with the
            // same version send no notification, and only the visible holders are refreshed below.
            refreshJustChanged = !(oldSize == newSize && currentTideOptionVersion == tideOptionVersion || source == null);

            if (refreshJustChanged)
            {
                // Each value is the new index of the old boundary item, or -1 if it is gone.
                insertedAtStart = TideStation.indexOfItem(first, tideItems);
                insertedAtEnd = TideStation.indexOfItem(last, tideItems);
            }
            else
            {
                insertedAtStart = -1;
                insertedAtEnd = -1;
            }
        }
        catch (Throwable ex)
        {
            TraceLog.traceError("TideAdapter", "refresh", ex);
            return;
        }

        boolean notifyDataSetChanged = false;

        if (refreshJustChanged)
        {
            try
            {
                // The incremental path applies only to a previously non-empty list whose option
                // version has not changed and whose old items all stand together in the new list,
                // so that items were only added before or after them.
                if (oldSize > 0 && currentTideOptionVersion == lastTideOptionVersion && insertedAtStart >= 0 && insertedAtEnd - insertedAtStart == oldSize - 1)
                {
                    if (newSize - 1 - insertedAtEnd > 0)
                    {
                        // The end range is reported before the start range, so position oldSize is
                        // not yet shifted by items inserted at 0.
                        notifyItemRangeInserted(oldSize, newSize - 1 - insertedAtEnd);
                    }

                    if (insertedAtStart > 0)
                    {
                        // The old first item's new index counts the items now ahead of it. If it
                        // moved to index 4, four items are inserted at 0.
                        notifyItemRangeInserted(0, insertedAtStart);
                    }
                }
                else
                {
                    // The version is stored only on this path, so the next refresh compares
                    // against it.
                    tideOptionVersion = currentTideOptionVersion;
                    notifyDataSetChanged();

                    // source is non-null here, because refreshJustChanged is false whenever source
                    // is null.
                    if (selectedTide == null) selectedTide = source.nowItem;

                    ZonedDate currentTime;
                    if (selectedTide == null)
                    {
                        currentTime = ZonedDate.now(ZoneInfo.defaultZone);
                    }
                    else
                    {
                        currentTime = selectedTide.date;
                    }

                    BsvActivity.smoothScrollToCenter(TideIndex.findIndex(currentTime, tideItems), rv, false, false);
                    notifyDataSetChanged = true;
                }
            }
            catch (Throwable ex)
            {
                TraceLog.traceError("TideAdapter", "refresh", ex);
                return;
            }
        }

        try
        {
            int recyclerViewCount = 0;
            int countRefreshed = 0;

            if (rv != null)
            {
                recyclerViewCount = rv.getChildCount();
                // Every visible holder is refreshed whether or not anything changed.
                // countRefreshed is used only in the log.
                for (int i = 0; i < recyclerViewCount; i++)
                {
                    try
                    {
                        View view = rv.getChildAt(i);
                        if (view == null) continue;

                        TideViewHolder holder = (TideViewHolder) rv.getChildViewHolder(view);
                        if (holder == null) continue;

                        if (holder.refresh(false)) countRefreshed++;


                    }
                    catch (Throwable er)
                    {
                        TraceLog.traceError("TideAdapter", "refresh ViewHolder columns=", er);
                    }
                }
            }

            final long l3 = System.currentTimeMillis();

            // The log is written only when items were inserted or the whole set changed.
            if (notifyDataSetChanged || insertedAtEnd > 0 || insertedAtStart > 0)
            {
                TraceLog.logTrace("TideAdapter", "refresh" + " time=" + (l3 - l1) + " recyclerView Count=" + recyclerViewCount + " countRefreshed=" + countRefreshed + " oldSize=" + oldSize + " newSize=" + newSize + " insertedAtEnd=" + insertedAtEnd + " insertedAtStart=" + insertedAtStart + " notifyDataSetChanged=" + notifyDataSetChanged + " scrolled=-1" + " lastTideOptionVersion=" + lastTideOptionVersion + " newTideOptionVersion=" + currentTideOptionVersion);
            }

        }
        catch (Throwable ex)
        {
            TraceLog.traceError("TideAdapter", "refresh", ex);
        }
    }

    /**
     * Refresh child items when the colors changed or when {@link #setWidth} is set.
     * Update {@link #maxWidth}
     * <br />
     * See also {@link TideViewHolder#applyWidth()}
     * See also {@link TideViewHolder#refresh(boolean)}
     * @param rv RecyclerView
     * @see #maxWidth
     * @see #setWidth
     */
    public final void refreshChildItems(RecyclerView rv)
    {
        if (rv == null) return;

        Context context = rv.getContext();

        // Each color is compared with the last value seen. The stored values start at 0, so the
        // first call counts as a change unless all three colors are 0.
        final int TideColor1 = PreferenceStore.getInstance(context).getColor(context, 3, 0);
        final int TideColor2 = PreferenceStore.getInstance(context).getColor(context, 1, 0);
        final int TideColor3 = PreferenceStore.getInstance(context).getColor(context, 62, 0);


        boolean isColorChanged = false;
        if (TideColor1 != lastFirstOption
                || TideColor2 != lastSecondOption
                || TideColor3 != lastThirdOption)
        {
            lastFirstOption = TideColor1;
            lastSecondOption = TideColor2;
            lastThirdOption = TideColor3;

            isColorChanged = true;
        }

        // Without setWidth or a color change there is nothing to apply.
        if (!setWidth && !isColorChanged) return;


        try
        {
            float maxWidthInitial = rv.getResources().getDimension(R.dimen.tideDialogWidth);

            // Display metrics are read only when setWidth is true, so maxWidth stays -1 otherwise.
            DisplayMetrics dm = (setWidth) ? rv.getResources().getDisplayMetrics() : null;

            if (dm != null)
            {
                // maxWidth is the smaller of the dimension and the screen width, both in pixels. A
                // 1200 dimension on a 1080 screen gives 1080, and the cast drops any fraction.
                maxWidth = (int) (maxWidthInitial > dm.widthPixels ? dm.widthPixels : maxWidthInitial);
            }

            int count = rv.getChildCount();
            for (int i = 0; i < count; i++)
            {
                try
                {
                    View view = rv.getChildAt(i);
                    if (view == null) continue;

                    if (isColorChanged) view.invalidate();

                    TideViewHolder holder = (TideViewHolder) rv.getChildViewHolder(view);
                    if (holder == null) continue;

                    if (dm != null)
                    {
                        // applyWidth runs after maxWidth has been updated above.
                        holder.applyWidth();
                    }

                    if (isColorChanged)
                    {
                        holder.refresh(true);
                    }
                }
                catch (Throwable er)
                {
                    TraceLog.traceError("TideAdapter", "refreshChildItems ViewHolder columns=", er);
                }
            }

            if (isColorChanged)
            {
                TraceLog.logTrace("TideAdapter", "refreshChildItems" + " mSetWidth=" + setWidth + " isColorChanged=" + isColorChanged + " count=" + count);
            }

        }
        catch (Throwable ex)
        {
            TraceLog.traceError("TideAdapter", "refreshChildItems", ex);
        }
    }

    /**
     * Scroll to {@link #tideItems}[index] of set tide belonging to {@link ZonedDate} date.
     * <br />
     * See also {@link BsvActivity#smoothScrollToCenter(int, RecyclerView, boolean, boolean)}
     *
     * @param date   active {@link ZonedDate}
     * @param index  active index of {@link #tideItems}
     * @param rv     RecyclerView
     * @param smooth if true will use smooth scroll
     * @see #tideItems
     */
    public final void setDate(ZonedDate date, int index, RecyclerView rv, boolean smooth)
    {
        if (rv == null || tideItems == null)
        {
            TraceLog.logTrace("TideAdapter", "setDate mTideItems == null");
            return;
        }

        final int size = tideItems.size();
        if (size <= 0)
        {
            TraceLog.logTrace("TideAdapter", "setDate mTideItems.size() <= 0");
            return;
        }

        try
        {
            final long l1 = System.currentTimeMillis();
            final int count = rv.getChildCount();
            final int indexOriginal = index;
            boolean forbidSmoothScroll = !smooth;


            boolean scrollToPosition = false;

            // A negative index means the item is looked up by date. With no date as well, nothing
            // scrolls.
            if (index < 0 && date != null) index = TideIndex.findIndex(date, tideItems);

            // An index past the end is not scrolled to and is only logged.
            if (index >= 0 && index < tideItems.size())
            {
                scrollToPosition = true;
                BsvActivity.smoothScrollToCenter(index, rv, false, !forbidSmoothScroll);
            }

            final long l2 = System.currentTimeMillis();

            TraceLog.logTrace("TideAdapter", "setDate time=" + (l2 - l1) + " Date=" + ((date == null) ? "null" : Constants.DATE_FORMAT.format(date)) + " indexOriginal=" + indexOriginal + " count=" + count + " scrollToPosition=" + scrollToPosition + " index=" + index + " size=" + size);
        }
        catch (Throwable er)
        {
            TraceLog.traceError("TideAdapter", "setDate", er);
        }

    }


}
