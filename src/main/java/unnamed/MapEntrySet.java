/*
 * Entry set backed by an ArrayBackedMap. Membership is answered by looking the key up in the map,
 * while iteration and array copying go through a list view built as an EntrySetList. The size is
 * the count given at construction and is not recomputed.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * An immutable set view of the entries of a map.
 */
public final class MapEntrySet extends ReadOnlySet {
    /**
     * The map this entry set is contained in.
     */
    public final transient ArrayBackedMap map;

    public final transient Object[] entries;

    public final transient int count;

    public MapEntrySet(ArrayBackedMap map, Object[] entries, int count) {
        this.map = map;
        this.entries = entries;
        this.count = count;
    }

    @Override
    public final int copyIntoArray(Object[] array) {
        return asList().copyIntoArray(array);
    }

    @Override
    public final boolean contains(Object arg) {
        if (arg instanceof Map.Entry) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) arg;
            Object key = entry.getKey();
            Object value = entry.getValue();
            // A null entry value always yields false; otherwise the map's value for the key must
            // equal the entry's value.
            return value != null && value.equals(map.get(key));
        }
        return false;
    }

    @Override
    public final ImmutableListBase createAsList() {
        return new EntrySetList(this);
    }

    @Override
    public final Iterator iterator() {
        return asList().listIterator(0);
    }

    @Override
    public final int size() {
        return count;
    }
}
