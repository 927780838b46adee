/*
 * Reacts to a signal only when the config holder's enabled flag is set. If the session already
 * holds a response, a DispatchRunnable runs on the main executor for the primary dispatcher, or
 * the fallback when there is no primary. With no response, a session that has a primary ad and the
 * request flag set waits for both its primary and secondary results together. It then runs a
 * DispatchCallback on the background executor.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzba;

import java.util.concurrent.Executor;

public final class PageLoadTask implements SignalListener {
    public final SessionHolder session;
    public final ConfigHolder configHolder;
    public final Executor mainExecutor;
    public final Executor backgroundExecutor;

    public PageLoadTask(SessionHolder session, ConfigHolder configHolder, Executor mainExecutor, WorkerExecutor backgroundExecutor) {
        this.session = session;
        this.configHolder = configHolder;
        this.mainExecutor = mainExecutor;
        this.backgroundExecutor = backgroundExecutor;
    }

    @Override
    public final void onSignal() {
        if (this.configHolder.enabled) {
            SessionHolder session = this.session;
            LoadedResponse cached = session.getResponse();
            if (cached == null) {
                AsyncResult primary;
                // Each session field is read under the session's lock, but every read takes the
                // lock separately, so primaryAd is read again below and may differ from this
                // value.
                synchronized (session) {
                    primary = session.primaryAd;
                }
                if (primary != null) {
                    Flag flag = Flags.REQUEST_FLAG;
                    if ((Boolean) zzba.zzc().get(flag)) {
                        AsyncResult primaryAd;
                        synchronized (session) {
                            primaryAd = session.primaryAd;
                        }
                        SecondaryResult secondary;
                        synchronized (session) {
                            secondary = session.secondaryAd;
                        }
                        // If either result is missing, nothing is dispatched and the method
                        // returns.
                        if (primaryAd != null) {
                            if (secondary != null) {
                                // Wait for both results before dispatching.
                                AsyncResult[] futures = {primaryAd, secondary};
                                ListenableTask composite = new AllOfFuture(ImmutableEntryBase.copyOf(futures), false);
                                DispatchCallback callback = new DispatchCallback(5, this);
                                // The listener runs the callback on the background executor once
                                // the composite future completes.
                                composite.addListener(new FutureCallbackRunner(0, composite, callback), this.backgroundExecutor);
                                return;
                            }
                        }
                        return;
                    }
                }
            }
            // With no cached response this block does nothing, so a session without a primary ad,
            // or with the flag off, gets no dispatch.
            if (cached != null) {
                EventDispatcher config = session.getPrimary();
                EventDispatcher fallback = session.getFallback();
                if (config == null) {
                    config = fallback;
                }
                if (config != null) {
                    Runnable tearTask = new DispatchRunnable(config, 5);
                    this.mainExecutor.execute(tearTask);
                }
            }
        }
    }
}
