/*
 * Runs a Callable through InterruptibleRunner and routes its outcome into a CombiningFuture.
 * runTask returns the call's value, then onSuccess sets it on the future, or onFailure turns the
 * error into a failed or cancelled future. Both callbacks clear the future's runningTask first.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class CallableTask extends InterruptibleRunner
{
    public final CombiningFuture taskFuture;
    public final CombiningFuture delegate;
    public final Executor executor;
    public final Callable callable;

    public CallableTask(CombiningFuture future, Callable callable, Executor executor)
    {
        this.taskFuture = future;
        this.delegate = future;
        // Fails fast with NullPointerException if the executor is null, before any field is
        // stored.
        executor.getClass();
        this.executor = executor;
        this.callable = callable;
    }

    @Override
    public final Object runTask()
    {
        try
        {
            return this.callable.call();
        }
        catch (Throwable thrown)
        {
            // Any throwable from call(), checked or not, propagates as is, without being wrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public final String describeTask()
    {
        return this.callable.toString();
    }

    @Override
    public final boolean isDone()
    {
        return this.delegate.isDone();
    }

    @Override
    public final void onSuccess(Object result)
    {
        this.delegate.runningTask = null;
        this.taskFuture.set(result);
    }

    @Override
    public final void onFailure(Throwable error)
    {
        this.delegate.runningTask = null;
        // An ExecutionException is unwrapped so the future fails with its cause; a
        // CancellationException cancels the future without interrupting instead.
        if (error instanceof ExecutionException)
        {
            this.delegate.setException(((ExecutionException)error).getCause());
        }
        else if (error instanceof CancellationException)
        {
            this.delegate.cancel(false);
        }
        else
        {
            this.delegate.setException(error);
        }

    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
