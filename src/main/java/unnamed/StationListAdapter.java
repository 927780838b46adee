package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter of a station list on screen: makes a row (StationRowHolder) for each entry and carries out
 * the row menu's changes on the list, redrawing the rows after each. testOnly only asks whether
 * the change is possible.
 */
public final class StationListAdapter extends RecyclerView.Adapter<StationRowHolder> {
    public final StationList list;
    public final TideHolderFactory rowListener;
    public final int layoutId;

    public StationListAdapter(StationList list, TideHolderFactory rowListener, int layoutId) {
        this.list = list;
        this.rowListener = rowListener;
        this.layoutId = layoutId;
    }

    @Override
    public StationRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StationRowHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), this);
    }

    @Override
    public void onBindViewHolder(StationRowHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return list.getCount();
    }

    /**
     * offset -1 moves the row up, 1 down.
     */
    public boolean moveItem(Object item, int offset, boolean testOnly) {
        boolean moved = list.move(list.getPosition(item), offset, testOnly) >= 0;
        if (moved && !testOnly) {
            notifyDataSetChanged();
        }
        return moved;
    }

    public boolean refreshItems(Object item, boolean isAll, boolean testOnly) {
        return list.refresh(list.getPosition(item), isAll, testOnly) >= 0;
    }

    public boolean removeItem(Object item) {
        boolean removed = list.deleteAt(list.getPosition(item));
        if (removed) {
            notifyDataSetChanged();
        }
        return removed;
    }

    public boolean pinItem(Object item, boolean pinned) {
        boolean changed = list.setPinned(list.getPosition(item), pinned) >= 0;
        if (changed) {
            notifyDataSetChanged();
        }
        return changed;
    }
}
