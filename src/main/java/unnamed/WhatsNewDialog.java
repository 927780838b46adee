/*
 * Full-width "what's new" dialog, together with the static create logic that decides whether to
 * show it. create compares the stored LastVersion with the app's version name; if the version is
 * unchanged, it falls back to the activity's consent state and a LaterTime preference. When it
 * shows the dialog, it clears LaterTime and stores the current version. initDialog fills in the
 * texts and wires four buttons, and refresh switches between the remove-ads and review buttons
 * according to purchase state.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;

public class WhatsNewDialog extends BaseTideDialog {
    public static boolean created;

    public WhatsNewDialog() {
        super(R.layout.bsv_dialog_what_news);
        dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static WhatsNewDialog create(final BsvActivity activity) {
        // The flag is set before any check, so while it stays true every later call returns null,
        // even when the earlier call failed or did not show the dialog.
        if (created) {
            TraceLog.logTrace("BsvDialogWhatNews", "create false "
                    + " mCreated=" + created);
            return null;
        }
        final String lastVersion;
        final String currentVersion;
        boolean changed;
        try {
            created = true;
            lastVersion = PreferenceStore.getInstance(activity).getString("LastVersion", null);
            currentVersion = BsvBase.getVersionName(activity);
            // An empty or missing LastVersion counts as a change. When both strings are longer
            // than four characters, only their first four characters are compared: "2.31.5"
            // against "2.32.0" differs, while "2.31.1" against "2.31.9" does not. Other cases,
            // such as a short stored version, count as unchanged.
            changed = TextUtils.isEmpty((CharSequence) lastVersion);
            if (!TextUtils.isEmpty((CharSequence) lastVersion) && !TextUtils.isEmpty((CharSequence) currentVersion) && lastVersion.length() > 4 && currentVersion.length() > 4) {
                boolean versionChanged = lastVersion.substring(0, 4).compareTo(currentVersion.substring(0, 4)) != 0;
                changed = versionChanged;
                if (versionChanged) {
                    TideApplication.instance.getClass();
                    changed = versionChanged;
                }
            }
        } catch (Throwable t) {
            TraceLog.traceErrorWithToast(activity, "BsvDialogWhatNews", "create", t);
            return null;
        }
        long delay;
        try {
            if (!changed) {
                // With no version change, the dialog is skipped outright when the activity reports
                // consent.
                if (activity.hasConsent()) {
                    TraceLog.logTrace("BsvDialogWhatNews", "create false: already purchased");
                    return null;
                }
                final long laterTime = PreferenceStore.getInstance(activity).getLong("LaterTime", 0L);
                delay = System.currentTimeMillis() - laterTime;
                // A zero LaterTime, or one still in the future, blocks the dialog. For example, a
                // LaterTime one hour ahead gives a delay of -3600000 and is logged as delayToLater
                // 3600000. Only a LaterTime in the past lets the dialog through.
                if (laterTime == 0L || delay <= 0L) {
                    final String value = (lastVersion == null) ? "null" : lastVersion;
                    final String s = (currentVersion == null) ? "null" : currentVersion;
                    long delayToLater;
                    if (laterTime == 0L) {
                        delayToLater = 0L;
                    } else {
                        delayToLater = -delay;
                    }
                    TraceLog.logTrace("BsvDialogWhatNews", "create false  Last=" + value + " Current=" + s + " delayToLater =" + delayToLater);
                    return null;
                }
                final String value2 = (lastVersion == null) ? "null" : lastVersion;
                final String s2 = (currentVersion == null) ? "null" : currentVersion;
                long delayAfterLater;
                if (laterTime == 0L) {
                    delayAfterLater = 0L;
                } else {
                    delayAfterLater = delay;
                }
                TraceLog.logTrace("BsvDialogWhatNews", "create true. Later time is ready.  Last=" + value2 + " Current=" + s2 + " delayAfterLater =" + delayAfterLater);
            }
            // Clearing LaterTime and saving the current version both happen before the dialog is
            // shown, so a later check compares against this version.
            PreferenceStore.getInstance(activity).putLong("LaterTime", 0L);
            final String value3 = (lastVersion == null) ? "null" : lastVersion;
            final String s3 = (currentVersion == null) ? "null" : currentVersion;
            TraceLog.logTrace("BsvDialogWhatNews", "create OK " + " Last=" + value3 + " Current=" + s3 + " always=false");
            PreferenceStore.getInstance(activity).putString("LastVersion", currentVersion);
            // Built with the layout constructor, then given the same size that the no-argument
            // constructor sets.
            final WhatsNewDialog whatsNewDialog = new WhatsNewDialog(R.layout.bsv_dialog_what_news);
            whatsNewDialog.dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            whatsNewDialog.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            whatsNewDialog.show(activity.getSupportFragmentManager(), "BsvDialogWhatNews");
            return whatsNewDialog;
        } catch (Throwable t2) {
            TraceLog.traceErrorWithToast(activity, "BsvDialogWhatNews", "create", t2);
            return null;
        }
    }

    public WhatsNewDialog(final int n2) {
        super(n2);
    }

    @Override
    public final String getLogTag() {
        return TraceLog.formatWithHash("BsvDialogWhatNews", this);
    }

    @Override
    public final void initDialog() {
        super.initDialog();
        try {
            // Every "99" in the WhatNews string is replaced by the running version name.
            this.setText(R.id.WhatNews, this.getString(R.string.WhatNews).replace("99", BsvBase.getVersionName(this.getContext())));
            final String string = TideApplication.instance.getString(R.string.core_edge_to_edge_support);
            String news = "";
            // The edge-to-edge text, when non-empty, becomes the first line of the content, ahead
            // of the fixed-error and support texts.
            if (!TextUtils.isEmpty(string)) {
                news = string;
                if (!string.startsWith("")) {
                    news = "".concat(string);
                }
                news = news.concat("\n");
            }
            this.setText(R.id.WhatNewsContent, news + "" + this.getString(R.string.WhatNewsErrorFixed) + ". " + "\n\n" + this.getString(R.string.SupportUS) + ". ");
            this.findView(R.id.Later).setOnClickListener(new DialogClickListener(this, 0));
            this.findView(R.id.removeAdsButton).setOnClickListener(new DialogClickListener(this, 1));
            // In TV mode, focus goes to the remove-ads button when nothing has been purchased, and
            // to the review button otherwise.
            if (!this.isPurchased() && PreferenceStore.getInstance(null).isTvEnabled()) {
                this.findView(R.id.removeAdsButton).requestFocus();
            }
            else if (PreferenceStore.getInstance(null).isTvEnabled()) {
                this.findView(R.id.SendReview).requestFocus();
            }
            this.findView(R.id.SendReview).setOnClickListener(new DialogClickListener(this, 2));
            this.findView(R.id.sendReport).setOnClickListener(new DialogClickListener(this, 3));
        }
        catch (Throwable t) {
            TraceLog.traceErrorWithToast(this.getContext(), "BsvDialogWhatNews", "onCreateDialog", t);
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        // Exactly one of the two buttons is visible: remove-ads before purchase, review after.
        this.setViewVisibility(R.id.removeAdsButton, this.isPurchased() ? View.GONE : View.VISIBLE);
        this.setViewVisibility(R.id.SendReview, this.isPurchased() ? View.VISIBLE : View.GONE);
    }
}
