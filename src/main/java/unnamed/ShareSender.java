package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class ShareSender implements HolderChaged {
    public final Context context;
    public final Object address;
    public final Object subject;
    public final Object body;
    public final Object attachment;

    public ShareSender(TideStation tideStation, HolderChaged finishCallback, Context context, ActionWrapper w0, ActionWrapper w1) {
        this.address = tideStation;
        this.subject = finishCallback;
        this.context = context;
        this.body = w0;
        this.attachment = w1;
    }

    @Override
    public void tideLoadingFinished(boolean z10, TideStation tideStation, String str) {
        TideStation tideStation2 = (TideStation) this.address;
        HolderChaged finishCallback = (HolderChaged) this.subject;
        ActionWrapper actionWrapper = (ActionWrapper) this.body;
        ActionWrapper actionWrapper2 = (ActionWrapper) this.attachment;
        if (finishCallback != null) {
            finishCallback.tideLoadingFinished(tideStation2.isLoadedBetween(this.context, actionWrapper, actionWrapper2), tideStation2, null);
        }
    }

    public void onResult(String str, String str2, boolean z10) {
        String str3;
        String str4 = (String) this.address;
        String str5 = (String) this.subject;
        String str6 = (String) this.body;
        Uri uri = this.attachment instanceof String ? Uri.parse((String) this.attachment) : (Uri) this.attachment;
        Context context = this.context;
        if (!z10) {
            TraceLog.traceErrorWithToast(context, "", str2, null);
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setFlags(268435456);
            intent.addFlags(1);
            if (!TextUtils.isEmpty(str4)) {
                intent.putExtra("android.intent.extra.EMAIL", new String[]{str4});
            }
            if (!TextUtils.isEmpty(null)) {
                intent.putExtra("android.intent.extra.CC", new String[]{null});
            }
            if (!TextUtils.isEmpty(str5)) {
                intent.putExtra("android.intent.extra.SUBJECT", str5);
            }
            if (!TextUtils.isEmpty(str6)) {
                intent.putExtra("android.intent.extra.TEXT", str6);
            }
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType("text/plain");
            str3 = "";
            TraceLog.logTrace(str3, "sendMailWithTextInAttachment ");
            context.startActivity(Intent.createChooser(intent, "Share with"));
        } catch (Throwable th) {
            str3 = "";
            TraceLog.traceErrorWithToast(context, str3, "sendMailWithTextInAttachment", th);
        }
    }

    public ShareSender(Context context, String str, String str2, String str3, String str4) {
        this.context = context;
        this.address = str;
        this.subject = str2;
        this.body = str3;
        this.attachment = str4;
    }

    public ShareSender(String str, String str2, String str3, Uri uri, Context context) {
        this.address = str;
        this.subject = str2;
        this.body = str3;
        this.attachment = uri;
        this.context = context;
    }
}
