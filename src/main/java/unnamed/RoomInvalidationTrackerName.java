/*
 * A context element under key DEFAULT_NAME whose name is a fixed, final string. Equality and
 * hashCode use only that name, so any two instances compare equal and share one hash; toString
 * wraps the name in CoroutineName(...).
 */
package unnamed;

public final class RoomInvalidationTrackerName extends ContextElement {
    public static final ElementKey DEFAULT_NAME = new ElementKey(7);
    public final String name = "Room Invalidation Tracker Refresh";

    public RoomInvalidationTrackerName() {
        super(DEFAULT_NAME);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RoomInvalidationTrackerName)) {
            return false;
        }
        RoomInvalidationTrackerName coroutineName = (RoomInvalidationTrackerName) other;
        return ObjectUtil.equal(this.name, coroutineName.name);
    }

    public final int hashCode() {
        return this.name.hashCode();
    }

    public final String toString() {
        return StringBuilders.appendAndBuild(new StringBuilder("CoroutineName("), this.name, ')');
    }
}
