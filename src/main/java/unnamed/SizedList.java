/*
 * Concrete ArrayBase whose constructor passes the requested size straight through.
 */
package unnamed;

public final class SizedList extends ArrayBase {
    public SizedList(int size) {
        super(size);
    }
}
