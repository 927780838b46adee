package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's dialogs: a DialogFragment showing the layout given to the constructor.
 * initDialog runs once the views exist, refresh on every resume; dialogWidth and dialogHeight
 * (MATCH_PARENT -1 or WRAP_CONTENT -2) size the window.
 */
public abstract class BaseTideDialog extends DialogFragment {
    public final int layoutId;
    public int dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Set once the dialog was dismissed.
     */
    public boolean dismissed = false;
    /**
     * True between onStop and the next onStart, so a dismiss caused by the activity going away
     * can be told from one by the user.
     */
    public boolean stopped = false;
    /**
     * Refreshes the dialog every second while it is resumed.
     */
    public final InactivityTimer viewTimer = new InactivityTimer();

    public BaseTideDialog(int layoutId) {
        this.layoutId = layoutId;
        setStyle(STYLE_NO_TITLE, 0);
    }

    public String getLogTag() {
        return TraceLog.formatWithHash("BsvDialog", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialog();
    }

    /**
     * Sets the views up; the layout is inflated when it runs.
     */
    public void initDialog() {
    }

    /**
     * Brings the views up to date; runs on every resume and then every second.
     */
    public void refresh() {
    }

    /**
     * Applies dialogWidth and dialogHeight to the dialog's window.
     */
    public void prepareViews() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(dialogWidth, dialogHeight);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        prepareViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        viewTimer.startViewTimer(getView(), 1000, this::refresh);
    }

    @Override
    public void onPause() {
        viewTimer.stopTimer();
        super.onPause();
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = true;
        TraceLog.logTrace(getLogTag(), "onDismiss");
        super.onDismiss(dialog);
    }

    /**
     * allowStateLoss also dismisses after the activity saved its state. fromOnDismiss: the window
     * is already closing; dismissing the fragment is the same then.
     */
    public final void dismissDialog(boolean allowStateLoss, boolean fromOnDismiss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    public final View findView(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    /**
     * Null text is shown as empty.
     */
    public final void setText(int id, String text) {
        View view = findView(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text == null ? "" : text);
        }
    }

    /**
     * Shows the text, or hides the view (GONE) when the text is empty.
     */
    public final void showText(int id, String text) {
        setText(id, text);
        setVisible(id, !TextUtils.isEmpty(text));
    }

    public final void setViewVisibility(int id, int visibility) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * false means GONE.
     */
    public final void setVisible(int id, boolean visible) {
        setViewVisibility(id, visible ? View.VISIBLE : View.GONE);
    }

    public final void setViewAlpha(int id, float alpha) {
        View view = findView(id);
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Tints an image or a progress bar, as BsvActivity.setBackgroundTint.
     */
    public final void setViewColor(int id, int color) {
        BsvActivity.setBackgroundTint(color, findView(id));
    }

    /**
     * Gives a clickable view the activity's touch highlight.
     */
    public final void styleView(int id) {
        BsvActivity activity = getBsvActivity();
        View view = findView(id);
        if (activity != null && view != null) {
            view.setOnTouchListener(activity.mOnTouchListener);
        }
    }

    public final BsvActivity getBsvActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BsvActivity ? (BsvActivity) activity : null;
    }

    public final boolean isPurchased() {
        return PreferenceStore.getInstance(getContext()).isDebugPurchased(true, true, true);
    }
}
