/*
 * MapBinderProxy subclass that adds nothing and passes binder, descriptor and variant straight to
 * super.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteProxy extends MapBinderProxy
{
    public RemoteProxy(final IBinder binder, final String descriptor, final int variant) {
        super(binder, descriptor, variant);
    }
}
