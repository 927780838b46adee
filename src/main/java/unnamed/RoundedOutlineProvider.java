/*
 * Gives an ImageFilterView rounded corners, reading its current width and height on each call.
 * Mode 0 derives the radius from the field s, and any other mode uses the field t as the radius.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.utils.widget.ImageFilterView;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
        public final int mode;
        public final ImageFilterView imageView;

        public RoundedOutlineProvider(ImageFilterView imageView, int mode) {
            super();
            this.mode = mode;
            this.imageView = imageView;
        }

        @Override
        public final void getOutline(View view, Outline outline) {
            switch (this.mode) {
                case 0: {
                    // Corner radius as a share of the shorter side.
                    int width = this.imageView.getWidth();
                    int height = this.imageView.getHeight();
                    // Example: a 200 by 100 view with s of 0.5 gets radius 100 * 0.5 / 2 = 25.
                    // With s of 1, the short sides become fully round.
                    float radius = ((Math.min(width, height) * this.imageView.s) / 2.0f);
                    outline.setRoundRect(0, 0, width, height, radius);
                    break;
                }
                default:
                    // Fixed corner radius.
                    outline.setRoundRect(0, 0, this.imageView.getWidth(), this.imageView.getHeight(), this.imageView.t);
                    break;
            }
        }
    }
