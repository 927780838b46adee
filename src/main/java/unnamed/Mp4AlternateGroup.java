/*
 * Metadata entry wrapping a single alternate group id, which alone decides equality and also
 * serves directly as the hash code.
 */
package unnamed;

/**
 * A {@link MetadataEntry} implementation for mp4 alternate group.
 */
public final class Mp4AlternateGroup implements MetadataEntry {
    /**
     * Alternate group id.
     */
    public final int groupId;

    public Mp4AlternateGroup(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Mp4AlternateGroup)) {
            return false;
        }
        return groupId == ((Mp4AlternateGroup) other).groupId;
    }

    @Override
    public final int hashCode() {
        return groupId;
    }

    @Override
    public final String toString() {
        int groupId = this.groupId;
        int length = String.valueOf(groupId).length();
        // The capacity is the 19 characters of "Mp4AlternateGroup: " plus the digit count of the
        // id; for example, id 12 gives 21.
        return StringUtils.buildString(new StringBuilder(length + 19), "Mp4AlternateGroup: ", groupId);
    }
}
