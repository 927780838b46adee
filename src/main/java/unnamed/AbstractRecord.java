/*
 * Abstract record base whose constructor passes null and zero to RecordBase.
 */
package unnamed;

public abstract class AbstractRecord extends RecordBase implements RecordContract {
    public static final int FLAG_NONE;

    static {
        FLAG_NONE = 0;
    }

    protected AbstractRecord() {
        super(null, 0);
    }
}
