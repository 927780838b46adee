package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The palette of a ColorDialog: one swatch per colour of ColorDialog.cachedColors; a click makes it
 * the dialog's colour. The selected swatch gets the full text colour behind it.
 */
public final class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.SwatchHolder> {
    public final ColorDialog dialog;

    public ColorPaletteAdapter(ColorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return ColorDialog.cachedColors == null ? 0 : ColorDialog.cachedColors.size();
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
        int border = size / 10;
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(border, border, border, border);
        view.setBackground(new ColorDrawable(Color.WHITE));
        return new SwatchHolder(view);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        final int color = (Integer) ColorDialog.cachedColors.get(position);
        ImageView view = (ImageView) holder.itemView;
        view.setImageDrawable(new ColorDrawable(color));
        dialog.tintPreview(view, color == dialog.getSelectedColor());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialog.setColor(dialog, color);
                dialog.syncSeekBars();
                notifyDataSetChanged();
            }
        });
    }

    public static final class SwatchHolder extends RecyclerView.ViewHolder {
        public SwatchHolder(View itemView) {
            super(itemView);
        }
    }
}
