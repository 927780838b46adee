/*
 * Serves two roles through five shared Object fields. As a tide-load listener, it re-checks
 * whether a station has data between two dates and reports the result to a callback. Through
 * onResult, it opens a share chooser with address, subject, text and an attachment. Each
 * constructor fills the fields with different types, so only the method matching the constructor
 * used will pass its casts.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class ShareSender implements TideLoadListener {
    public final Context context;
    public final Object address;
    public final Object subject;
    public final Object body;
    public final Object attachment;

    /**
     * Fields are reused: address holds the station, subject the callback, and body and attachment
     * the two dates.
     */
    public ShareSender(TideStation tideStation, TideLoadListener finishCallback, Context context, ZonedDate w0, ZonedDate w1) {
        this.address = tideStation;
        this.subject = finishCallback;
        this.context = context;
        this.body = w0;
        this.attachment = w1;
    }

    @Override
    public void tideLoadingFinished(boolean ok, TideStation tideStation, String error) {
        // The incoming flag, station and error are ignored; the stored station's isLoadedBetween
        // result becomes ok, and the error is reported as null.
        TideStation station = (TideStation) this.address;
        TideLoadListener finishCallback = (TideLoadListener) this.subject;
        ZonedDate from = (ZonedDate) this.body;
        ZonedDate to = (ZonedDate) this.attachment;
        if (finishCallback != null) {
            finishCallback.tideLoadingFinished(station.isLoadedBetween(this.context, from, to), station, null);
        }
    }

    /**
     * result is unused; on failure only the error is shown as a toast. The attachment may be a
     * String, which is parsed to a Uri, or already a Uri, matching the two String-based
     * constructors.
     */
    public void onResult(String result, String error, boolean ok) {
        String address = (String) this.address;
        String subject = (String) this.subject;
        String text = (String) this.body;
        Uri uri = this.attachment instanceof String ? Uri.parse((String) this.attachment) : (Uri) this.attachment;
        if (!ok) {
            TraceLog.traceErrorWithToast(context, "", error, null);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
            // the read-URI grant lets the receiving app open the attached stream.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!TextUtils.isEmpty(address)) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            }
            if (!TextUtils.isEmpty(null)) {
                intent.putExtra(Intent.EXTRA_CC, new String[]{null});
            }
            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            // The stream extra is added even when the Uri is null, and the type is text/plain
            // whatever the attachment is.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("text/plain");
            TraceLog.logTrace("", "sendMailWithTextInAttachment ");
            context.startActivity(Intent.createChooser(intent, "Share with"));
        } catch (Throwable th) {
            // Any failure while starting the chooser is logged and shown as a toast, not thrown.
            TraceLog.traceErrorWithToast(context, "", "sendMailWithTextInAttachment", th);
        }
    }

    /**
     * Sets the fields for onResult with the attachment as a URI string.
     */
    public ShareSender(Context context, String address, String subject, String text, String attachment) {
        this.context = context;
        this.address = address;
        this.subject = subject;
        this.body = text;
        this.attachment = attachment;
    }

    /**
     * Sets the fields for onResult with an already parsed Uri.
     */
    public ShareSender(String address, String subject, String text, Uri uri, Context context) {
        this.address = address;
        this.subject = subject;
        this.body = text;
        this.attachment = uri;
        this.context = context;
    }
}
