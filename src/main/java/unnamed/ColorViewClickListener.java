package unnamed;

import android.view.View;

/**
 * A click on a colour swatch (kind 0) or on its row (kind 1) of the settings screen opens the
 * colour dialog for colour index of the swatch mainId.
 */
public final class ColorViewClickListener implements View.OnClickListener {
    public final BsvActivity activity;
    public final int mainId;
    public final int index;
    public final int kind;

    public ColorViewClickListener(BsvActivity activity, int mainId, int index, int kind) {
        this.activity = activity;
        this.mainId = mainId;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        activity.showColorDialog(mainId, index);
    }
}
