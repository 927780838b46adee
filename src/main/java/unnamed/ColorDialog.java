/*
 * Dialog for editing one stored colour, chosen by mainIndex and subIndex, through a palette grid
 * and red, green, blue and optional alpha seek bars. initDialog builds the shared palette once,
 * binds it to the RecyclerView and wires the bars. setColor writes to the PreferenceStore, then
 * refreshes the preview and description and notifies the listener's activity. The colour is not
 * kept in the dialog; every read asks the store again.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;

import java.util.ArrayList;

public class ColorDialog extends BaseTideDialog {
    /**
     * The base colours of the palette's rows: white (the grey row, from black to white), then the
     * hues.
     */
    public static final int[] BASE_COLORS = {Color.WHITE, Color.RED, 0xFFFF8000, Color.YELLOW, 0xFF80FF00, Color.GREEN,
            Color.CYAN, 0xFF0080FF, Color.BLUE, 0xFF8000FF, Color.MAGENTA};
    /**
     * Brightness changes in percent, one palette column each. Negative values darken, positive
     * values lighten, and channels are clamped to 0..255.
     */
    public static final int[] SHADE_PERCENTS = new int[]{-80, -50, 0, 20, 40, 90};
    /**
     * Palette shared by all dialogs in the process; it stays null until buildColorPalette
     * succeeds.
     */
    public static ArrayList cachedColors = null;
    /**
     * Initial indices copied into each dialog made with the no-argument constructor.
     */
    public static int DEFAULT_MAIN_INDEX = 0;
    public static int DEFAULT_SUB_INDEX = 0;
    public int mainIndex;
    public int subIndex;
    /**
     * Colour used to tint the preview in tintPreview; initDialog sets it.
     */
    public int textColor = 0;
    public View previewView = null;
    public ColorChangeListener colorListener = null;
    public SeekBar redSeekBar = null;
    public SeekBar blueSeekBar = null;
    public SeekBar greenSeekBar = null;

    public ColorDialog() {
        super(R.layout.bsv_dialog_color);
        subIndex = DEFAULT_SUB_INDEX;
        mainIndex = DEFAULT_MAIN_INDEX;
        this.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        this.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public ColorDialog(int layoutId) {
        super(layoutId);
    }

    /**
     * Writes only when the colour differs from the stored one, so repeated equal values cause no
     * writes or refreshes. The value is stored under the key with the false flag, and also under
     * the key with the true flag when sub is not 0, both for the current night-mode state.
     * Exceptions are logged, not thrown.
     */
    public static void setColor(ColorDialog dialog, int color) {
        int sub = dialog.subIndex;
        int main = dialog.mainIndex;
        try {
            if (color != PreferenceStore.getInstance(dialog.getContext()).getColor(dialog.getContext(), main, sub)) {
                PreferenceStore store = PreferenceStore.getInstance(dialog.getContext());
                Context c = dialog.getContext();
                boolean b = ColorUtils.isNightMode(c);
                store.putInt(color, PreferenceStore.colorKey(sub, main, false, b));
                if (sub != 0) {
                    store.putInt(color, PreferenceStore.colorKey(sub, main, true, b));
                }
                dialog.refreshColor();
                ColorChangeListener colorListener = dialog.colorListener;
                if (colorListener != null) {
                    ((BsvActivity) colorListener.activity).updateColorView(colorListener.mainIndex, colorListener.subIndex);
                }
            }
        } catch (Exception e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvDialogColor", dialog), "setColor", e);
        }
    }

    /**
     * Formats one colour channel as two lowercase hex digits: 0 gives "00", 10 gives "0a" and 200
     * gives "c8".
     */
    public static String toHexPair(int value) {
        if (value == 0) {
            return "00";
        }
        if (value < 16) {
            return "0" + Integer.toHexString(value);
        } else {
            return Integer.toHexString(value);
        }
    }

    @Override
    public final String getLogTag() {
        return TraceLog.formatWithHash("BsvDialogColor", this);
    }

    @Override
    public final void initDialog() {
        super.initDialog();
        try {
            buildColorPalette();
            requireContext();
            Context context = TideApplication.getAppContext(null);
            // Without an application context, the text colour falls back to -65536, which is
            // opaque red.
            if (context == null) {
                textColor = -65536;
            } else {
                textColor = context.getColor(R.color.coreTextWhite);
            }
            blueSeekBar = (SeekBar) findView(R.id.seekBarBlue);
            greenSeekBar = (SeekBar) findView(R.id.seekBarGreen);
            redSeekBar = (SeekBar) findView(R.id.seekBarRed);
            RecyclerView recyclerView = (RecyclerView) findView(R.id.bsvRecyclerView);
            recyclerView.setAdapter(new ColorPaletteAdapter(this));
            refreshColor();
            syncSeekBars();

            // The alpha bar is optional in the layout. Its progress is transparency, 255 minus
            // alpha, so an opaque colour shows 0.
            if (findView(R.id.seekBarAlpha) != null) {
                SeekBar alphaSeekBar = (SeekBar) findView(R.id.seekBarAlpha);
                alphaSeekBar.setProgress(255 - Color.alpha(getSelectedColor()));
                alphaSeekBar.setOnSeekBarChangeListener(new ColorSeekBarListener(this, 0));
            }

            // Each bar gets its own listener mode: 0 for the alpha bar, 1 for red, 2 for green and
            // 3 for blue.
            redSeekBar.setOnSeekBarChangeListener(new ColorSeekBarListener(this, 1));
            greenSeekBar.setOnSeekBarChangeListener(new ColorSeekBarListener(this, 2));
            blueSeekBar.setOnSeekBarChangeListener(new ColorSeekBarListener(this, 3));
        } catch (Throwable th) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvDialogColor", this), "BsvDialogColor", th);
        }
    }

    public final int getSelectedColor() {
        PreferenceStore store = PreferenceStore.getInstance(getContext());
        int main = mainIndex;
        int sub = subIndex;
        return store.getColor(getContext(), main, sub);
    }

    /**
     * Builds 11 rows of 6 shades, 66 colours in row order, and scales each channel by (1 +
     * percent/100). For example, orange (255,128,0) at 40 gives green 179.2, truncated to 179,
     * while red would reach 357 and is clamped to 255. Channels at 0 stay 0, so hue rows never
     * reach white.
     */
    public final void buildColorPalette() {
        if (cachedColors != null) {
            return;
        }

        try {
            ArrayList<Integer> colors = new ArrayList<>();

            for (int i = 0; i < 11; i++) {
                for (int j = 0; j < 6; j++) {
                    int baseColor = BASE_COLORS[i];
                    int percent = SHADE_PERCENTS[j];

                    // The white row scales mid grey instead: 160 per channel gives 32 at -80 and
                    // 304, clamped to 255, at 90.
                    if (baseColor == 0xFFFFFF || baseColor == Color.WHITE) {
                        baseColor = 0xFFA0A0A0;
                    }

                    int alpha = 255;
                    float r = (float) Color.red(baseColor);
                    float g = (float) Color.green(baseColor);
                    float b = (float) Color.blue(baseColor);

                    float factor = (float)percent * 1.0f / 100f;

                    r += r * factor;
                    g += g *  factor;
                    b += b * factor;

                    if (r < 0.0f) r = 0.0f;
                    if (g < 0.0f) g = 0.0f;
                    if (b < 0.0f) b = 0.0f;
                    if (r > 255.0f) r = 255.0f;
                    if (g > 255.0f) g = 255.0f;
                    if (b > 255.0f) b = 255.0f;

                    int newColor = Color.argb(alpha, (int)r, (int)g, (int)b);

                    if (i == 0 && j == 0) // first is black
                    {
                        newColor = Color.BLACK;
                    } else if (i == 0 && j == 5) // last is white
                    {
                        newColor = Color.WHITE;
                    }

                    colors.add(newColor);
                }
            }

            // Assigned only after the whole list is built, so an exception leaves the cache null
            // and the next call starts over.
            cachedColors = colors;
        } catch (Throwable th) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvDialogColor", this), "initArrayListColors", th);
        }
    }

    /**
     * The prefix string comes from mainIndex: 1 Background, 3 text, 61 GraphView, 62 Cursor and 63
     * Header; other indices get no prefix. For the colour 0xFF102030, the prefix is followed by
     * "16,32,48 (#ff102030)", and the transparency line shows 0.
     */
    public final void refreshColor() {
        try {
            int color = getSelectedColor();
            setViewColor(R.id.IDPreView, color);

            int main = mainIndex;
            int nameId = 0;
            if (main != 3) {
                if (main == 1) {
                    nameId = R.string.Background;
                } else if (main == 61) {
                    nameId = R.string.GraphView;
                } else if (main == 62) {
                    nameId = R.string.Cursor;
                } else if (main == 63) {
                    nameId = R.string.Header;
                }
            } else {
                nameId = R.string.text;
            }

            String prefix = nameId == 0 ? null : getString(nameId);

            String desc = (prefix != null ? prefix + ": " : "") + "";
            desc += Color.red(color) + ",";
            desc += Color.green(color) + ",";
            desc += Color.blue(color) + " (#";
            desc += toHexPair(Color.alpha(color));
            desc += toHexPair(Color.red(color));
            desc += toHexPair(Color.green(color));
            desc += toHexPair(Color.blue(color)) + ")";

            setText(R.id.IDDescription, desc);

            String alphaDesc = getString(R.string.transparency) + ": " + (255 - Color.alpha(color));
            setText(R.id.IDDescription_a, alphaDesc);
        } catch (Exception e) {
            TraceLog.traceError(TraceLog.formatWithHash("BsvDialogColor", this), "refreshColor", e);
        }
    }

    /**
     * Needs the bars that initDialog found. Each call reads the store three times, once per
     * channel.
     */
    public final void syncSeekBars() {
        blueSeekBar.setProgress(Color.blue(getSelectedColor()));
        redSeekBar.setProgress(Color.red(getSelectedColor()));
        greenSeekBar.setProgress(Color.green(getSelectedColor()));
    }

    /**
     * Only an ImageView is tinted. It gets textColor at alpha 255 when alphaCheck is true,
     * otherwise at alpha 40. The parameter is used, not the previewView field.
     */
    public final void tintPreview(View previewView, boolean alphaCheck) {
        if (previewView != null && previewView instanceof ImageView) {
            int alpha = alphaCheck ? 255 : 40;
            ColorStateList tint = ColorUtils.toColorStateList(ColorUtils.withAlpha(textColor, alpha));
            ((ImageView)previewView).setBackgroundTintList(tint);
        }
    }
}
