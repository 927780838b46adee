/*
 * A map wrapper whose values are Provider objects; toPlainMap turns each value into its plain form
 * with toPlain and returns an unmodifiable map with the same keys.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ConvertedMap extends MapBase {
    public static final int TYPE_DEFAULT;

    static {
        TYPE_DEFAULT = 0;
        ValueProvider.of(Collections.EMPTY_MAP);
    }

    public ConvertedMap(LinkedHashMap map) {
        super(map);
    }

    /**
     * Returns a TypedMap of the given type, not a ConvertedMap.
     */
    public static TypedMap create(int type) {
        return new TypedMap(type);
    }

    @Override
    public final Map toPlainMap() {
        Map result = Transactions.newMapWithCapacity(this.map.size());

        for (Map.Entry<Object, Provider> entry : (Set<Map.Entry<Object, Provider>>) this.map.entrySet()) {
            result.put(entry.getKey(), ((Provider) entry.getValue()).toPlain());
        }

        return Collections.unmodifiableMap(result);
    }
}
