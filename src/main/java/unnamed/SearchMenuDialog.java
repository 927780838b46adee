/*
 * Shows the option menu for one list item. The no-argument constructor copies item and adapter
 * from the static defaults, so these must be set before the dialog is built. initDialog fills the
 * header and the pin switch, and gives each action view a MenuClickListener with its own index.
 * Move and refresh availability come from owner.moveItem and owner.refreshItems called with a
 * final true argument. Here those results only change the views' opacity and visibility.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.Galrarel.etide.R;

public class SearchMenuDialog extends BaseTideDialog {
    public StationRowHolder rowHolder;

    /**
     * Static handoff read once by the no-argument constructor; a later change does not affect a
     * dialog already built.
     */
    public static StationList defaultAdapter = null;
    public static Object defaultItem = null;
    public StationList adapter;
    public Object item;
    public StationListAdapter owner;

    @Override
    public final String getLogTag() {
        return TraceLog.formatWithHash("BsvSearchDialogMenu", this);
    }

    /**
     * This constructor leaves item and adapter null and does not set dialogWidth or dialogHeight.
     */
    public SearchMenuDialog(int layoutID) {
        super(layoutID);
    }

    public SearchMenuDialog() {
        super(R.layout.bsv_dialog_search_menu);
        item = defaultItem;
        adapter = defaultAdapter;
        dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final void initDialog() {
        StationList adapter = this.adapter;

        super.initDialog();
        try {

            // With no adapter, position stays -1, the header text is null and the switch shows
            // unpinned.
            int position = -1;
            if (adapter != null)
                position = adapter.getPosition(item);

            String Header = null;
            if (adapter != null)
                Header = adapter.getStatusText(position, 0, getContext(), null);
            setText(R.id.option_header, Header);

            boolean bPinned = adapter != null && adapter.isPinned(position);

            ((Switch) findView(R.id.pinSwitch)).setChecked(bPinned);
            // The label names the action a tap would take: unpin when pinned, pin otherwise.
            setText(R.id.pinSwitch, getContext().getString(bPinned ? R.string.core_unpin : R.string.core_pin));
            ((Switch) findView(R.id.pinSwitch)).setOnCheckedChangeListener(new PinSwitchListener(0, this));


            // The ten views each get a distinct index from 0 to 9, so the text and the image of a
            // row differ.
            findView(R.id.removeText).setOnClickListener(new MenuClickListener(this, 2));
            findView(R.id.removeImage).setOnClickListener(new MenuClickListener(this, 3));
            findView(R.id.moveUpImage).setOnClickListener(new MenuClickListener(this, 4));
            findView(R.id.moveUpText).setOnClickListener(new MenuClickListener(this, 5));
            findView(R.id.moveDownImage).setOnClickListener(new MenuClickListener(this, 6));
            findView(R.id.moveDownText).setOnClickListener(new MenuClickListener(this, 7));

            findView(R.id.refreshText).setOnClickListener(new MenuClickListener(this, 8));
            findView(R.id.refreshImage).setOnClickListener(new MenuClickListener(this, 9));

            findView(R.id.refreshAllText).setOnClickListener(new MenuClickListener(this, 0));
            findView(R.id.refreshAllImage).setOnClickListener(new MenuClickListener(this, 1));

            // Without an owner all three checks are false, so both move rows are dimmed and all
            // refresh rows are removed.
            boolean moveUp = owner != null && owner.moveItem(item, -1, true);
            boolean moveDown = owner != null && owner.moveItem(item, 1, true);
            boolean refresh = owner != null && owner.refreshItems(item, false, true);

            // An unavailable move is only dimmed to 0.7 alpha, and its click listeners stay
            // attached.
            setViewAlpha(R.id.moveDownImage, moveDown ? 1 : (float) 0.7);
            setViewAlpha(R.id.moveDownText, moveDown ? 1 : (float) 0.7);

            setViewAlpha(R.id.moveUpImage, moveUp ? 1 : (float) 0.7);
            setViewAlpha(R.id.moveUpText, moveUp ? 1 : (float) 0.7);

            // Both refresh rows and their delimiters share one flag, so all six views are shown or
            // removed together.
            setViewVisibility(R.id.refreshAllImage, refresh ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.refreshAllText, refresh ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.refreshAllDelimiter, refresh ? View.VISIBLE : View.GONE);

            setViewVisibility(R.id.refreshText, refresh ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.refreshImage, refresh ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.refreshDelimiter, refresh ? View.VISIBLE : View.GONE);

        } catch (Throwable e) {
            // Any Throwable is logged with a toast, and the remaining setup steps are skipped.
            TraceLog.traceErrorWithToast(getContext(), "BsvSearchDialogMenu", "create", e);
        }

    }
}
