/*
 * Int array store used in two ways over the same fields. addEntry records (position, distance)
 * pairs during RecyclerView prefetch collection, with count as the number of pairs. enqueue treats
 * entries as a growable circular queue, with head and tail as indices and count as the index mask.
 * collectPositions resets count to 0, lets the layout manager fill in pairs, and then reports any
 * new maximum to the layout.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

public final class PrefetchRegistry {
    public int[] entries;

    public int count;

    public int head;

    public int tail;

    public PrefetchRegistry() {
        // Starting state for the queue is 8 slots with mask 7. The int constructor instead leaves
        // entries null and count 0.
        count = 7;
        entries = new int[8];
    }

    public void addEntry(int position, int distance) {
        if (position < 0) {
            ExceptionHelper.throwIllegalArgument("Layout positions must be non-negative");
            return;
        }
        if (distance < 0) {
            ExceptionHelper.throwIllegalArgument("Pixel distance must be non-negative");
            return;
        }
        // Pair i occupies indices 2i and 2i+1. Starting from the int constructor, the first call
        // allocates 4 slots filled with -1; the third call has pos 4 >= 4 and grows the array to
        // count*4 = 8.
        int pos = count * 2;
        int[] array = entries;
        if (array == null) {
            entries = new int[4];
            Arrays.fill(entries, -1);
        } else if (pos >= array.length) {
            int[] newArray = new int[count * 4];
            System.arraycopy(array, 0, newArray, 0, array.length);
            entries = newArray;
        }
        int[] current = entries;
        current[pos] = position;
        current[pos + 1] = distance;
        count++;
    }

    public void collectPositions(RecyclerView recyclerView, boolean forwardDirection) {
        count = 0;
        int[] array = entries;
        if (array != null) {
            // Filling with -1 clears the pairs left over from the previous pass.
            Arrays.fill(array, -1);
        }
        LayoutManager layout = recyclerView.mLayout;
        if (recyclerView.mAdapter == null || layout == null || !layout.mItemPrefetchEnabled) {
            return;
        }
        if (forwardDirection) {
            if (!recyclerView.mAdapterHelper.hasPendingUpdates()) {
                layout.collectInitialPrefetchPositions(recyclerView.mAdapter.getItemCount(), this);
            }
        } else if (!recyclerView.hasPendingAdapterUpdates()) {
            layout.collectAdjacentPrefetchPositions(head, tail, recyclerView.mState, this);
        }
        // Only a new record count updates the layout's maximum and triggers a resize of the view
        // cache.
        if (count > layout.mPrefetchMaxCountObserved) {
            layout.mPrefetchMaxCountObserved = count;
            layout.mPrefetchMaxObservedInInitialPrefetch = forwardDirection;
            recyclerView.mRecycler.updateViewCacheSize();
        }
    }

    // Circular queue: count holds the capacity mask, the array doubles when full.
    public void enqueue(int value) {
        int[] array = entries;
        int oldTail = tail;
        array[oldTail] = value;
        int newTail = (oldTail + 1) & count;
        tail = newTail;
        int oldHead = head;
        if (newTail != oldHead) {
            return;
        }
        int length = array.length;
        int headPart = length - oldHead;
        int newCapacity = length + length;
        int[] grown = new int[newCapacity];
        // Example: a full queue with capacity 8 and head 3 gives headPart 5. array[3..8) is copied
        // to grown[0..5) and array[0..3) to grown[5..8), leaving head 0, tail 8 and mask 15.
        System.arraycopy(array, oldHead, grown, 0, headPart);
        System.arraycopy(entries, 0, grown, headPart, head);
        entries = grown;
        head = 0;
        tail = length;
        count = newCapacity - 1;
    }

    public PrefetchRegistry(int ignored) {}
}
