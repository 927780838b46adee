/*
 * Carries an int code and two strings across a Parcel, and CREATOR is an IndexedParcelCreator with
 * selector 16. writeToParcel writes fields 1 to 3 between beginObjectHeader and
 * finishObjectHeader, passing the start position from the first to the second.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableTriple extends ParcelableBase {

    public static final Parcelable.Creator<ParcelableTriple> CREATOR = new IndexedParcelCreator(16);
    public final int code;

    public final String name;

    public final String value;

    public ParcelableTriple(int code, String name, String value) {
        this.code = code;
        this.name = name;
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = DrawableLoader.beginObjectHeader(20293, parcel);
        // Field 1 needs an explicit header of size 4 because its raw int is written directly.
        DrawableLoader.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        DrawableLoader.writeString(parcel, 2, this.name);
        DrawableLoader.writeString(parcel, 3, this.value);
        DrawableLoader.finishObjectHeader(start, parcel);
    }
}
