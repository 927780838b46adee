/*
 * Continuation state for a suspend function. On invokeSuspend it stores the incoming result, sets
 * the sign bit of labelBits, and calls the function's execute with itself as the continuation.
 */
package unnamed;

public final class SuspendingContinuation extends ContinuationBase {
    public CoroutineJob scope;
    public final SuspendFunction suspendFunction;
    public SuspendFunction coroutine;
    public Object result;
    public int labelBits;
    public boolean started;

    public SuspendingContinuation(SuspendFunction suspend, ContinuationBase continuation) {
        super(continuation);
        this.suspendFunction = suspend;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.suspendFunction.execute(false, this);
    }
}
