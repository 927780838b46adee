/*
 * Reports elapsed time since boot in nanoseconds, with clockType choosing the source.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedClockSource extends ClockSource {
    public final int clockType;

    public ElapsedClockSource(int i) {
        super(0);
        this.clockType = i;
    }

    @Override
    public final long elapsedNanos() {
        switch (clockType) {
            case 0:
                return SystemClock.elapsedRealtimeNanos();
            default:
                // Any other type scales millisecond elapsedRealtime by one million, so 1500 ms
                // becomes 1,500,000,000 ns with no sub-millisecond detail.
                return SystemClock.elapsedRealtime() * 1000000L;
        }
    }
}
