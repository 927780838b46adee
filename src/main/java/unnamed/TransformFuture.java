/*
 * Completes itself by applying a subclass transform to the finished result of an input future,
 * when run. Cancellation of the input cancels this future, and a failure of the input or of
 * transform becomes this future's exception. setResult, supplied by the subclass, receives a
 * successful result. Once done, afterDone passes cancellation to the input and drops both
 * references.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public abstract class TransformFuture extends AbstractFuture
        implements Runnable {
    public static final int FLAG_NONE = 0;

    public InputFuture inputFuture;
    public Object function;

    /**
     * The input must not be null. A null function makes run return without doing anything.
     */
    public TransformFuture(InputFuture inputFuture, Object function) {
        this.inputFuture = Objects.requireNonNull(inputFuture);
        this.function = function;
    }

    @Override
    public final void afterDone() {
        propagateCancellation(inputFuture);

        // Drop the references once the future is done.
        inputFuture = null;
        function = null;
    }

    /**
     * Describes the input and the function while they are still held, ignoring the base text
     * whenever a function is present. Example: only a function f gives "function=[f]". Once both
     * are cleared, it returns the base text, or null.
     */
    @Override
    public final String pendingToString() {
        InputFuture localInputFuture = inputFuture;
        Object localFunction = function;
        String superString = super.pendingToString();

        String resultString = "";
        if (localInputFuture != null) {
            String inputString = localInputFuture.toString();
            int length = inputString.length();
            resultString = StringUtils.appendAll(new StringBuilder(length + 16), "inputFuture=[", inputString, "], ");
        }

        if (localFunction != null) {
            int length = resultString.length();
            String functionString = localFunction.toString();
            int length2 = functionString.length();
            // 10 is the length of "function=[", and the extra 1 is for the closing "]".
            int length3 = (length + 10) + length2;
            return StringBuilders.appendAll(new StringBuilder(length3 + 1), resultString, "function=[", functionString, "]");
        } else if (superString != null) {
            return resultString + superString;
        } else {
            return null;
        }
    }

    @Override
    public final void run() {
        InputFuture localInputFuture = inputFuture;
        Object localFunction = function;
        // Returns early when value already holds a BooleanResult, or when an earlier run or
        // afterDone has cleared either reference.
        boolean isCanceled = value instanceof BooleanResult;
        if (isCanceled | (localInputFuture == null) | (localFunction == null)) {
            return;
        }

        // The input is cleared first so that the transformation runs only once.
        this.inputFuture = null;
        if (localInputFuture.isCancelled()) {
            cancelInputFuture(localInputFuture);
            return;
        }

        Object objIn = null;
        Exception e;
        try {
            // ExecutionException is unwrapped to its cause. Cancellation of the input cancels this
            // future without interrupting.
            objIn = FutureUtils.getDone(localInputFuture);
        } catch (CancellationException e2) {
            cancel(false);
            return;
        } catch (ExecutionException e3) {
            setException(e3.getCause());
            return;
        } catch (Exception e4) {
            e = e4;
            setException(e);
            return;
        } catch (Error e5) {
            setException(e5);
            return;
        }

        Object result;
        try {
            result = transform(localFunction, objIn);
        } catch (Throwable e6) {
            // Restores the thread's interrupt flag so code further up the stack can still see it.
            if (e6 instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            setException(e6);
            return;
        } finally {
            // The function is released whether transform succeeded or threw.
            function = null;
        }
        setResult(result);
    }

    /**
     * Applies {@code function} to {@code input}. An exception thrown here fails this future.
     */
    public abstract Object transform(Object function, Object input)
            throws IOException, JSONException, FetchException, StateException, DataException;

    /**
     * Completes this future with the transformed value.
     */
    public abstract void setResult(Object result);
}
