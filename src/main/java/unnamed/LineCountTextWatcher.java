/*
 * Watches edits to an EditText that sits in a TextInputLayout. After each edit it updates several
 * layout members and remembers the field's line count. When the count drops, it sets the field's
 * minimum height back to the layout's E0 value.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class LineCountTextWatcher implements TextWatcher {
    public final EditText editText;
    public final TextInputLayout layout;
    /**
     * Set in the constructor, so the first edit is compared against the starting text.
     */
    public int lastLineCount;

    public LineCountTextWatcher(TextInputLayout layout, EditText editText) {
        this.layout = layout;
        this.editText = editText;
        this.lastLineCount = editText.getLineCount();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        TextInputLayout layout = this.layout;
        // Passes the negation of L0.
        layout.w(layout.L0 ^ true, false);
        if (layout.v) {
            layout.p(editable);
        }

        if (layout.D) {
            layout.x(editable);
        }

        int lineCount = this.editText.getLineCount();
        int previousLineCount = this.lastLineCount;
        // Any change in line count is recorded, but only a drop touches the height. For example, 3
        // lines becoming 2 resets the minimum height, while 2 becoming 3 only stores 3.
        if (lineCount != previousLineCount) {
            if (lineCount < previousLineCount) {
                EditText editText = this.editText;
                // The height is set only when it differs, so an unchanged height is not set again.
                if (editText.getMinimumHeight() != layout.E0) {
                    editText.setMinimumHeight(layout.E0);
                }
            }

            this.lastLineCount = lineCount;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
