/*
 * Performs the waiter and listener atomic operations by holding five reflective field updaters
 * supplied by the caller and delegating to them. setNext and setThread write single fields, while
 * casHead, casItem and casState each compare-and-set a field of an AbstractOwner through
 * CasUtils.compareAndSet, using the listeners, value and waiters updaters respectively.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicFieldUpdaters extends Preconditions {

    public final AtomicReferenceFieldUpdater waiterThreadUpdater;

    public final AtomicReferenceFieldUpdater waiterNextUpdater;

    public final AtomicReferenceFieldUpdater waitersUpdater;

    public final AtomicReferenceFieldUpdater listenersUpdater;

    public final AtomicReferenceFieldUpdater valueUpdater;

    /**
     * Argument order matters: updaters are bound as thread, next, waiters, listeners, value, and
     * the constructor does not check which field each one targets.
     */
    public AtomicFieldUpdaters(AtomicReferenceFieldUpdater atomicReferenceFieldUpdater, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater4, AtomicReferenceFieldUpdater atomicReferenceFieldUpdater5) {
        this.waiterThreadUpdater = atomicReferenceFieldUpdater;
        this.waiterNextUpdater = atomicReferenceFieldUpdater2;
        this.waitersUpdater = atomicReferenceFieldUpdater3;
        this.listenersUpdater = atomicReferenceFieldUpdater4;
        this.valueUpdater = atomicReferenceFieldUpdater5;
    }

    @Override
    public final void setNext(Waiter node, Waiter next) {
        // lazySet is an ordered store without an immediate visibility guarantee to other threads,
        // cheaper than a volatile write; setThread below uses it the same way.
        this.waiterNextUpdater.lazySet(node, next);
    }

    @Override
    public final void setThread(Waiter node, Thread thread) {
        this.waiterThreadUpdater.lazySet(node, thread);
    }

    @Override
    public final boolean casHead(AbstractOwner abstractOwner, Listener listener, Listener listener2) {
        return CasUtils.compareAndSet(this.listenersUpdater, abstractOwner, listener, listener2);
    }

    @Override
    public final boolean casItem(AbstractOwner abstractOwner, Object obj, Object obj2) {
        return CasUtils.compareAndSet(this.valueUpdater, abstractOwner, obj, obj2);
    }

    @Override
    public final boolean casState(AbstractOwner abstractOwner, Waiter waiter, Waiter waiter2) {
        return CasUtils.compareAndSet(this.waitersUpdater, abstractOwner, waiter, waiter2);
    }
}
