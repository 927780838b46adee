/*
 * Value object for an ID3 "CTOC" frame, holding an element id, two flags, child element ids and
 * nested frames. Equality requires the exact same class and compares every field, with the arrays
 * compared element by element.
 */
package unnamed;

import java.util.Arrays;

public final class ChapterTableFrame extends Id3Frame {
    public final boolean isOrdered;
    public final boolean isTopLevel;
    public final String elementId;
    public final String[] childElementIds;
    public final Id3Frame[] subFrames;

    public ChapterTableFrame(String elementId, boolean isOrdered, boolean isTopLevel, String[] childElementIds, Id3Frame[] subFrames) {
        super("CTOC");
        this.elementId = elementId;
        this.isOrdered = isOrdered;
        this.isTopLevel = isTopLevel;
        this.childElementIds = childElementIds;
        this.subFrames = subFrames;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != ChapterTableFrame.class) {
            return false;
        }
        ChapterTableFrame other = (ChapterTableFrame) obj;
        return isOrdered == other.isOrdered && isTopLevel == other.isTopLevel && elementId.equals(other.elementId) && Arrays.equals(childElementIds, other.childElementIds) && Arrays.equals(subFrames, other.subFrames);
    }

    @Override
    public final int hashCode() {
        // The hash covers only the two flags and elementId, not the arrays, so frames that differ
        // only in their children share a hash while equals still tells them apart. For example,
        // ordered true and top-level false gives 528*31*31 + elementId.hashCode().
        return ((((isOrdered ? 1 : 0) + 527) * 31) + (isTopLevel ? 1 : 0)) * 31 + elementId.hashCode();
    }

}
