/*
 * A binder stub whose interface handlers all do nothing. dispatchTransaction reads the arguments
 * of each known transaction code in order, discards them, and checks that none remain. It then
 * writes a success reply. Unknown codes return false with no reply written.
 */
package unnamed;

import android.os.Parcel;

public final class GassClearcutStub extends ClearcutStubBase implements IGassClearcut {
    public GassClearcutStub() {
        super("com.google.android.gms.gass.internal.clearcut.IGassClearcut");
    }

    @Override // unnamed.IGassClearcut
    public final void onSessionStart() {
    }

    @Override // unnamed.IGassClearcut
    public final void onLogEvent(ClearcutCallback clearcutCallback, String str) {
    }

    @Override // unnamed.IGassClearcut
    public final void onStatus(int i) {
    }

    @Override // unnamed.IGassClearcut
    public final void onPayload(byte[] bArr) {
    }

    @Override // unnamed.IGassClearcut
    public final void onCode(int i) {
    }

    @Override // unnamed.ClearcutStubBase
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 2:
                ClearcutCallback.asInterface(data.readStrongBinder());
                data.readString();
                ParcelUtil2.enforceNoDataAvail(data);
                break;
            case 3:
                break;
            case 4:
                data.createIntArray();
                ParcelUtil2.enforceNoDataAvail(data);
                break;
            case 5:
                data.createByteArray();
                ParcelUtil2.enforceNoDataAvail(data);
                break;
            case 6:
                data.readInt();
                ParcelUtil2.enforceNoDataAvail(data);
                break;
            case 7:
                data.readInt();
                ParcelUtil2.enforceNoDataAvail(data);
                break;
            case 8:
                ClearcutCallback.asInterface(data.readStrongBinder());
                data.readString();
                data.readString();
                ParcelUtil2.enforceNoDataAvail(data);
                break;
            default:
                return false;
        }
        // Every handled code ends here with a no-exception reply and a return of true.
        reply.writeNoException();
        return true;
    }

    @Override // unnamed.IGassClearcut
    public final void onSessionEnd() {
    }
}
