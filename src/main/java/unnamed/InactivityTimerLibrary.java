package unnamed;

import java.util.ArrayList;

/**
 * The kind-1 constructor (library internals) that was merged into InactivityTimer. No app job
 * reaches it; it is kept here, out of the build, as the other library internals are (README).
 */
final class InactivityTimerLibrary {
    public InactivityTimer(final TimerOwner _timer, final ArrayList _activity, final long durationMillis, final ViewHandle _view, final ListenerHandle _listener) {
        super();
        this.kind = 1;
        this.timer = _timer;
        this.activity = _activity;
        this.durationMillis = durationMillis;
        this.view = _view;
        this.listener = _listener;
    }
}
