/*
 * Continuation frame for a CoroutineOwner suspend function. On resume it stores the result, flags
 * the label and re-enters doResume with itself.
 */
package unnamed;

public final class ResultContinuation extends ContinuationBase {
    public Object result;
    public StateHolder savedState;
    public Object lastResult;
    public int label;
    public final CoroutineOwner owner;

    public ResultContinuation(CoroutineOwner coroutineOwner, ContinuationBase continuation) {
        super(continuation);
        this.owner = coroutineOwner;
    }

    @Override // unnamed.ContinuationBase
    public final Object invokeSuspend(Object result) {
        this.lastResult = result;
        // Sets the sign bit of label while keeping its lower bits, before doResume reads it.
        this.label |= Integer.MIN_VALUE;
        return this.owner.doResume(this);
    }
}
