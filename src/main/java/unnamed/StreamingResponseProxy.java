/*
 * Client-side binder proxy for a streaming response listener. Each method writes its arguments
 * into a request parcel from the base class and sends it under its own transaction code: 1 for a
 * stream descriptor, 2 for response data, 3 for a descriptor with a callback.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.util.zzba;

public final class StreamingResponseProxy extends BinderBase implements StreamingResponseListener {
    public StreamingResponseProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.request.INonagonStreamingResponseListener");
    }

    @Override
    public final void onResponseData(zzba data) throws RemoteException {
        Parcel parcel = obtainRequest();
        ParcelUtil2.write(parcel, data);
        sendRequest(2, parcel);
    }

    @Override
    public final void onStreamDescriptor(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
        Parcel parcel = obtainRequest();
        ParcelUtil2.write(parcel, parcelFileDescriptor);
        sendRequest(1, parcel);
    }

    @Override
    public final void onStreamReady(ParcelFileDescriptor parcelFileDescriptor, ResponseCallback callback) throws RemoteException {
        Parcel parcel = obtainRequest();
        ParcelUtil2.write(parcel, parcelFileDescriptor);
        // The descriptor is written before the callback, and the receiving side must read them in
        // that same order.
        ParcelUtil2.write(parcel, callback);
        sendRequest(3, parcel);
    }
}
