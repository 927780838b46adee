/*
 * Builds a new ComposedService on each get() call, taking every dependency from the providers
 * handed to the constructor. The constructor only stores them; nothing is resolved until get()
 * runs, and each call asks the providers again. Most providers are read through get() and cast to
 * the expected type. The settings value is instead read straight from a ValueSupplier's source and
 * null-checked. Five LazyProviders are wrapped as LazyValues rather than resolved. A
 * ClientIdentity is assembled from a context and a name supplied by the ClientInfoModule.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import java.util.concurrent.Executor;

public final class ComposedServiceFactory implements Supplier {
    public final AppContextProvider appContextProvider;
    public final Provider executorProvider;
    public final SessionFactory sessionHolder;
    public final ClientInfoModule versionHolder;
    public final Supplier configProvider;
    public final ComponentSupplierFactory clockHolder;
    public final Provider signalProvider;
    public final Provider settingsProvider;
    public final LazyProvider serviceProviderH;
    public final LazyProvider serviceProviderI;
    public final LazyProvider serviceProviderJ;
    public final LazyProvider serviceProviderK;
    public final LazyProvider serviceProviderL;
    public final Provider requestProvider;
    public final Provider infoProvider;
    public final Provider contextProviderP;
    public final LazyProvider loaderProvider;
    public final LazyProvider fetcherProvider;
    public final Provider tokenProvider;

    /**
     * Several parameters have narrower types than the fields they land in (ValueSupplier,
     * VersionProvider, ContextProvider), and get() casts those fields back to the narrow types.
     * Storing any other Provider implementation in them would make get() throw ClassCastException.
     */
    public ComposedServiceFactory(
            AppContextProvider appContextProvider,
            LazyProvider executorProvider,
            SessionFactory sessionHolder,
            Supplier configProvider,
            ComponentSupplierFactory clockHolder,
            Provider signalProvider,
            ValueSupplier settingsProvider,
            LazyProvider serviceProviderH,
            LazyProvider serviceProviderI,
            LazyProvider serviceProviderJ,
            LazyProvider serviceProviderK,
            LazyProvider serviceProviderL,
            ClientInfoModule versionHolder,
            LazyProvider requestProvider,
            VersionProvider infoProvider,
            ContextProvider contextProviderP,
            LazyProvider loaderProvider,
            LazyProvider fetcherProvider,
            LazyProvider tokenProvider) {
        this.appContextProvider = appContextProvider;
        this.executorProvider = executorProvider;
        this.sessionHolder = sessionHolder;
        this.configProvider = configProvider;
        this.clockHolder = clockHolder;
        this.signalProvider = signalProvider;
        this.settingsProvider = settingsProvider;
        this.serviceProviderH = serviceProviderH;
        this.serviceProviderI = serviceProviderI;
        this.serviceProviderJ = serviceProviderJ;
        this.serviceProviderK = serviceProviderK;
        this.serviceProviderL = serviceProviderL;
        this.versionHolder = versionHolder;
        this.requestProvider = requestProvider;
        this.infoProvider = infoProvider;
        this.contextProviderP = contextProviderP;
        this.loaderProvider = loaderProvider;
        this.fetcherProvider = fetcherProvider;
        this.tokenProvider = tokenProvider;
    }

    @Override
    public final Object get() {
        // Each unchecked cast here depends on the matching provider yielding that exact type; a
        // wrong wiring shows up only at this call, not at construction.
        AppContext ctx = this.appContextProvider.get();
        Executor executor = (Executor) this.executorProvider.get();
        SessionHolder session = this.sessionHolder.get();
        ConfigSnapshot cfg = (ConfigSnapshot) this.configProvider.get();
        ComponentSupplier clock = this.clockHolder.get();
        SignalSet signals = (SignalSet) this.signalProvider.get();
        // Reads the value directly from the ValueSupplier's source instead of calling get(), which
        // is why the constructor demands a ValueSupplier. The value is passed to
        // NullChecks.checkNotNull before it goes into the service.
        SettingsBundle settings = (SettingsBundle) ((ValueSupplier) this.settingsProvider).source.value;
        NullChecks.checkNotNull(settings);
        // The five providers are wrapped as LazyValue objects instead of having get() called on
        // them, so these services are not fetched here.
        LazyValue lazyH = LazyProvider.wrap(this.serviceProviderH);
        LazyValue lazyI = LazyProvider.wrap(this.serviceProviderI);
        LazyValue lazyJ = LazyProvider.wrap(this.serviceProviderJ);
        LazyValue lazyK = LazyProvider.wrap(this.serviceProviderK);
        LazyValue lazyL = LazyProvider.wrap(this.serviceProviderL);
        ClientInfoModule versionHolder = this.versionHolder;
        // The identity's context and name come from the ClientInfoModule's own providers, not from
        // the appContext read further down from contextProviderP.
        Context context = ((ContextProvider) versionHolder.contextProvider).get();
        String name = versionHolder.infoSource.get().name;
        ClientIdentity identity = new ClientIdentity(context, name);
        RequestHandler request = (RequestHandler) this.requestProvider.get();
        VersionInfoParcel parcel = ((VersionProvider) this.infoProvider).get();
        Context appContext = ((ContextProvider) this.contextProviderP).get();
        LoaderService loader = (LoaderService) this.loaderProvider.get();
        FetchService fetcher = (FetchService) this.fetcherProvider.get();
        // Fetched for its side effects only; the composed service does not take it.
        TokenService token = (TokenService) this.tokenProvider.get();
        // Passes eighteen values positionally, so their order must match the ComposedService
        // constructor exactly.
        return new ComposedService(
                ctx,
                executor,
                session,
                cfg,
                clock,
                signals,
                settings,
                lazyH,
                lazyI,
                lazyJ,
                lazyK,
                lazyL,
                identity,
                request,
                parcel,
                appContext,
                loader,
                fetcher);
    }
}
