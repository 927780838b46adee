/*
 * Pairs a NodeValue with an int index, both fixed at construction.
 */
package unnamed;

public final class IndexedValue {
    public final int index;
    public final NodeValue value;

    public IndexedValue(NodeValue value, int index) {
        this.index = index;
        this.value = value;
    }
}
