/*
 * Forwards every overlay callback to the delegate unchanged; two of them also log an analytics
 * event after delegating.
 */
package unnamed;

import com.google.android.gms.ads.internal.overlay.zzr;

public final class OverlayListenerForwarder implements zzr {
    public final OverlayCallbacks delegate;
    public final AnalyticsSink analytics;

    public OverlayListenerForwarder(OverlayCallbacks delegate, AnalyticsSink analytics) {
        this.delegate = delegate;
        this.analytics = analytics;
    }

    @Override
    public final void zzdT() {
        this.delegate.zzdT();
    }

    @Override
    public final void zzdU(int reason) {
        this.delegate.zzdU(reason);
        // The event is logged only after the delegate returns, so an exception from the delegate
        // skips it. The reason code goes to the delegate alone.
        this.analytics.logEvent(OverlayDismissEvent.INSTANCE);
    }

    @Override
    public final void zzdo() {
        this.delegate.zzdo();
    }

    @Override
    public final void zzdp() {
        this.delegate.zzdp();
    }

    @Override
    public final void zzdq() {
        this.delegate.zzdq();
    }

    @Override
    public final void zzdv() {
        this.delegate.zzdv();
    }

    @Override
    public final void zzdw() {
        this.delegate.zzdw();
    }

    @Override
    public final void zzdx() {
        this.delegate.zzdx();
    }

    @Override
    public final void zzdy() {
        this.delegate.zzdy();
    }

    @Override
    public final void zzdz() {
        this.delegate.zzdz();
    }

    @Override
    public final void zzh() {
        this.delegate.zzh();
        // Here too the event follows the delegate call and is skipped if that call throws.
        this.analytics.logEvent(OverlayReadyEvent.INSTANCE);
    }
}
