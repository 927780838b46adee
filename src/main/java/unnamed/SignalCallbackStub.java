/*
 * Binder stub that receives signal-generation results over IPC and hands them to a query-info
 * generation callback. dispatchTransaction reads each transaction's strings and optional Bundle,
 * checks the parcel was fully consumed, then calls onSignalsFailure or onSignalsSuccess. Success
 * wraps the data in a QueryInfo before passing it on.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzex;
import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

public final class SignalCallbackStub extends ClearcutStubBase implements SignalCallbackListener {
    public final QueryInfoGenerationCallback callback;

    /**
     * The requester argument is not kept.
     */
    public SignalCallbackStub(QueryInfoRequester requester, QueryInfoGenerationCallback queryInfoGenerationCallback) {
        super("com.google.android.gms.ads.internal.signals.ISignalCallback");
        this.callback = queryInfoGenerationCallback;
    }

    @Override
    public final void onSignalsFailure(String str) {
        this.callback.onFailure(str);
    }

    @Override
    public final void onSignalsSuccess(String str, Bundle bundle, String str2) {
        QueryInfo queryInfo = new QueryInfo(new zzex(str, bundle, str2));
        this.callback.onSuccess(queryInfo);
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Code 1 reads and discards two strings without notifying the callback.
        if (i == 1) {
            parcel.readString();
            parcel.readString();
            ParcelUtil2.ensureFullyRead(parcel);
        } else if (i == 2) {
            String message = parcel.readString();
            ParcelUtil2.ensureFullyRead(parcel);
            onSignalsFailure(message);
        } else if (i != 3) {
            // Unknown codes return false and write no reply.
            return false;
        } else {
            String query = parcel.readString();
            String requestId = parcel.readString();
            // On the wire the order is query, request id, then bundle, while onSignalsSuccess
            // takes the bundle second.
            Bundle bundle = (Bundle) ParcelUtil2.readParcelable(parcel, Bundle.CREATOR);
            ParcelUtil2.ensureFullyRead(parcel);
            onSignalsSuccess(query, bundle, requestId);
        }
        // Every handled code writes a no-exception reply and returns true.
        parcel2.writeNoException();
        return true;
    }
}
