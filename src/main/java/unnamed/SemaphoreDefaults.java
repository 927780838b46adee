/*
 * Constants for a segment-based semaphore. The spin cycle count and segment size are read through
 * SystemProps under the named properties, and four named symbols serve as marker values.
 */
package unnamed;

public abstract class SemaphoreDefaults {
    public static final int MAX_SPIN_CYCLES = SystemProps.getInt(100, 12, "kotlinx.coroutines.semaphore.maxSpinCycles");
    public static final NamedSymbol PERMIT = new NamedSymbol("PERMIT", 4);
    public static final NamedSymbol TAKEN = new NamedSymbol("TAKEN", 4);
    public static final NamedSymbol BROKEN = new NamedSymbol("BROKEN", 4);
    public static final NamedSymbol CANCELLED = new NamedSymbol("CANCELLED", 4);
    public static final int SEGMENT_SIZE = SystemProps.getInt(16, 12, "kotlinx.coroutines.semaphore.segmentSize");
}
