package unnamed;

/**
 * Listener of an InactivityTimer: onStart when the timer starts, onTimer on every tick, on the
 * main thread.
 */
public interface TimerListener {
    default void onStart() {
    }

    void onTimer();
}
