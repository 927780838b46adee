package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one TideView row. A tap on the row goes to the adapter's itemClickListener, or
 * without one to its tideHolderFactory.
 */
public final class TideViewHolder extends RecyclerView.ViewHolder {
    public final TideAdapter adapter;
    public final TideView tideView;
    public String shownText;
    public boolean shownSelected;

    public TideViewHolder(TideAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.tideView = (TideView) view;
        applyWidth();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TideItem item = tideView.tideItem;
                if ((item != null) && (adapter.itemClickListener != null)) {
                    adapter.itemClickListener.onItemClick(item);
                } else if ((item != null) && (adapter.tideHolderFactory != null)) {
                    adapter.tideHolderFactory.onItemClick(item);
                }
            }
        });
    }

    /**
     * Shows the item's time, kind and height, the selected one on the cursor colour. Returns false
     * when nothing changed and force is not set.
     */
    public boolean refresh(boolean force) {
        TideItem item = tideView.tideItem;
        if (item == null) return false;
        Context context = tideView.getContext();
        String text = item.getText(context, true);
        if (!force && text.equals(shownText) && (item.selected == shownSelected)) return false;
        shownText = text;
        shownSelected = item.selected;
        PreferenceStore store = PreferenceStore.getInstance(context);
        tideView.setText(text);
        tideView.setTextColor(store.getColor(context, item.type == 10 ? 63 : 3, 0));
        tideView.setBackgroundColor(item.selected ? (store.getColor(context, 62, 0) & 0x00FFFFFF) | 0x50000000 : store.getColor(context, 1, 0));
        return true;
    }

    /**
     * Width of the row from the adapter's maxWidth, when it sets widths.
     */
    public void applyWidth() {
        if (!adapter.setWidth || (adapter.maxWidth <= 0)) return;
        ViewGroup.LayoutParams params = tideView.getLayoutParams();
        if ((params == null) || (params.width == adapter.maxWidth)) return;
        params.width = adapter.maxWidth;
        tideView.setLayoutParams(params);
    }
}
