/*
 * Binder callback interface that reports an ad click, an error message or an event object; each
 * call may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

public interface AdCallbackInterface extends IInterface {
    public void onAdClicked() throws RemoteException;

    public void onAdError(String str) throws RemoteException;

    public void onAdEvent(zze event) throws RemoteException;
}
