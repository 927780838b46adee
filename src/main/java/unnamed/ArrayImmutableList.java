/*
 * Immutable list backed by a plain array whose first length slots hold the elements. The view
 * always starts at index zero and is never partial, and index checks compare against length rather
 * than the array's own size.
 */
package unnamed;

import java.util.Objects;

public final class ArrayImmutableList extends ImmutableList {
    /**
     * Shared empty instance backed by a zero-length array.
     */
    public static final ArrayImmutableList EMPTY = new ArrayImmutableList(new Object[0], 0);
    public final transient Object[] elements;
    public final transient int length;

    public ArrayImmutableList(Object[] objArr, int i) {
        this.elements = objArr;
        this.length = i;
    }

    @Override
    public final Object[] getInternalArray() {
        return this.elements;
    }

    @Override
    public final int getInternalArrayStart() {
        return 0;
    }

    @Override
    public final int getInternalArrayEnd() {
        return this.length;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        // Copies exactly length elements to the front of objArr and returns that count; objArr
        // must have at least length slots, or arraycopy throws.
        int i = this.length;
        System.arraycopy(this.elements, 0, objArr, 0, i);
        return i;
    }

    @Override
    public final Object get(int index) {
        ColorUtils.checkIndex(index, this.length);
        Object obj = this.elements[index];
        // A null slot inside the range throws NullPointerException instead of being returned.
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
