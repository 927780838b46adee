package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * The task of an InactivityTimer. java.util.Timer runs it on its own thread, so each tick is
 * posted to the main thread, where the listener is called while the timer is still running.
 */
public final class TimerTaskRunner extends TimerTask {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final InactivityTimer owner;
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            TimerListener listener = (TimerListener) owner.listener;
            if (owner.timer == null || listener == null) {
                return;
            }
            try {
                listener.onTimer();
            } catch (Throwable e) {
                TraceLog.traceError("BsvTimer", "onTimer", e);
            }
        }
    };

    public TimerTaskRunner(InactivityTimer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        mainHandler.post(tick);
    }
}
