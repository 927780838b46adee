/*
 * Builds a new object on each create() call, chosen by the type given at construction. The result
 * is application info, a context-based signal object, or an object that also needs the shared task
 * executor. The context is fetched from the provider on every call rather than stored.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.client.zzf;
import com.google.android.gms.ads.internal.zzt;

public final class ServiceFactory implements ValueFactory {
    public final int type;
    public final ContextProvider contextHolder;

    public ServiceFactory(ContextProvider contextProvider, int type) {

        this.type = type;
        this.contextHolder = contextProvider;
    }

    @Override
    public final Object create() {
        int type = this.type;
        ContextProvider contextProvider = this.contextHolder;
        switch (type) {
            case 0:
                // NullChecks.checkProvided runs on each outside value before it is returned or
                // passed on.
                ApplicationInfo applicationInfo = contextProvider.getContext().getApplicationInfo();
                NullChecks.checkProvided(applicationInfo);
                return applicationInfo;
            case 1:
                Context context = contextProvider.getContext();
                // Returns null unless the clientUtilEnabled flag, read through zzba.zzc(), is
                // true.
                if (((Boolean) zzba.zzc().a(AdFlags.clientUtilEnabled)).booleanValue()) {
                    return zzf.zzf(context);
                }
                return null;
            case 2:
                Context context2 = contextProvider.getContext();
                return new VersionedContextSignal(context2, zzt.zzs().zza());
            case 3:
                Context context3 = contextProvider.getContext();
                return ContextSignalFactory.create(context3);
            case 4:
                Context context4 = contextProvider.getContext();
                return new ContextSignal(context4);
            case 5:
                Context context5 = contextProvider.getContext();
                return new ContextInfo(context5);
            case 6:
                Context context6 = contextProvider.getContext();
                return new ContextDetails(context6);
            case 7:
                Context context7 = contextProvider.getContext();
                // Types 7 to 9 need ExecutorHolder.executor. Types 8 and 9 pass it and the context
                // in opposite orders, with different int arguments.
                TaskExecutor executor = ExecutorHolder.executor;
                NullChecks.checkProvided(executor);
                return new AsyncContextSignal(context7, executor);
            case 8:
                TaskExecutor executor2 = ExecutorHolder.executor;
                NullChecks.checkProvided(executor2);
                Context context8 = contextProvider.getContext();
                return new ExecutorContextSignal(executor2, context8, 2);
            case 9:
                Context context9 = contextProvider.getContext();
                TaskExecutor executor3 = ExecutorHolder.executor;
                NullChecks.checkProvided(executor3);
                return new ExecutorContextSignal(context9, executor3, 6);
            default:
                // Any type outside 0 to 9 ends up here.
                Context context10 = contextProvider.getContext();
                return new ContextSnapshot(context10);
        }
    }
}
