/*
 * Binds one row of a station list to an entry through the adapter's StationList. The click
 * listeners are created once per holder and read the item field when tapped. A recycled row
 * therefore always acts on the entry it last showed. The row menu opens SearchMenuDialog by static
 * fields, which are set just before the dialog is created.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.Galrarel.etide.R;

/**
 * One row of a station list: the entry's name, its load state and a pin mark. Tapping the row
 * picks the entry; the menu image (recent stations only) opens SearchMenuDialog for it.
 */
public final class StationRowHolder extends RecyclerView.ViewHolder {
    public final StationListAdapter controller;
    /**
     * Set again on each bind; the listeners below read it at click time rather than capturing it.
     */
    public Object item;

    public StationRowHolder(View view, StationListAdapter controller) {
        super(view);
        this.controller = controller;
        // The same action serves the whole row and its name text.
        View.OnClickListener pick = v -> controller.rowListener.onItemClick(item);
        view.setOnClickListener(pick);
        view.findViewById(R.id.rowName).setOnClickListener(pick);
        view.findViewById(R.id.rowMenu).setOnClickListener(v -> showMenu());
    }

    public void bind(int position) {
        StationList list = controller.list;
        Context context = itemView.getContext();
        item = list.getItem(position);
        ((TextView) itemView.findViewById(R.id.rowName)).setText(list.getStatusText(position, 0, context, list.getStationKey(position)));
        String status = list.getStatusText(position, 1, context, null);
        TextView statusView = itemView.findViewById(R.id.rowStatus);
        statusView.setText(status);
        // Resource id 1 gives the state line; when it is null or empty the line is hidden.
        statusView.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
        itemView.findViewById(R.id.pinned).setVisibility(list.isPinned(position) ? View.VISIBLE : View.GONE);
        // The row menu changes and saves the list, so only the recent stations have it.
        itemView.findViewById(R.id.rowMenu).setVisibility(list == TideStationRepository.offlineInstance ? View.VISIBLE : View.GONE);
    }

    public void showMenu() {
        Context context = itemView.getContext();
        // Unwraps context wrappers (for example a themed wrapper around the activity) until a
        // FragmentActivity is found or no wrapper remains.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) {
            // Without a FragmentActivity there is no fragment manager, so the menu is not shown.
            return;
        }
        // The list and item are passed to the dialog through static fields, which must be set
        // before it is created.
        SearchMenuDialog.defaultAdapter = controller.list;
        SearchMenuDialog.defaultItem = item;
        SearchMenuDialog menu = new SearchMenuDialog();
        menu.owner = controller;
        menu.rowHolder = this;
        menu.show(((FragmentActivity) context).getSupportFragmentManager(), "BsvSearchDialogMenu");
    }
}
