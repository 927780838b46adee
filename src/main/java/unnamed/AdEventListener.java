/*
 * Declares the callbacks an ad component receives for clicks, closing, impressions, loading,
 * opening, responses and error codes; it extends IInterface, so each may be a Binder call and can
 * throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

public interface AdEventListener extends IInterface {
    void onAdClicked() throws RemoteException;

    void onAdClosed() throws RemoteException;

    void onAdImpression() throws RemoteException;

    void onAdLoadedCallback(zze details) throws RemoteException;

    void onAdOpened() throws RemoteException;

    void onAdResponse(AdInfo adInfo) throws RemoteException;

    void onErrorCode(int i) throws RemoteException;
}
