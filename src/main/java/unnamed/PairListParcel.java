/*
 * Parcelable holding a string list and a ParcelItem list. writeToParcel writes the strings first
 * and then the items, and the Parcel constructor reads them back in that same order, so the two
 * must change together. CREATOR is an IndexedCreator built with 4.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class PairListParcel implements Parcelable
{
    public static final Parcelable.Creator<PairListParcel> CREATOR;
    public final ArrayList items;
    public final ArrayList strings;
    
    static {
        CREATOR = new IndexedCreator(4);
    }
    
    public PairListParcel(final Parcel parcel) {
        this.strings = parcel.createStringArrayList();
        this.items = parcel.createTypedArrayList(ParcelItem.CREATOR);
    }
    
    @Override
    public final int describeContents() {
        return 0;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeStringList(this.strings);
        parcel.writeTypedList(this.items);
    }
}
