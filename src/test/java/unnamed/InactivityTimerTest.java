/*
 * Checks InactivityTimer with a 20 ms duration: its ticks reach the listener on the main looper,
 * and stopTimer ends them. Arrays hold the tick count and the thread flag so the anonymous
 * listener can change them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InactivityTimerTest {
    @Test
    public void ticksReachTheListenerOnTheMainThreadUntilStopped() throws Exception {
        final int[] ticks = {0};
        final boolean[] onMain = {true};
        InactivityTimer timer = new InactivityTimer();
        timer.durationMillis = 20;
        timer.startActivityTimer(null, new TimerListener() {
            @Override
            public void onTimer() {
                ticks[0]++;
                onMain[0] &= Looper.myLooper() == Looper.getMainLooper();
            }
        });
        // 150 ms spans several 20 ms periods; the ticks are queued on the main looper and run only
        // at idle().
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticks[0] > 0);
        assertTrue(onMain[0]);

        timer.stopTimer();
        int stopped = ticks[0];
        // Waiting another 100 ms and then draining the looper would reveal any tick still queued
        // or firing after stopTimer.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, ticks[0]);
    }
}
