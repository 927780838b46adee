/*
 * Keeps a tree of PathNode subscriptions under one root NodeParent and drives events through it.
 * refresh takes the observers along one pointer's path, reuses the longest matching chain of
 * existing nodes and hangs new nodes below it. It also records in entrySet which entries each
 * pointer id touched, and can prune the tree with that record. tryDispatch runs each root child
 * through dispatchMain and then dispatchFinal. While the dispatching flag is set, unregister and
 * flushPending only raise pending flags, and tryDispatch applies them once the dispatch ends.
 */
package unnamed;

import java.util.List;

public final class EventDispatcher {

    /**
     * Root of the tree; its children are the top-level PathNodes, and its stack is reused as
     * scratch space by unregister.
     */
    public final NodeParent subscriptions;
    public boolean dispatching;
    public boolean pendingClear;
    /**
     * Maps each pointer id passed to refresh to the ObjectList of entries on that pointer's path;
     * it is emptied at the start of every refresh.
     */
    public final LongObjectMap entrySet;
    public boolean pendingUpdate;
    public final CoordinateSpace source;
    /**
     * Observers whose removal was asked for during a dispatch; tryDispatch unregisters them
     * afterwards and then clears the list.
     */
    public final ObjectList pendingList;

    public boolean pendingRemoval;

    public EventDispatcher(CoordinateSpace source) {
        this.source = source;

        pendingList = new ObjectList();
        subscriptions = new NodeParent();
        LongObjectMap map = new LongObjectMap();
        map.metadata = HashTables.EMPTY_GROUP;
        map.keys = LongArrays.EMPTY;
        map.values = ObjectArrays.EMPTY;
        // The map starts with the shared empty tables and then gets storage for 10 entries, so
        // refresh never has to allocate it.
        map.initializeStorage(HashTables.unloadedCapacity(10));
        entrySet = map;
    }

    /**
     * Rebuilds the path for one pointer id: observers are taken in list order, each one a child of
     * the previous. With sweep set, every root child is then pruned against every recorded id.
     */
    public final void refresh(long currentState, List observers, boolean sweep) {

        // clear the map while keeping its storage
        LongObjectMap set = entrySet;
        set.size = 0;
        long[] oldMeta = set.metadata;
        if (oldMeta != HashTables.EMPTY_GROUP) {
            ArrayUtils.fillEmpty(oldMeta);
            long[] resetMeta = set.metadata;
            int capacity = set.capacity;
            int groupIndex = capacity >> 3;
            long groupWord = resetMeta[groupIndex];
            // Sets the metadata byte just past the last slot back to all ones after the fill; for
            // capacity 10 that is byte 2 (shift 16) of word 1.
            long sentinel = 255L << ((capacity & 7) << 3);
            resetMeta[groupIndex] = groupWord & ~sentinel | sentinel;
        }
        ArrayUtils.fill(set.values, null, 0, set.capacity);
        // size is zero at this point, so the growth limit is the full load limit of the current
        // capacity.
        set.growthLimit = HashTables.loadedCapacity(set.capacity) - set.size;

        NodeParent prev = subscriptions;
        // While true, each observer is first looked up among the children of the previous node.
        // After the first miss it stays false, and every later observer gets a new node without a
        // search.
        boolean found = true;
        for (int i = 0, mutable = observers.size(); i < mutable; i++) {
            InputNode det = (InputNode) observers.get(i);
            // Detached observers are skipped entirely, so the next attached observer hangs
            // directly under the last node that was placed.
            if (!det.attached) continue;

            det.detachAction = new NodeLambda(2, this, det);

            PathNode entry;
            matched:
            {
                if (found) {
                    NodeVector list = prev.children;
                    Object[] elements = list.items;
                    int size = list.size;
                    Object match = null;
                    for (int p = 0; p < size; p++) {
                        if (Equality.equal(((PathNode) elements[p]).inputNode, det)) {
                            match = elements[p];
                            break;
                        }
                    }
                    entry = (PathNode) match;
                    if (entry != null) {
                        // An existing node is marked retained and takes on the pointer id.
                        // Example: the tree holds A->B and the observers are [A,B,C]: A and B are
                        // reused this way and C is created under B.
                        entry.retained = true;
                        entry.pointerIds.add(currentState);
                        ObjectList list2 = (ObjectList) set.get(currentState);
                        if (list2 == null) {
                            list2 = new ObjectList();
                            set.set(currentState, list2);
                        }
                        list2.add(entry);
                        break matched;
                    }
                    found = false;
                }
                entry = new PathNode(det);
                entry.pointerIds.add(currentState);
                ObjectList list2 = (ObjectList) set.get(currentState);
                if (list2 == null) {
                    list2 = new ObjectList();
                    set.set(currentState, list2);
                }
                list2.add(entry);
                // A new node joins the previous node's children, so the chain extends one level
                // deeper.
                prev.children.add(entry);
            }
            // The next observer is matched or attached one level below this entry.
            prev = entry;
        }

        if (sweep) {
            long[] keys = set.keys;
            Object[] blocks = set.values;
            long[] meta = set.metadata;
            int endIndex = meta.length - 2;
            if (endIndex >= 0) {
                int bits = 0;
                while (true) {
                    long word = meta[bits];
                    // skip groups without any occupied slot
                    if ((~word << 7 & word & 0x8080808080808080L) != 0x8080808080808080L) {
                        // limit is 8 for every group before endIndex and 7 for the group at
                        // endIndex. Example: for bits < endIndex, ~(bits - endIndex) is
                        // non-negative and the shift gives 0; for bits == endIndex, ~0 is -1 and
                        // the shift gives 1.
                        int limit = 8 - (~(bits - endIndex) >>> 31);
                        for (int slot = 0; slot < limit; slot++) {
                            // A metadata byte below 128 (high bit clear) marks an occupied slot;
                            // its index is the group number times 8 plus the slot.
                            if ((word & 0xffL) < 128L) {
                                int oldHash = (bits << 3) + slot;
                                long key = keys[oldHash];
                                ObjectList value = (ObjectList) blocks[oldHash];
                                NodeVector list = subscriptions.children;
                                Object[] elements = list.items;
                                int size = list.size;
                                for (int p = 0; p < size; p++) {
                                    ((PathNode) elements[p]).prune(key, value);
                                }
                            }
                            // Shifts the next slot's metadata byte into the low eight bits that
                            // the check above reads.
                            word >>= 8;
                        }
                        // Only the last group has a limit under 8, so the sweep ends right after
                        // scanning it.
                        if (limit != 8) {
                            return;
                        }
                    }
                    if (bits == endIndex) return;
                    bits++;
                }
            }
        }
    }

    /**
     * Returns whether any root child reported it is still active after the main or final pass. It
     * returns false without dispatching when the cache cannot be built.
     */
    public final boolean tryDispatch(DelegatingHolder signal, boolean silent) {
        EventChanges changes = (EventChanges) signal.payload;
        boolean cached = subscriptions.buildCache(changes, source, signal, silent);
        NodeVector list = subscriptions.children;
        if (!cached) {
            return false;
        }
        // From here until the flag is cleared, unregister and flushPending only record their
        // request and return.
        dispatching = true;

        Object[] elements = list.items;
        int size = list.size;
        boolean active = false;
        for (int p = 0; p < size; p++) {
            // The call runs for every child; the result is only ORed into active, so no child is
            // skipped once one returns true.
            active = ((PathNode) elements[p]).dispatchMain(signal, silent) ? true : active;
        }
        // The list is read again for the final pass, in the same order as the main pass.
        Object[] q = list.items;
        int size1 = list.size;
        boolean keepAlive = false;
        for (int i = 0; i < size1; i++) {

            keepAlive = ((PathNode) q[i]).dispatchFinal(signal) ? true : keepAlive;
        }

        subscriptions.cleanUpHits(signal);
        boolean canDispatch = active || keepAlive;
        dispatching = false;
        // Deferred work is applied after the flag is cleared, so these calls act at once: removals
        // first, then the flush, then the clear.
        if (pendingRemoval) {
            pendingRemoval = false;
            ObjectList pending = pendingList;
            int cnt = pending.size;
            for (int i = 0; i < cnt; i++) {
                InputNode item = (InputNode) pending.get(i);
                unregister(item);
            }
            pending.clear();
        }
        if (pendingUpdate) {
            pendingUpdate = false;
            flushPending();
        }
        if (pendingClear) {
            pendingClear = false;
            subscriptions.children.clear();
        }

        return canDispatch;
    }

    /**
     * Cancels every top-level PathNode and then empties the root's children; during a dispatch it
     * only sets pendingUpdate.
     */
    public final void flushPending() {
        if (dispatching) {
            pendingUpdate = true;
            return;
        }
        NodeParent bucket = subscriptions;
        NodeVector children = bucket.children;
        Object[] elements = children.items;
        int size = children.size;
        for (int i = 0; i < size; i++) {
            ((PathNode) elements[i]).cancel();
        }
        if (pendingClear) {
            pendingClear = true;
            return;
        }
        bucket.children.clear();
    }

    /**
     * Removes every node, at any depth, whose inputNode equals the observer and cancels it. During
     * a dispatch the observer is queued in pendingList instead.
     */
    public final void unregister(InputNode observer) {
        if (dispatching) {
            pendingRemoval = true;
            pendingList.add(observer);
            return;
        }

        NodeParent node = subscriptions;
        ObjectList stack = node.stack;
        // The root's shared stack is cleared first, so nothing left over from an earlier walk is
        // visited.
        stack.clear();
        stack.add(node);
        while (stack.isNotEmpty()) {
            NodeParent current = (NodeParent) stack.removeAt(stack.size - 1);
            int index = 0;
            while (true) {
                NodeVector list = current.children;
                if (index >= list.size) {
                    break;
                }
                PathNode vm = (PathNode) list.items[index];
                if (Equality.equal(vm.inputNode, observer)) {
                    // A removed node's children are not pushed, so its subtree is dropped with it
                    // and not searched further.
                    current.children.remove(vm);
                    vm.cancel();
                } else {
                    stack.add(vm);
                    // The index moves on only when nothing was removed; the bound is read again
                    // from list.size on every pass.
                    index++;
                }
            }
        }
    }
}
