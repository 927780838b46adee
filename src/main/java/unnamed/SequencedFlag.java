/*
 * Immutable record of an id, a timestamp and a boolean flag, all set once in the constructor.
 */
package unnamed;

public final class SequencedFlag {
    public final boolean flag;
    public final int id;
    public final long timestamp;

    public SequencedFlag(int id, long timestamp, boolean flag) {
        this.timestamp = timestamp;
        this.flag = flag;
        this.id = id;
    }
}
