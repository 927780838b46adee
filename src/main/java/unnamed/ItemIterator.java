/*
 * Read-only iterator over the groups of a GroupTable. The kind-0 constructor records the table's
 * modCount and refuses to start while the table is writing. next then checks that count, walks the
 * int array groups at five ints per group, and gives each GroupEntry the recorded count.
 */
package unnamed;

import java.util.Iterator;

public final class ItemIterator implements Iterator, ReadOnlyMarker {

    public final int kind;

    public final GroupTable collection;

    public int cursor;

    public int expectedModCount;

    public final int limit;

    public ItemIterator(GroupTable collection, int cursor, int limit) {
        this.kind = 0;
        this.collection = collection;
        this.limit = limit;
        this.cursor = cursor;
        this.expectedModCount = collection.modCount;
        if (collection.writing) {
            ConcurrencyChecks.throwConcurrentModification();
        }
    }

    /**
     * Kind 1 stores modCount in cursor. hasNext and next handle only kind 0; for any other kind
     * they end in the NullPointerException from throw null.
     */
    public ItemIterator(GroupTable collection, int limit, GroupInfo info, GroupPath path) {
        this.kind = 1;

        this.collection = collection;
        this.limit = limit;
        this.cursor = collection.modCount;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.cursor < this.limit;
            default:
                throw null;
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                GroupTable table = this.collection;
                int expected = this.expectedModCount;
                int modCount = table.modCount;
                if (modCount != expected) {
                    ConcurrencyChecks.throwConcurrentModification();
                }
                int index = this.cursor;
                // The cursor moves on by the value at offset 3 of the current group's five-int
                // record. For example, index 0 with groups[3] = 4 moves to 4, skipping the entries
                // in between.
                this.cursor = table.groups[(index * 5) + 3] + index;
                return new GroupEntry(table, index, expected);
            default:
                throw null;
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException(
                        "Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException(
                        "Operation is not supported for read-only collection");
        }
    }
}
