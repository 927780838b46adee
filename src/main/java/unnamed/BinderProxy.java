/*
 * Passes an IBinder and a string to RemoteBinderBase and adds no behavior.
 */
package unnamed;

import android.os.IBinder;

public final class BinderProxy extends RemoteBinderBase implements RemoteService {
    public BinderProxy(IBinder iBinder, String str) {
        super(iBinder, str);
    }
}
