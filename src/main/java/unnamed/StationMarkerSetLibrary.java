/*
 * Tints a compound button's button drawable or a checked text view's check mark, reads a button's
 * drawable and tint from its XML attributes, and hands back a stored value. The widget sits in
 * widgetKey. isModified marks that lastKey holds a tint list, and isOfflineInstance marks that
 * stations holds a tint mode. The constructor sets these fields, and the tint methods read them
 * back.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * Library internals (AppCompat button and check-mark tints, a provided value) and the kind-3
 * constructor that were merged into StationMarkerSet. No app job reaches them; they are kept here,
 * out of the build, as the other library internals are (README).
 */
final class StationMarkerSetLibrary {
    /**
     * This returns null once isModified is set, even if stations holds a value, and throws only when
     * stations is null.
     */
    public Object getValueOrThrow() {
        if (isModified) return null;
        if (stations != null) {
            return stations;
        }
        // The error is logged before the throw, so it is recorded even when the caller catches the
        // exception.
        ErrorReporter.logError("Unexpected form of a provided value");
        throw new RemoteWrapperException();
    }

    public void applyButtonTint() {
        CompoundButton button = (CompoundButton) this.widgetKey;
        Drawable buttonDrawable = button.getButtonDrawable();
        if (buttonDrawable != null) {
            // With neither a tint list nor a tint mode stored, the drawable is left as it is and
            // is never mutated.
            if (this.isModified || this.isOfflineInstance) {
                // mutate() gives this widget its own drawable state, so tinting does not recolour
                // other widgets that share the same resource drawable.
                Drawable drawable = buttonDrawable.mutate();
                if (this.isModified) {
                    drawable.setTintList((ColorStateList) this.lastKey);
                }

                if (this.isOfflineInstance) {
                    drawable.setTintMode((PorterDuff.Mode) this.stations);
                }

                // Copying the widget's drawable state lets a stateful tint list pick the colour
                // for the current state, such as checked or pressed.
                if (drawable.isStateful()) {
                    drawable.setState(button.getDrawableState());
                }

                // The mutated drawable is set back on the button so the button draws the tinted
                // copy.
                button.setButtonDrawable(drawable);
            }

        }
    }

    public void applyCheckMarkTint() {
        AppCompatCheckedTextView textView = (AppCompatCheckedTextView) this.widgetKey;
        Drawable checkMarkDrawable = textView.getCheckMarkDrawable();
        if (checkMarkDrawable != null) {
            if (this.isModified || this.isOfflineInstance) {
                // The steps are the same as for the button drawable.
                Drawable drawable = checkMarkDrawable.mutate();
                if (this.isModified) {
                    drawable.setTintList((ColorStateList) this.lastKey);
                }

                if (this.isOfflineInstance) {
                    drawable.setTintMode((PorterDuff.Mode) this.stations);
                }

                if (drawable.isStateful()) {
                    drawable.setState(textView.getDrawableState());
                }

                textView.setCheckMarkDrawable(drawable);
            }

        }
    }


    public StationMarkerSet(StationItem item, Object value, boolean isModified, ListenerRef listener, boolean isOfflineInstance) {
        // The fields are reused for this form: widgetKey holds the item, lastKey the listener and
        // stations the value.
        this.kind = 3;
        this.widgetKey = item;
        this.isModified = isModified;
        this.lastKey = listener;
        this.isOfflineInstance = isOfflineInstance;
        this.stations = value;
        this.loaded = true;
    }

    /**
     * Applies the button drawable and tint attributes from the provided {@code attrs} set.
     *
     * @param attrs        the set of attributes from the inflating XML
     * @param defStyleAttr the default style attr defined in the current theme
     */
    public void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        CompoundButton button = (CompoundButton) this.widgetKey;
        Context context = button.getContext();
        // defStyleRes is passed as 0, so values come only from attrs and from the theme's
        // defStyleAttr.
        TypedArrayWrapper wrapper = TypedArrayWrapper.obtainStyledAttributes(defStyleAttr, 0, context, attrs, AttrIds.styleableIds);
        TypedArray typedArray = (TypedArray) wrapper.typedArray;
        ViewStyler.applyStyle(button, button.getContext(), AttrIds.styleableIds, attrs, (TypedArray) wrapper.typedArray, defStyleAttr);

        // The finally block recycles the wrapper even when loading a drawable throws.
        try {
            boolean drawableSet = false;
            // Index 1 is tried first. If its resource is not found, the exception is swallowed and
            // drawableSet stays false, so index 0 is used instead.
            if (typedArray.hasValue(1)) {
                int resourceId = typedArray.getResourceId(1, 0);
                if (resourceId != 0) {
                    try {
                        Drawable drawable = DrawableLoader.loadDrawable(button.getContext(), resourceId);
                        button.setButtonDrawable(drawable);
                        drawableSet = true;
                    } catch (Resources.NotFoundException e) {}
                }
            }

            if (!drawableSet && typedArray.hasValue(0)) {
                int fallbackResourceId = typedArray.getResourceId(0, 0);
                if (fallbackResourceId != 0) {
                    // Here a NotFoundException is not caught. It propagates to the caller after
                    // the finally block recycles the wrapper.
                    Drawable fallbackDrawable = DrawableLoader.loadDrawable(button.getContext(), fallbackResourceId);
                    button.setButtonDrawable(fallbackDrawable);
                }
            }

            if (typedArray.hasValue(2)) {
                ColorStateList tintList = wrapper.getColorStateList(2);
                button.setButtonTintList(tintList);
            }

            if (typedArray.hasValue(3)) {
                // A missing value reads as -1. TintModes maps the number to a mode, with null
                // passed as its fallback.
                int tintModeValue = typedArray.getInt(3, -1);
                PorterDuff.Mode tintMode = TintModes.toPorterDuffMode(tintModeValue, (PorterDuff.Mode) null);
                button.setButtonTintMode(tintMode);
            }
        } finally {
            wrapper.recycle();
        }

    }
}
