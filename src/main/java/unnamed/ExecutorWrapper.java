/*
 * Executor that forwards tasks to a wrapped service. In mode 0 each task is first wrapped in a
 * DelegatingRunnable; in every other mode the task is passed through unchanged.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorWrapper implements Executor {
    public final int mode;
    public final Executor delegate;

    public ExecutorWrapper(ExecutorService service, int mode) {
        this.mode = mode;
        this.delegate = service;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                DelegatingRunnable wrapper = new DelegatingRunnable(14, runnable);
                delegate.execute(wrapper);
                break;
            default:
                delegate.execute(runnable);
                break;
        }
    }
}
