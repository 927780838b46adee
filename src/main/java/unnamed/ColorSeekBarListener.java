package unnamed;

import android.graphics.Color;
import android.widget.SeekBar;

/**
 * kind selects the channel a seekbar sets on the dialog's colour: 0 transparency (255 - alpha),
 * 1 red, 2 green, 3 blue.
 */
public final class ColorSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ColorDialog dialog;
    public final int kind;

    public ColorSeekBarListener(ColorDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        int color = dialog.getSelectedColor();
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        switch (kind) {
            case 0:
                a = 255 - progress;
                break;
            case 1:
                r = progress;
                break;
            case 2:
                g = progress;
                break;
            default:
                b = progress;
                break;
        }
        ColorDialog.setColor(dialog, Color.argb(a, r, g, b));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
