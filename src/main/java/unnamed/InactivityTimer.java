/*
 * Runs a repeating background java.util.Timer tied to either an activity or a view; each tick runs
 * a TimerTaskRunner that holds this object. A start call records the target and listener, calls
 * the listener's onStart, then creates and schedules the timer. stopTimer cancels the timer and
 * clears the target so a later start can create a new one. Starts are ignored while a timer is
 * running or the duration is not positive, and exceptions are logged rather than thrown.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Timer;

public final class InactivityTimer {
    public long durationMillis;
    public Object timer;
    public Object view;
    public Object listener;
    public Object activity;
    public final int kind;

    /**
     * Leaves durationMillis at 0, so startActivityTimer does nothing until that field is set.
     * startViewTimer sets its own duration.
     */
    public InactivityTimer(boolean b) {
        super();
        this.kind = 0;
    }

    public InactivityTimer() {
        super();
        this.kind = 0;
        this.durationMillis = 1000L;
    }

    public void startActivityTimer(final FragmentActivity _activity, final TimerListener listener) {
        // A non-null timer means one is already running, so a second start is ignored instead of
        // adding another timer.
        if(this.durationMillis > 0L && (Timer)this.timer == null) {
            try {
                if(listener != null) {
                    // A null listener keeps the one from an earlier start.
                    this.listener = listener;
                }

                this.activity = _activity;
                TraceLog.logTrace("BsvTimer", "timerStart for activity: " + this);
                if((TimerListener)this.listener != null) {
                    ((TimerListener)this.listener).onStart();
                }

                // Uses a daemon thread, so the timer does not keep the process alive. With the
                // 1000 ms default, the first tick comes after one second and then one every
                // second.
                this.timer = new Timer("ActivityTimer_BsvTimer", true);
                ((Timer)this.timer).schedule(new TimerTaskRunner(this), this.durationMillis, this.durationMillis);
            }
            catch(Throwable exception) {
                TraceLog.traceError("BsvTimer", "timerStart", exception);
            }
        }
    }

    public void startViewTimer(final View _view, final int durationMillis, final TimerListener listener) {
        // The duration is stored before the checks, so even an ignored call (timer running, null
        // view, or duration 0) overwrites durationMillis.
        if((this.durationMillis = ((long)durationMillis)) > 0L && (Timer)this.timer == null && _view != null) {
            try {
                if(listener != null) {
                    this.listener = listener;
                }

                this.view = _view;
                TraceLog.logTrace("BsvTimer", "timerStart for view: " + this);
                if((TimerListener)this.listener != null) {
                    ((TimerListener)this.listener).onStart();
                }

                this.timer = new Timer("ActivityTimer_BsvTimer", true);
                ((Timer)this.timer).schedule(new TimerTaskRunner(this), this.durationMillis, this.durationMillis);
            }
            catch(Throwable exception) {
                TraceLog.traceError("BsvTimer", "timerStart", exception);
            }
        }
    }

    public void stopTimer() {
        try {
            if((Timer)this.timer != null) {
                TraceLog.logTrace("BsvTimer", "timerStop " + this);
            }

            // The targets are cleared even when no timer was running.
            this.activity = null;
            this.view = null;
            if((Timer)this.timer != null) {
                ((Timer)this.timer).cancel();
                this.timer = null;
            }
        }
        catch(Throwable exception) {
            // Dropping the reference lets the next start create a fresh timer.
            this.timer = null;
            TraceLog.traceError("BsvTimer", "timerStop", exception);
        }
    }

    @Override
    public String toString() {
        // Both constructors set kind to 0, so the default branch is not reached.
        switch(this.kind)
        {
            default:
                return super.toString();
            case 0:
                return new StringBuilder().append("BsvTimer{ Timer="
                        + (((Timer)this.timer == null) ? "null" : "not null")
                        + ", Duration="
                        + this.durationMillis
                        + ", Activity="
                        + ((FragmentActivity)this.activity == null ? "null" : (FragmentActivity)this.activity)
                        + ", Handler="
                        + (((View)this.view == null) ? "null" : "not null")
                        + ", Listener=").append(((TimerListener)this.listener == null) ? "null" : "not null").append('}').toString();
        }
    }
}
