/*
 * Builds one of seven kinds of component on demand: the constructor used fixes caseId, and zzb
 * switches on it. Every constructor stores its eight providers into the same eight generic fields,
 * each in a different order. So a field's meaning depends on caseId, and zzb casts it back to the
 * type that constructor took. Providers are queried only when zzb runs, and each call constructs a
 * new component. Cases 0 and 4 also read the static background executor from ExecutorHolder.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.util.zzj;
import com.google.android.gms.ads.nonagon.devicetier.DeviceTierManager;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class ComponentSupplierFactory implements DependencySupplier
{
    /**
     * Selects the branch in zzb: 0 builds an AdService, 1 an AdRequestHandler, 2 a
     * SignalCollector, 3 a ContentLoader, 4 a RequestDispatcher and 5 a QueryBuilder. Any other
     * value, where only 6 is ever set, builds a ScheduledTask.
     */
    public final int caseId;
    /**
     * Generic slots filled by every constructor; the concrete provider each holds comes from that
     * constructor's parameter order, not from the field number.
     */
    public final DependencyProvider dependency1;
    public final DependencyProvider dependency2;
    public final DependencyProvider dependency3;
    public final DependencyProvider dependency4;
    public final DependencyProvider dependency5;
    public final DependencyProvider dependency6;
    public final DependencyProvider dependency7;
    /**
     * Typed as LazyProvider, unlike the other slots; every constructor sets it and every case
     * reads it.
     */
    public final LazyProvider dependency8;

    /**
     * Case 2 (SignalCollector): the fifth parameter lands in dependency8 and the sixth in
     * dependency5, matching the order zzb passes them on.
     */
    public ComponentSupplierFactory(ContextProvider dependency1, LazyProvider dependency2, SignalConfigProvider dependency3, TrackerModule dependency4, LazyProvider dependency8, DependencyProvider dependency5, LazyProvider dependency6, LazyProvider dependency7)
    {
        this.caseId = 2;
        this.dependency1 = dependency1;
        this.dependency2 = dependency2;
        this.dependency3 = dependency3;
        this.dependency4 = dependency4;
        this.dependency8 = dependency8;
        this.dependency5 = dependency5;
        this.dependency6 = dependency6;
        this.dependency7 = dependency7;
    }

    /**
     * Case 3 (ContentLoader): dependency3 must be a ContextProvider and dependency7 a
     * StringProvider, since zzb casts them to those types.
     */
    public ComponentSupplierFactory(LazyProvider dependency8, LazyProvider dependency1, LazyProvider dependency2, ContextProvider dependency3, VersionProvider dependency4, LazyProvider dependency5, LazyProvider dependency6, StringProvider dependency7)
    {
        this.caseId = 3;
        this.dependency8 = dependency8;
        this.dependency1 = dependency1;
        this.dependency2 = dependency2;
        this.dependency3 = dependency3;
        this.dependency4 = dependency4;
        this.dependency5 = dependency5;
        this.dependency6 = dependency6;
        this.dependency7 = dependency7;
    }

    /**
     * Case 0 (AdService): createService casts dependency1, dependency4 and dependency5 back to
     * UtilProvider, TrackerModule and SessionFactory.
     */
    public ComponentSupplierFactory(UtilProvider dependency1, TrackerModule dependency4, DependencyProvider dependency2, SessionFactory dependency5, DependencySupplier dependency6, DependencySupplier dependency7, LazyProvider dependency3, LazyProvider dependency8)
    {
        this.caseId = 0;
        this.dependency1 = dependency1;
        this.dependency4 = dependency4;
        this.dependency2 = dependency2;
        this.dependency5 = dependency5;
        this.dependency6 = dependency6;
        this.dependency7 = dependency7;
        this.dependency3 = dependency3;
        this.dependency8 = dependency8;
    }

    /**
     * Case 6, reached through zzb's default branch; dependency4 must be a ServiceFactory whose
     * contextHolder supplies the value passed to TaskWrapper.
     */
    public ComponentSupplierFactory(ContextProvider dependency1, VersionProvider dependency2, LazyProvider dependency8, LazyProvider dependency3, ServiceFactory dependency4, LazyProvider dependency5, LazyProvider dependency6, TaskConfigProvider dependency7)
    {
        this.caseId = 6;
        this.dependency1 = dependency1;
        this.dependency2 = dependency2;
        this.dependency8 = dependency8;
        this.dependency3 = dependency3;
        this.dependency4 = dependency4;
        this.dependency5 = dependency5;
        this.dependency6 = dependency6;
        this.dependency7 = dependency7;
    }

    /**
     * Case 5 (QueryBuilder): dependency4 and dependency5 are ValueProviders whose value field is
     * read directly and cast to String and Context.
     */
    public ComponentSupplierFactory(ValueProvider dependency4, LazyProvider dependency8, ValueProvider dependency5, LazyProvider dependency6, LazyProvider dependency7, VersionProvider dependency1, LazyProvider dependency2, LazyProvider dependency3)
    {
        this.caseId = 5;
        this.dependency4 = dependency4;
        this.dependency8 = dependency8;
        this.dependency5 = dependency5;
        this.dependency6 = dependency6;
        this.dependency7 = dependency7;
        this.dependency1 = dependency1;
        this.dependency2 = dependency2;
        this.dependency3 = dependency3;
    }

    /**
     * Case 1 (AdRequestHandler): the two TimerModules play different roles, with dependency5
     * giving the timer and dependency6's clock asked for a tracker on each build.
     */
    public ComponentSupplierFactory(LazyProvider dependency8, LazyProvider dependency3, LazyProvider dependency1, LazyProvider dependency4, LazyProvider dependency2, TimerModule dependency5, TimerModule dependency6, LazyProvider dependency7)
    {
        this.caseId = 1;
        this.dependency8 = dependency8;
        this.dependency3 = dependency3;
        this.dependency1 = dependency1;
        this.dependency4 = dependency4;
        this.dependency2 = dependency2;
        this.dependency5 = dependency5;
        this.dependency6 = dependency6;
        this.dependency7 = dependency7;
    }

    /**
     * Case 4 (RequestDispatcher): dependency1 supplies the ScheduledExecutorService and
     * dependency8 the Context.
     */
    public ComponentSupplierFactory(DependencyProvider dependency1, DependencyProvider dependency2, DependencyProvider dependency3, LazyProvider dependency8, TrackerModule dependency4, LazyProvider dependency5, DependencyProvider dependency6, DependencyProvider dependency7)
    {
        this.caseId = 4;
        this.dependency1 = dependency1;
        this.dependency2 = dependency2;
        this.dependency3 = dependency3;
        this.dependency8 = dependency8;
        this.dependency4 = dependency4;
        this.dependency5 = dependency5;
        this.dependency6 = dependency6;
        this.dependency7 = dependency7;
    }

    /**
     * Fits only a factory from the case 0 constructor, whose parameter types match the casts made
     * here.
     */
    public AdService createService()
    {
        zzj util = ((UtilProvider) this.dependency1).zzb();
        TaskTracker tracker = ((TrackerModule) this.dependency4).getTaskTracker();
        ServiceConfig config = (ServiceConfig) this.dependency2.zzb();
        ServiceSession session = ((SessionFactory) this.dependency5).getSession();
        ServiceListener listener = (ServiceListener) this.dependency6.zzb();
        ServiceMonitor monitor = (ServiceMonitor) this.dependency7.zzb();
        Executor executor = (Executor) this.dependency3.zzb();
        // Read from static ExecutorHolder rather than a provider, so it must be set before zzb
        // runs for case 0.
        AdExecutor background = ExecutorHolder.background;
        Checks.checkNotNull(background);
        ServiceCache cache = (ServiceCache) this.dependency8.zzb();
        return new AdService(util, tracker, config, session, listener, monitor, executor, background, cache);
    }

    @Override
    public final Object zzb()
    {
        Object component;
        // Each branch casts the generic fields, so a case must match the constructor that set
        // caseId, or a ClassCastException follows.
        switch (this.caseId)
        {
            case 0:
                component = this.createService();
                break;
            case 1:
                component = new AdRequestHandler((RequestParser) this.dependency8.zzb(), (RequestFilter) this.dependency3.zzb(), (RequestQueue) this.dependency1.zzb(), (RequestRouter) this.dependency4.zzb(), (RequestStore) this.dependency2.zzb(), ((TimerModule) this.dependency5).getTimer(), ((TimerModule) this.dependency6).clock.createTracker(), (RequestLogger) this.dependency7.zzb());
                break;
            case 2:
                component = new SignalCollector(((ContextProvider) this.dependency1).getContext(), (SignalSource) this.dependency2.zzb(), ((SignalConfigProvider) this.dependency3).zzb(), ((TrackerModule) this.dependency4).getTaskTracker(), (String) this.dependency8.zzb(), (String) this.dependency5.zzb(), (SignalPolicy) this.dependency6.zzb(), (DeviceTierManager) this.dependency7.zzb());
                break;
            case 3:
                // Two new ContentBuffer instances are made per build, so loaders from repeated zzb
                // calls do not share buffers.
                component = new ContentLoader((ContentSource) this.dependency8.zzb(), (ContentFetcher) this.dependency1.zzb(), (ContentParser) this.dependency2.zzb(), ((ContextProvider) this.dependency3).getContext(), ((VersionProvider) this.dependency4).getVersionInfo(), (ContentValidator) this.dependency5.zzb(), (ContentCache) this.dependency6.zzb(), new ContentBuffer(), new ContentBuffer(), ((StringProvider) this.dependency7).zzb());
                break;
            case 4:
            {
                // As in createService, ExecutorHolder must hold a background executor before a
                // case 4 factory builds.
                AdExecutor background = ExecutorHolder.background;
                Checks.checkNotNull(background);
                component = new RequestDispatcher(background, (ScheduledExecutorService) this.dependency1.zzb(), (String) this.dependency2.zzb(), (DispatchQueue) this.dependency3.zzb(), (Context) this.dependency8.zzb(), ((TrackerModule) this.dependency4).getTaskTracker(), (DispatchPolicy) this.dependency5.zzb(), (DispatchMonitor) this.dependency6.zzb(), (DispatchStore) this.dependency7.zzb());
                break;
            }
            case 5:
                component = new QueryBuilder((String) ((ValueProvider) this.dependency4).value, (QuerySource) this.dependency8.zzb(), (Context) ((ValueProvider) this.dependency5).value, (QueryFilter) this.dependency6.zzb(), (QueryIndex) this.dependency7.zzb(), ((VersionProvider) this.dependency1).getVersionInfo(), (SignalPolicy) this.dependency2.zzb(), (QueryCache) this.dependency3.zzb());
                break;
            default:
                // contextHolder.get() is called at build time, and its result is wrapped by
                // TaskWrapper before being passed on.
                component = new ScheduledTask(((ContextProvider) this.dependency1).getContext(), ((VersionProvider) this.dependency2).getVersionInfo(), (ScheduledExecutorService) this.dependency8.zzb(), (TaskSource) this.dependency3.zzb(), TaskWrapper.wrap(((ServiceFactory) this.dependency4).contextHolder.get()), (TaskPolicy) this.dependency5.zzb(), (TaskRunner) this.dependency6.zzb(), ((TaskConfigProvider) this.dependency7).getConfig());
        }

        return component;
    }
}
