/*
 * Tracks a state of 1, 2 or 3 under a lock: setMbsState moves it between 1 and 2, and state 3
 * falls back to 1 once a flag-configured interval has passed. Each transition first runs
 * checkExpiry, then changes state only if it currently equals the expected source value.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzba;

public final class MbsStateController {
    public final TimeSource clock;
    public final Object lock = new Object();
    /**
     * Set when the state becomes 3; the expiry check measures from this moment.
     */
    public volatile long lastTimestamp = 0;
    public final EventFactory settingsStore;
    public volatile int state = 1;

    public MbsStateController(TimeSource timeSource, EventFactory eventFactory) {
        this.clock = timeSource;
        this.settingsStore = eventFactory;
    }

    public final void checkExpiry() {
        ((SystemTimeSource) this.clock).getClass();
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (this.lock) {
            // Entered at 1000 ms with an expiry of 500: any check at 1500 ms or later resets the
            // state to 1.
            if (this.state == 3 && this.lastTimestamp + ((Long) zzba.zzc().a(AdFlags.MBS_STATE_EXPIRY)).longValue() <= currentTimeMillis) {
                this.state = 1;
            }
        }
    }

    public final void transitionState(int i, int i2) {
        checkExpiry();
        Object obj = this.lock;
        ((SystemTimeSource) this.clock).getClass();
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (obj) {
            // A mismatched source state makes the call a no-op, so repeated or out-of-order calls
            // change nothing.
            if (this.state == i) {
                this.state = i2;
                if (this.state == 3) {
                    this.lastTimestamp = currentTimeMillis;
                }
            }
        }
    }

    public final void setMbsState(boolean z) {
        // Reporting is optional and happens before the transition, whether or not the transition
        // then applies.
        if (((Boolean) zzba.zzc().a(AdFlags.MBS_STATE_LOGGING)).booleanValue()) {
            Event event = this.settingsStore.create();
            event.put("action", "mbs_state");
            event.put("mbs_state", true != z ? "0" : "1");
            event.report();
        }
        if (z) {
            transitionState(1, 2);
        } else {
            transitionState(2, 1);
        }
    }
}
