/*
 * Saves and restores a SparseArray of Parcelables through a Parcel, after the base state.
 * writeToParcel writes the count, then all keys, then all values. The parcel constructor reads
 * them back in that same order into a new array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class SparseArrayState extends ParcelableState
{
    public static final Parcelable.Creator<SparseArrayState> CREATOR = new StateCreator(3);
    public SparseArray values;

    public SparseArrayState(Parcel parcel, ClassLoader loader)
    {
        super(parcel, loader);
        int size = parcel.readInt();
        int[] keys = new int[size];
        parcel.readIntArray(keys);
        Parcelable[] parcelables = parcel.readParcelableArray(loader);
        // Sized to the count read; append suits keys written in keyAt order, which SparseArray
        // keeps ascending.
        this.values = new SparseArray(size);

        for (int index = 0; index < size; ++index)
        {
            this.values.append(keys[index], parcelables[index]);
        }

    }

    public SparseArrayState(Parcelable superState)
    {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        super.writeToParcel(parcel, flags);
        int size;
        // A null values map is written as a zero count with empty arrays, so it reads back as an
        // empty SparseArray, not null.
        if (this.values != null)
        {
            size = this.values.size();
        }
        else
        {
            size = 0;
        }

        parcel.writeInt(size);
        int[] keys = new int[size];
        Parcelable[] parcelables = new Parcelable[size];

        for (int index = 0; index < size; ++index)
        {
            keys[index] = this.values.keyAt(index);
            parcelables[index] = (Parcelable) this.values.valueAt(index);
        }

        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(parcelables, flags);
    }
}
