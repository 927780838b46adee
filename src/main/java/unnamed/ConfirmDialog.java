package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.Galrarel.etide.R;

public class ConfirmDialog extends BaseTideDialog {
    public static String lastMessage;
    public boolean allowNo = true;
    public final String message;
    public ConfirmListener m_Listener;

    public ConfirmDialog(String str, ConfirmListener confirmListener) {
        super(R.layout.bsv_dialog_confirm);
        this.message = str;
        lastMessage = str;
        this.m_Listener = confirmListener;
        this.dialogWidth = -1;
        this.dialogHeight = -2;
    }

    @Override
    public final void initDialog() {
        String strT0 = this.message;
        super.initDialog();
        try {
            prepareViews();
            if (!TextUtils.isEmpty(strT0)) {
                setText(R.id.message, strT0);
            }
            setViewVisibility(R.id.iconError, 8);
            setViewVisibility(R.id.iconQuestion, 0);
            if (!TextUtils.isEmpty(null)) {
                throw null;
            }
            if (!TextUtils.isEmpty(null)) {
                throw null;
            }
            setViewVisibility(R.id.yes, 0);
            setViewVisibility(R.id.no, this.allowNo ? 0 : 8);
            setViewVisibility(R.id.yesBottom, 8);
            setViewVisibility(R.id.noBottom, 8);
            findView(R.id.yes).setOnClickListener(new ConfirmClickListener(this, 0));
            findView(R.id.no).setOnClickListener(new ConfirmClickListener(this, 1));
            findView(R.id.yesBottom).setOnClickListener(new ConfirmClickListener(this, 2));
            findView(R.id.noBottom).setOnClickListener(new ConfirmClickListener(this, 3));
            TraceLog.logTrace("BsvDialogConfirm", "created Message=".concat(TraceLog.truncate(15000, strT0)));
        } catch (Throwable th) {
            TraceLog.traceErrorWithToast(getContext(), "BsvDialogConfirm", "create", th);
        }
    }

    public final void setConfirmed(boolean z10) {
        TraceLog.logTrace("BsvDialogConfirm", "setConfirmed isYes=" + z10 + " Message=" + TraceLog.truncate(15000, this.message));
        ConfirmListener confirmListener = this.m_Listener;
        if (confirmListener != null) {
            BsvActivity bsvActivity = confirmListener.activity;
            if (z10) {
                PreferenceStore preferenceStoreG = PreferenceStore.getInstance(bsvActivity);
                int i10 = bsvActivity.widgetId;
                SharedPreferences sharedPreferences = preferenceStoreG.sharedPrefs;
                if (sharedPreferences != null) {
                    SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                    if (editorEdit != null) {
                        try {
                            for (int i11 = 0; i11 <= 63; i11++) {
                                editorEdit.remove(PreferenceStore.colorKey(i10, i11, false, true));
                                editorEdit.remove(PreferenceStore.colorKey(i10, i11, false, false));
                                if (i10 != 0) {
                                    editorEdit.remove(PreferenceStore.colorKey(i10, i11, true, true));
                                    editorEdit.remove(PreferenceStore.colorKey(i10, i11, true, false));
                                }
                            }
                            editorEdit.apply();
                        } catch (Throwable th) {
                            TraceLog.traceError(preferenceStoreG.getTag(), "removeColors", th);
                        }
                    }
                }
                bsvActivity.onInitialize();
            }
        }
        dismissDialog(false, false);
    }

    public ConfirmDialog() {
        super(R.layout.bsv_dialog_confirm);
        this.message = lastMessage;
        this.dialogWidth = -1;
        this.dialogHeight = -2;
    }
}
