package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * An immutable set view of the entries of a map.
 */
public final class MapEntrySet extends VersionInfo {
    /**
     * The map this entry set is contained in.
     */
    public final transient ArrayBackedMap map;

    public final transient Object[] entries;

    public final transient int count;

    public MapEntrySet(ArrayBackedMap import_map, Object[] import_entries, int import_count) {
        this.map = import_map;
        this.entries = import_entries;
        this.count = import_count;
    }

    @Override
    public final int copyIntoArray(Object[] result_store) {
        return asList().copyIntoArray(result_store);
    }

    @Override
    public final boolean contains(Object arg) {
        if (arg instanceof Map.Entry) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) arg;
            Object key = entry.getKey();
            Object value = entry.getValue();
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
