/*
 * Exponential backoff state. Each onFailure sets the next attempt time to now plus a jittered
 * delay, then doubles the delay up to maxDelay and counts the attempt. reset returns to the
 * initial delay, and shouldStop checks the attempt count against a flag-controlled limit. Every
 * state change is synchronized on the instance.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzba;

import java.util.Random;

public final class RetryBackoff {
    public final Random random;
    public final long initialDelay;
    public final long maxDelay;
    public final Clock clock;
    public final BackoffListener listener;

    public long minAttempts;

    public long currentDelay;

    public long attemptCount;

    public long nextAttemptTime;

    public RetryBackoff(long initialDelay, long maxDelay, Clock clock, BackoffListener listener) {
        this.random = new Random();
        this.minAttempts = 5L;
        this.nextAttemptTime = 0L;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.listener = listener;
        this.attemptCount = 0L;
        this.clock = clock;
        reset();
    }

    public final void reset() {
        synchronized (this) {
            this.currentDelay = initialDelay;
            this.attemptCount = 0L;
            this.nextAttemptTime = 0L;
        }
    }

    // Current delay with a random spread of +/- 20%.
    public final long jitteredDelay() {
        synchronized (this) {
            double delta = currentDelay * 0.2;
            long minDelay = (long) (currentDelay - delta);
            long maxEffectiveDelay = (long) (currentDelay + delta);
            // Example: for 1000 ms, delta is 200 and the range is 800 to 1200, so the result is
            // 800 + floor(r * 401) and both ends of the range can occur.
            return minDelay + (long) (random.nextDouble() * (maxEffectiveDelay - minDelay + 1L));
        }
    }

    public final void onFailure() {
        synchronized (this) {
            long elapsedInterval = jitteredDelay();
            ((DefaultClock) clock).getClass();
            long currentTime = System.currentTimeMillis();

            nextAttemptTime = currentTime + elapsedInterval;
            // Example: 1000 becomes 2000; with maxDelay 1500 it is capped at 1500 and stays there.
            currentDelay = Math.min((long) ((double) currentDelay * 2), maxDelay);
            attemptCount++;

            // The listener is told about the backoff only when the logging flag is on.
            if (!(Boolean) zzba.zzc().a(AdFlags.retryLoggingEnabled)) {
                return;
            }
            listener.onBackoff(System.currentTimeMillis(), attemptCount, currentDelay, minAttempts, maxDelay);
        }
    }

    public final boolean shouldStop() {
        synchronized (this) {
            // A negative limit flag disables stopping entirely. Otherwise stopping needs both more
            // attempts than max(minAttempts, limit) and a delay that has reached maxDelay; with
            // limit 3 the threshold is 5, so the sixth failure at full delay stops.
            if (((Integer) zzba.zzc().a(AdFlags.retryAttemptLimit)).intValue() < 0) {
                return false;
            }
            if (attemptCount <= Math.max(minAttempts, ((Integer) zzba.zzc().a(AdFlags.retryAttemptLimit)).intValue()) || currentDelay < maxDelay) {
                return false;
            }
            return true;
        }
    }
}
