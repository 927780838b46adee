/*
 * Function that clears both references on a Slot and then, in a compare-and-set loop, decrements
 * the tracker's counter if its bits 27-30 still equal the expected epoch value. It always returns
 * Unit.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class ResetFunction implements Function1 {
    public final Slot owner;
    public final Tracker tracker;
    public final Epoch expected;

    public ResetFunction(Slot owner, Tracker tracker, Epoch expected) {
        this.owner = owner;
        this.tracker = tracker;
        this.expected = expected;
    }

    @Override
    public final Object invoke(Object r) {
        owner.first = null;
        owner.second = null;
        AtomicInteger counter = tracker.state;
        int targetError = expected.value;
        // Decrement the counter only while its bits 27-30 still hold the expected value.
        while (true) {
            int current = counter.get();
            int error = current >>> 27 & 0xF;
            int updated = current;
            if (error == targetError) {
                updated = current - 1;
            }
            // When the bits differ, the loop writes back the unchanged value and still finishes; a
            // failed compareAndSet just rereads and retries. Example: (3<<27)+5 with expected 3
            // becomes (3<<27)+4.
            if (counter.compareAndSet(current, updated)) {
                return Unit.INSTANCE;
            }
        }
    }
}
