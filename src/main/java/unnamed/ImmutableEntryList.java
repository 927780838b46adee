/*
 * Presents an ImmutableMapData as a read-only list of key-value entries, building a new
 * SimpleImmutableEntry on each get from the map's interleaved array.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Objects;

public final class ImmutableEntryList extends ImmutableEntryBase {
    public final ImmutableMapData backingMap;

    public ImmutableEntryList(ImmutableMapData backingMap) {
        this.backingMap = backingMap;
    }

    @Override
    public final Object get(int index) {
        ImmutableMapData map = this.backingMap;
        // The bound is the entry count, not the array length; index 3 reads slots 6 and 7.
        Checks.checkIndex(index, map.size);
        // Keys and values are stored interleaved: key at 2*index, value right after it.
        int offset = index + index;
        Object key = map.entries[offset];
        Objects.requireNonNull(key);
        Object value = map.entries[offset + 1];
        Objects.requireNonNull(value);
        return new AbstractMap.SimpleImmutableEntry(key, value);
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final int size() {
        return this.backingMap.size;
    }
}
