/*
 * Executor that posts each task to an Android Handler's message queue. The kind field selects the
 * behaviour. Kinds 0 and 1 reject a null task and throw RejectedExecutionException when post
 * returns false. Every other kind posts the task and ignores post's result.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final Handler handler;
    public final int kind;

    /**
     * The provider argument is not stored, and this constructor always uses kind 4, which posts
     * without checking the result.
     */
    public HandlerExecutor(HandlerProvider handlerProvider, Handler handler) {
        this.kind = 4;
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (kind) {
            case 0:
                // Calling getClass on a null runnable throws NullPointerException before anything
                // is posted.
                runnable.getClass();
                // Handler.post returns false when the handler's looper is quitting, so the task
                // would never run.
                if (!handler.post(runnable)) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                return;
            case 1:
                runnable.getClass();
                if (!handler.post(runnable)) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                return;
            case 2:
                handler.post(runnable);
                return;
            case 3:
                handler.post(runnable);
                return;
            case 4:
                handler.post(runnable);
                return;
            case 5:
                handler.post(runnable);
                return;
            default:
                handler.post(runnable);
                return;
        }
    }

    public HandlerExecutor(Handler handler, int i) {
        this.kind = i;
        this.handler = handler;
    }
}
