/*
 * A window onto a range of a BaseList that stores only the base list, a start offset and a length,
 * and reads each element by adding the offset to the index.
 */
package unnamed;

import java.util.List;

public final class SubListView extends ListBase {
    public final BaseList base;

    public final int offset;
    public final int size;

    public SubListView(BaseList base, int offset, int toIndex) {
        super(0);
        this.base = base;
        this.offset = offset;
        Preconditions.checkFromToIndex(offset, toIndex, base.length());
        this.size = toIndex - offset;
    }

    @Override
    public final int length() {
        return size;
    }

    @Override
    public final Object get(int index) {
        Preconditions.checkIndex(index, size);
        int offsetIndex = offset + index;
        return base.get(offsetIndex);
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        Preconditions.checkFromToIndex(fromIndex, toIndex, size);
        int offset = this.offset;
        // Nested views are flattened so the new view reads the base list directly, e.g. offset 2
        // and subList(1, 3) cover base indices 3 up to 5.
        return new SubListView(base, offset + fromIndex, offset + toIndex);
    }
}
