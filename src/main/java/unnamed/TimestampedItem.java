/*
 * Holds a list of items sharing one timestamp. compareTo orders instances by timestamp, ascending.
 * The starting value, Long.MIN_VALUE + 1, makes unset instances sort first.
 */
package unnamed;

import java.util.ArrayList;

public final class TimestampedItem implements Comparable {

    public final ArrayList items = new ArrayList();
    public long timestampUs = -9223372036854775807L;

    @Override
    public final int compareTo(Object obj) {
        TimestampedItem that = (TimestampedItem) obj;
        return Long.compare(this.timestampUs, that.timestampUs);
    }
}
