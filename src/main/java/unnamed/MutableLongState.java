/*
 * Holds a long value whose versions live in a chain of LongRecord objects starting at head, so
 * that snapshots can see different values. Reads go through SnapshotManager.readable. Writes take
 * SnapshotManager.lock, obtain a writable record for the current scope, and then report the change
 * with notifyWrite. Concurrent changes merge only when they hold the same value. Only the current
 * value is written to a Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class MutableLongState extends SnapshotStateObject implements Parcelable, LongValueHolder, SnapshotValue {

    public LongRecord head;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final SnapshotRecord getFirstStateRecord() {
        return head;
    }

    /**
     * Returns the current record when it equals the applied value, and null when the two differ.
     */
    @Override
    public final SnapshotRecord mergeRecords(SnapshotRecord previous, SnapshotRecord current, SnapshotRecord applied) {
        if (((LongRecord) current).value == ((LongRecord) applied).value) {
            return current;
        }
        return null;
    }

    @Override
    public final void prependStateRecord(SnapshotRecord record) {
        // Throws NullPointerException for a null record before it is stored.
        record.getClass();
        head = (LongRecord) record;
    }

    /**
     * Compared against the latest record so that writing an equal value creates no record and
     * sends no notification. notifyWrite runs after the lock is released.
     */
    public final void setLongValue(long newValue) {
        LongRecord latest = (LongRecord) SnapshotManager.latest(this.head);
        if (latest.value != newValue) {
            LongRecord head = this.head;
            SnapshotScope scope;
            synchronized (SnapshotManager.lock) {
                scope = SnapshotManager.currentScope();
                ((LongRecord) SnapshotManager.writable(head, this, scope, latest)).value = newValue;
            }
            SnapshotManager.notifyWrite(scope, this);
        }
    }

    @Override
    public final Object getValue() {
        LongRecord record = (LongRecord) SnapshotManager.readable(this.head, this);
        return record.value;
    }

    @Override
    public final void setValue(Object obj) {
        // Any Number is accepted and cut by longValue, so 2.9 becomes 2.
        setLongValue(((Number) obj).longValue());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MutableLongState(value=");
        LongRecord record = (LongRecord) SnapshotManager.latest(this.head);
        sb.append(record.value);
        sb.append(")@");
        sb.append(hashCode());
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(((LongRecord) SnapshotManager.readable(this.head, this)).value);
    }

    /**
     * Outside the global scope a second record with id 1 holding the same value is linked behind
     * the first.
     */
    public MutableLongState(long j) {
        SnapshotScope scope = SnapshotManager.currentScope();
        LongRecord record = new LongRecord(scope.getId(), j);
        if (!(scope instanceof GlobalSnapshotScope)) {
            record.next = new LongRecord(1L, j);
        }
        this.head = record;
    }

    public static final Parcelable.Creator<MutableLongState> CREATOR = new ParcelCreator(22);
}
