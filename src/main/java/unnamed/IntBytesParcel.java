/*
 * Holds a version number and a byte payload and writes them to a Parcel as one headered record:
 * field 1 is the int version and field 2 the byte array. finishHeader closes the header that
 * beginHeader opened, so the field writes must stay between them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntBytesParcel extends SafeParcelBase {

    public static final Parcelable.Creator<IntBytesParcel> CREATOR = new ParcelCreator(15);

    public final byte[] payload;

    public final int version;

    public IntBytesParcel(int i, byte[] bArr) {
        this.version = i;
        this.payload = bArr;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int header = DrawableLoader.beginHeader(20293, parcel);
        DrawableLoader.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        DrawableLoader.writeByteArray(parcel, 2, this.payload);
        DrawableLoader.finishHeader(header, parcel);
    }

}
