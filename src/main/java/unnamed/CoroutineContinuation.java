/*
 * Continuation that re-enters its SuspendTarget. Each step stores the incoming result, sets the
 * top bit of resultState, and calls execute with null and itself.
 */
package unnamed;

public final class CoroutineContinuation extends ContinuationBase
{
    public final SuspendTarget function;
    public Object result;
    public int resultState;
    
    public CoroutineContinuation(final SuspendTarget function, final ContinuationRef parent) {
        super(parent);
        this.function = function;
    }
    
    @Override
    public final Object invokeStep(final Object result) {
        this.result = result;
        this.resultState |= Integer.MIN_VALUE;
        return this.function.execute(null, this);
    }
}
