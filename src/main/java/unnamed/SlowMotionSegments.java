/*
 * Metadata entry wrapping a list of SlowMotionSegment items that is checked at construction for
 * overlap in list order; equality, hash code and text all come from that list.
 */
package unnamed;

import java.util.ArrayList;

public final class SlowMotionSegments implements MetadataEntry {
    public final ArrayList segments;

    public SlowMotionSegments(ArrayList segments) {
        this.segments = segments;
        boolean overlapping = false;
        // Each start is compared only with the end just before it. [0–100, 100–200] passes, since
        // touching ends are allowed, while [0–100, 50–150] sets overlapping so
        // Checks.checkArgument receives false. An empty or one-item list always passes.
        if (!segments.isEmpty()) {
            long previousEnd = ((SlowMotionSegment) segments.get(0)).endTimeMs;
            for (int i = 1; i < segments.size(); i++) {
                // each segment has to start at or after the end of the one before it
                if (((SlowMotionSegment) segments.get(i)).startTimeMs < previousEnd) {
                    overlapping = true;
                    break;
                }
                previousEnd = ((SlowMotionSegment) segments.get(i)).endTimeMs;
            }
        }
        Checks.checkArgument(!overlapping);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && SlowMotionSegments.class == obj.getClass()) {
                return this.segments.equals(((SlowMotionSegments) obj).segments);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.segments.hashCode();
    }

    @Override
    public final String toString() {
        return "SlowMotion: segments=".concat(this.segments.toString());
    }
}
