package unnamed;

import java.util.ArrayList;

/**
 * A consent information update in progress. Its listeners run once it succeeds or fails, or at
 * once when added after that. The name goes into the log.
 */
public final class ConsentRequest {
    public final String name;
    public final ArrayList<Runnable> successListeners = new ArrayList<>();
    public final ArrayList<Runnable> failureListeners = new ArrayList<>();
    public boolean done;
    public boolean failed;

    public ConsentRequest(String name) {
        this.name = name;
    }

    public void addSuccessListener(Runnable listener) {
        if (!done) {
            successListeners.add(listener);
        } else if (!failed) {
            listener.run();
        }
    }

    public void addFailureListener(Runnable listener) {
        if (!done) {
            failureListeners.add(listener);
        } else if (failed) {
            listener.run();
        }
    }

    public void complete() {
        finish(false);
    }

    public void fail(String message) {
        TraceLog.traceError(name, message, null);
        finish(true);
    }

    private void finish(boolean failed) {
        if (done) {
            return;
        }
        done = true;
        this.failed = failed;
        for (Runnable listener : failed ? failureListeners : successListeners) {
            listener.run();
        }
        successListeners.clear();
        failureListeners.clear();
    }
}
