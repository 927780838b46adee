/*
 * A yes/no confirmation dialog built from the bsv_dialog_confirm layout. When the user confirms,
 * it clears the saved colors for the activity's widget and reinitialises the activity. initDialog
 * fills in the message, shows the question icon and the top yes/no buttons, hides the bottom pair,
 * and wires all four buttons to ConfirmClickListener. setConfirmed is the exit path and always
 * ends by dismissing the dialog.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.Galrarel.etide.R;

public class ConfirmDialog extends BaseTideDialog {
    /**
     * Static copy of the most recent message, shared by all instances, so the no-argument
     * constructor can restore it.
     */
    public static String lastMessage;
    /**
     * When false, the No button is set to GONE in initDialog, so it must be set before the dialog
     * is initialised.
     */
    public boolean allowNo = true;
    public final String message;
    public ConfirmListener m_Listener;

    public ConfirmDialog(String message, ConfirmListener confirmListener) {
        super(R.layout.bsv_dialog_confirm);
        this.message = message;
        lastMessage = message;
        this.m_Listener = confirmListener;
        this.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        this.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final void initDialog() {
        super.initDialog();
        // Any failure while building the views is logged and shown as a toast rather than thrown,
        // which can leave the dialog only partly set up.
        try {
            prepareViews();
            if (!TextUtils.isEmpty(message)) {
                setText(R.id.message, message);
            }
            setViewVisibility(R.id.iconError, View.GONE);
            setViewVisibility(R.id.iconQuestion, View.VISIBLE);
            if (!TextUtils.isEmpty(null)) {
                throw null;
            }
            if (!TextUtils.isEmpty(null)) {
                throw null;
            }
            setViewVisibility(R.id.yes, View.VISIBLE);
            setViewVisibility(R.id.no, this.allowNo ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.yesBottom, View.GONE);
            setViewVisibility(R.id.noBottom, View.GONE);
            // Each button gets a distinct index, 0 to 3, in the order yes, no, yesBottom,
            // noBottom; the bottom pair is hidden but still wired.
            findView(R.id.yes).setOnClickListener(new ConfirmClickListener(this, 0));
            findView(R.id.no).setOnClickListener(new ConfirmClickListener(this, 1));
            findView(R.id.yesBottom).setOnClickListener(new ConfirmClickListener(this, 2));
            findView(R.id.noBottom).setOnClickListener(new ConfirmClickListener(this, 3));
            TraceLog.logTrace("BsvDialogConfirm", "created Message=".concat(TraceLog.truncate(15000, message)));
        } catch (Throwable th) {
            TraceLog.traceErrorWithToast(getContext(), "BsvDialogConfirm", "create", th);
        }
    }

    /**
     * On yes with a listener, removes every stored color for the activity's widget: for color
     * indices 0 to 63 it removes two keys, plus two more when widgetId is nonzero, so 128 or 256
     * removals that are committed with one apply(). It then reinitialises the activity. On no, or
     * with no listener, it only dismisses.
     */
    public final void setConfirmed(boolean isYes) {
        TraceLog.logTrace("BsvDialogConfirm", "setConfirmed isYes=" + isYes + " Message=" + TraceLog.truncate(15000, this.message));
        ConfirmListener confirmListener = this.m_Listener;
        if (confirmListener != null) {
            BsvActivity bsvActivity = confirmListener.activity;
            if (isYes) {
                PreferenceStore preferences = PreferenceStore.getInstance(bsvActivity);
                int widgetId = bsvActivity.widgetId;
                SharedPreferences sharedPreferences = preferences.sharedPrefs;
                // A missing SharedPreferences or a null editor skips the removal but not
                // onInitialize.
                if (sharedPreferences != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (editor != null) {
                        try {
                            for (int colorIndex = 0; colorIndex <= 63; colorIndex++) {
                                editor.remove(PreferenceStore.colorKey(widgetId, colorIndex, false, true));
                                editor.remove(PreferenceStore.colorKey(widgetId, colorIndex, false, false));
                                // Keys flagged true are removed only for a nonzero widget id; for
                                // id 0 only the two false-flagged variants are removed.
                                if (widgetId != 0) {
                                    editor.remove(PreferenceStore.colorKey(widgetId, colorIndex, true, true));
                                    editor.remove(PreferenceStore.colorKey(widgetId, colorIndex, true, false));
                                }
                            }
                            // apply() commits in memory at once and writes to disk in the
                            // background.
                            editor.apply();
                        } catch (Throwable th) {
                            // A failure during removal is logged under the store's tag;
                            // onInitialize still runs afterwards.
                            TraceLog.traceError(preferences.getTag(), "removeColors", th);
                        }
                    }
                }
                bsvActivity.onInitialize();
            }
        }
        dismissDialog(false, false);
    }

    /**
     * Restores the message from lastMessage and leaves m_Listener null, so setConfirmed on such an
     * instance only dismisses.
     */
    public ConfirmDialog() {
        super(R.layout.bsv_dialog_confirm);
        this.message = lastMessage;
        this.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        this.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
