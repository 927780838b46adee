package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntBytesParcel extends f0 {

    public static final Parcelable.Creator<IntBytesParcel> CREATOR = new va3(15);

    public final byte[] payload;

    public final int version;

    public IntBytesParcel(int i, byte[] bArr) {
        this.version = i;
        this.payload = bArr;
    }

    /**
     * Field 1 holds the version as a 4-byte int and field 2 the payload; renumbering the fields
     * changes the written layout.
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = rx1.C0(20293, parcel);
        rx1.z0(parcel, 1, 4);
        parcel.writeInt(this.version);
        rx1.i0(parcel, 2, this.payload);
        rx1.F0(header, parcel);
    }

}
