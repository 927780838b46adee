/*
 * Holds one CoroutineContext and hands it out through getCoroutineContext; toString shows it as
 * CoroutineScope(coroutineContext=...).
 */
package unnamed;

public final class ContextScope implements CoroutineScopeHolder {
    public final CoroutineContext coroutineContext;

    public ContextScope(CoroutineContext context) {
        this.coroutineContext = context;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }

    public final String toString() {
        return "CoroutineScope(coroutineContext=" + this.coroutineContext + ')';
    }
}
