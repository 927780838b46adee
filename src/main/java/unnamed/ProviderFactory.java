/*
 * A single ComponentFactory class whose zzb() builds one of many component kinds, picked by
 * caseId, from four dependency slots. Each constructor either fixes caseId or takes it as an
 * argument, and decides which typed argument goes into which slot. On each zzb call, the chosen
 * branch casts the slots to the types it needs, pulls values from them and creates a new object;
 * nothing is cached here. A slot whose type does not match the branch's cast fails with
 * ClassCastException when zzb runs, not at construction.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.client.zzu;
import com.google.android.gms.ads.internal.util.zzj;
import com.google.android.gms.ads.nonagon.util.logging.csi.CsiParamDefaults_Factory;
import com.google.android.gms.ads.nonagon.util.logging.csi.CsiUrlBuilder_Factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public final class ProviderFactory implements ComponentFactory {
    /**
     * Selects the zzb branch. Values with no case label, such as 18, take the default branch.
     */
    public final int caseId;
    /**
     * The four slots hold different dependencies in each case; the slot names are positions, not
     * roles.
     */
    public final InstanceProvider firstProvider;
    public final InstanceProvider secondProvider;
    public final InstanceProvider thirdProvider;
    public final InstanceProvider fourthProvider;

    @Override
    public final Object zzb() {
        switch(this.caseId)
        {
            // Used for caseId 18 and any other unlisted value. Three slots are passed as LazyValue
            // wrappers rather than resolved values. The fourth slot is resolved now, and the first
            // and second values of its options are passed.
            default:
            {
                LazyValue thirdLazy = LazyProvider.lazy((LazyProvider)this.thirdProvider);
                LazyValue secondLazy = LazyProvider.lazy((LazyProvider)this.secondProvider);
                LazyValue firstLazy = LazyProvider.lazy((LazyProvider)this.firstProvider);
                ProtoHolder protoHolder = (ProtoHolder)this.fourthProvider.zzb();
                return new Combiner(thirdLazy, secondLazy, firstLazy,
                        protoHolder.getOptions().first(),
                        protoHolder.getOptions().second());
            }
            case 1:
            {
                // Cases 1, 2, 5 and 9 share this shape: the second slot is read as a
                // ContextParamsHolder, and its context and wrapped params feed the request's
                // provider. Only the provider type, its leading int (0, 1 or 2) and the params
                // type differ.
                SchedulerConfig schedulerConfig = (SchedulerConfig)((LazyProvider)this.thirdProvider).zzb();
                ThreadPoolConfig threadPoolConfig = (ThreadPoolConfig)this.firstProvider.zzb();
                ContextParamsHolder holder = (ContextParamsHolder)this.secondProvider;
                Context context = (Context)holder.contextProvider.zzb();
                ContextAwareProvider provider = new ContextAwareProvider(0, context, (ReportParams)holder.wrapper.value);
                return new RequestHandler(schedulerConfig, threadPoolConfig,
                        ((ConfigSupplier)this.fourthProvider).getConfig(),
                        provider,
                        0);
            }
            case 2:
            {
                SchedulerConfig schedulerConfig = (SchedulerConfig)((LazyProvider)this.thirdProvider).zzb();
                ThreadPoolConfig threadPoolConfig = (ThreadPoolConfig)this.firstProvider.zzb();
                ContextParamsHolder holder = (ContextParamsHolder)this.secondProvider;
                Context context2 = (Context)holder.contextProvider.zzb();
                // Unlike cases 1, 5 and 9, a CacheProvider takes the context and params with no
                // leading int.
                CacheProvider provider = new CacheProvider(context2, (ReportBuilderParams)holder.wrapper.value);
                return new RequestHandler(schedulerConfig, threadPoolConfig,
                        ((ConfigSupplier)this.fourthProvider).getConfig(),
                        provider,
                        0);
            }
            case 3:
            {
                return new BundleHandler(((DependencyHolder)this.firstProvider).getBundle(),
                        (ChannelHandler)((LazyProvider)this.thirdProvider).zzb(),
                        (EventFormatter)((LazyProvider)this.secondProvider).zzb(),
                        (RequestValidator)((LazyProvider)this.fourthProvider).zzb());
            }
            case 4:
            {
                // Calls zzb directly on the first two slots and uses typed getters on the others.
                // The third slot must yield a String.
                return new AdRequestHandler((PersistenceStore)this.firstProvider.zzb(),
                        (KeyProvider)this.secondProvider.zzb(),
                        ((AdConfigProvider)this.fourthProvider).getAdConfig(),
                        (String)((LazyProvider)this.thirdProvider).zzb());
            }
            // Returns null when the flag read through zzba is false, so callers must accept a null
            // component. The four dependencies are still resolved before the flag is checked.
            case 0:
            {
                zzj utility = ((UtilityProvider)this.firstProvider).zzb();
                ScheduledExecutorService executorService = (ScheduledExecutorService)((LazyProvider)this.thirdProvider).zzb();
                ClientInfo info = ((InfoProvider)this.fourthProvider).getInfo();
                PersistenceStore store = (PersistenceStore)((LazyProvider)this.secondProvider).zzb();
                ConfigFlag flag = FlagDefinitions.ENABLE_FLAG;
                return (((Boolean)zzba.zzc().readFlag(flag)).booleanValue() ? new RequestScheduler(utility, executorService, info, store) :
                        null);
            }
            case 5:
            {
                SchedulerConfig schedulerConfig = (SchedulerConfig)((LazyProvider)this.thirdProvider).zzb();
                ThreadPoolConfig threadPoolConfig = (ThreadPoolConfig)this.firstProvider.zzb();
                ContextParamsHolder holder = (ContextParamsHolder)this.secondProvider;
                Context context3 = (Context)holder.contextProvider.zzb();
                ContextAwareProvider provider = new ContextAwareProvider(1, context3, (SignalParams)holder.wrapper.value);
                return new RequestHandler(schedulerConfig, threadPoolConfig,
                        ((ConfigSupplier)this.fourthProvider).getConfig(),
                        provider,
                        0);
            }
            case 6:
            {
                // The container and storage are checked with Checks.checkNotNull before the
                // SettingsManager is built.
                Settings_KT settings = (Settings_KT)this.firstProvider.zzb();
                ContainerHolder containerHolder = (ContainerHolder)this.secondProvider;
                SettingsContainer container = (SettingsContainer)containerHolder.inner.item;
                Checks.checkNotNull(container);
                SettingsScheduler scheduler = (SettingsScheduler)((LazyProvider)this.thirdProvider).zzb();
                SettingsStorage storage = (SettingsStorage)((StorageHolder)this.fourthProvider).provider.zzb();
                Checks.checkNotNull(storage);
                return new SettingsManager(settings, container, scheduler, storage);
            }
            case 7:
            {
                // createSession is called again on every zzb call for this case.
                return new SessionManager(((ContextProvider)this.firstProvider).getContext(),
                        ((SessionFactory)this.thirdProvider).createSession(),
                        ((ComponentSupplierFactory)this.secondProvider).createService(),
                        (SessionState)((SessionStateProvider)this.fourthProvider).zzb());
            }
            case 8:
            {
                // The first slot is read for its inner name field rather than called.
                return new EventManager((String)((DependencyHolder)this.firstProvider).inner.name,
                        (SessionState)((SessionStateProvider)this.thirdProvider).zzb(),
                        ((SessionFactory)this.secondProvider).createSession(),
                        (Reporter)this.fourthProvider.zzb());
            }
            case 9:
            {
                SchedulerConfig schedulerConfig = (SchedulerConfig)((LazyProvider)this.thirdProvider).zzb();
                ThreadPoolConfig threadPoolConfig = (ThreadPoolConfig)this.firstProvider.zzb();
                ContextParamsHolder holder = (ContextParamsHolder)this.secondProvider;
                Context context4 = (Context)holder.contextProvider.zzb();
                ContextAwareProvider provider = new ContextAwareProvider(2, context4, (MessageParams)holder.wrapper.value);
                return new RequestHandler(schedulerConfig, threadPoolConfig,
                        ((ConfigSupplier)this.fourthProvider).getConfig(),
                        provider,
                        0);
            }
            case 10:
            {
                // Defaults.flags is a static value checked before use, not one of the slots.
                Checks.checkNotNull(Defaults.flags);
                return new CsiReporter(Defaults.flags,
                        (zzu)this.firstProvider.zzb(),
                        ((CsiParamDefaults_Factory)this.thirdProvider).zzb(),
                        ((CsiUrlBuilder_Factory)this.secondProvider).zzb(),
                        ((ContextProvider)this.fourthProvider).getContext());
            }
            case 11:
            {
                return new CsiSink((CsiSource)((LazyProvider)this.thirdProvider).zzb(),
                        (Reporter)((LazyProvider)this.secondProvider).zzb(),
                        ((ContextProvider)this.fourthProvider).getContext(),
                        ((UtilityProvider)this.firstProvider).zzb());
            }
            case 12:
            {
                return new CsiDataHandler(((ContextProvider)this.firstProvider).getContext(),
                        (CsiDataSource)((LazyProvider)this.thirdProvider).zzb(),
                        (zzu)this.fourthProvider.zzb(),
                        (Reporter)((LazyProvider)this.secondProvider).zzb());
            }
            case 13:
            {
                // Like the shared RequestHandler cases, but the cache and store come from the
                // second and fourth slots; see createRequestHandler.
                return this.createRequestHandler();
            }
            case 14:
            {
                // Differs from the other RequestHandler cases by passing 1 as the last argument
                // and wrapping the signal from the fourth slot in a SignalWrapper with 16.
                return new RequestHandler((SchedulerConfig)((LazyProvider)this.thirdProvider).zzb(),
                        (ThreadPoolConfig)this.firstProvider.zzb(),
                        (LayoutOptions)((LayoutHolder)this.secondProvider).helper.layoutOptions,
                        new SignalWrapper(16, (SignalParams)((SignalHolder)this.fourthProvider).source.signal),
                        1);
            }
            case 15:
            {
                // Reached through the constructor that fixes caseId 15. A new FlagFactory(11) is
                // made on each call.
                return new HeaderBuilder(((ContextProvider)this.firstProvider).getContext(),
                        ((VersionProvider)this.fourthProvider).getVersion(),
                        (VersionChecker)((LazyProvider)this.thirdProvider).zzb(),
                        new FlagFactory(11),
                        (ChromeVariationsFetcher)((LazyProvider)this.secondProvider).zzb());
            }
            case 16:
            {
                // Reached through the constructor that fixes caseId 16.
                return new SignalsHandler((SignalsSource)((LazyProvider)this.thirdProvider).zzb(),
                        ((InfoProvider)this.fourthProvider).getInfo(),
                        ((ContextProvider)this.firstProvider).getContext(),
                        (PersistenceStore)((LazyProvider)this.secondProvider).zzb());
            }
            case 17:
            {
                // The first, second and third slots are wrapped lazily, and the fourth slot's
                // value field is used directly as the executor.
                return new MultiProvider(LazyProvider.lazy((RawProvider)this.firstProvider),
                        LazyProvider.lazy((RawProvider)this.secondProvider),
                        (ExecutorService)((ValueProvider)this.fourthProvider).value,
                        LazyProvider.lazy((LazyProvider)this.thirdProvider));
            }
        }
    }

    /**
     * Used by case 13. The fourth slot must also be a ComponentFactory, since its zzb is called
     * through that type.
     */
    public RequestHandler createRequestHandler() {
        return new RequestHandler((SchedulerConfig)((LazyProvider)this.thirdProvider).zzb(),
                (ThreadPoolConfig)this.firstProvider.zzb(),
                (ResponseCache)this.secondProvider.zzb(),
                (ResponseStore)((ComponentFactory)this.fourthProvider).zzb(),
                0);
    }

    /**
     * Fixes caseId 15: the context goes in the first slot and the version provider in the fourth,
     * matching that branch's casts.
     */
    public ProviderFactory(final ContextProvider first, final VersionProvider fourth, final LazyProvider third, final LazyProvider second) {
        this.caseId = 15;
        this.firstProvider = first;
        this.fourthProvider = fourth;
        this.thirdProvider = third;
        this.secondProvider = second;
    }

    /**
     * Fixes caseId 16, the SignalsHandler branch.
     */
    public ProviderFactory(final LazyProvider third, final InfoProvider fourth, final ContextProvider first, final LazyProvider second) {
        this.caseId = 16;
        this.thirdProvider = third;
        this.fourthProvider = fourth;
        this.firstProvider = first;
        this.secondProvider = second;
    }

    /**
     * Fixes caseId 6. The container and storage holders are read through their fields, not called.
     */
    public ProviderFactory(final LazyProvider first, final ContainerHolder second, final LazyProvider third, final StorageHolder fourth) {
        this.caseId = 6;
        this.firstProvider = first;
        this.secondProvider = second;
        this.thirdProvider = third;
        this.fourthProvider = fourth;
    }

    /**
     * Fixes caseId 11, the CsiSink branch, which needs a UtilityProvider in the first slot.
     */
    public ProviderFactory(final LazyProvider third, final LazyProvider second, final ContextProvider fourth, final UtilityProvider first) {
        this.caseId = 11;
        this.thirdProvider = third;
        this.secondProvider = second;
        this.fourthProvider = fourth;
        this.firstProvider = first;
    }

    /**
     * Fixes caseId 18, which has no case label and so builds the default Combiner. The fourth
     * slot's zzb result is then cast to ProtoHolder.
     */
    public ProviderFactory(final LazyProvider third, final LazyProvider second, final LazyProvider first, final ValueProvider fourth) {
        this.caseId = 18;
        this.thirdProvider = third;
        this.secondProvider = second;
        this.firstProvider = first;
        this.fourthProvider = fourth;
    }

    /**
     * The caller picks caseId. This constructor and the three after it differ only in parameter
     * order and in which slot each argument fills.
     */
    public ProviderFactory(final LazyProvider third, final InstanceProvider first, final InstanceProvider second, final ComponentFactory fourth, final int caseId) {
        this.caseId = caseId;
        this.thirdProvider = third;
        this.firstProvider = first;
        this.secondProvider = second;
        this.fourthProvider = fourth;
    }

    public ProviderFactory(final ComponentFactory first, final LazyProvider third, final InstanceProvider fourth, final LazyProvider second, final int caseId) {
        this.caseId = caseId;
        this.firstProvider = first;
        this.thirdProvider = third;
        this.fourthProvider = fourth;
        this.secondProvider = second;
    }

    public ProviderFactory(final InstanceProvider first, final InstanceProvider second, final ComponentFactory fourth, final LazyProvider third, final int caseId) {
        this.caseId = caseId;
        this.firstProvider = first;
        this.secondProvider = second;
        this.fourthProvider = fourth;
        this.thirdProvider = third;
    }

    /**
     * The most general form takes any four InstanceProviders; the second parameter fills the third
     * slot and the third parameter fills the second.
     */
    public ProviderFactory(final InstanceProvider first, final InstanceProvider third, final InstanceProvider second, final InstanceProvider fourth, final int caseId) {
        this.caseId = caseId;
        this.firstProvider = first;
        this.thirdProvider = third;
        this.secondProvider = second;
        this.fourthProvider = fourth;
    }
}
