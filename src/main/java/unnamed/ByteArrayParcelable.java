/*
 * Holds a byte array with a version code and an extra int, and writes them to a Parcel as three
 * numbered fields inside a frame opened and closed by DrawableLoader.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class ByteArrayParcelable extends SafeParcelBase {
    public static final Parcelable.Creator<ByteArrayParcelable> CREATOR = new ParcelCreator(19);

    public final int extra;
    public final byte[] data;
    public final int versionCode;

    public ByteArrayParcelable(byte[] bytes, int versionCode, int extra) {
        this.versionCode = versionCode;
        // Keeps a copy of the caller's array, so later changes to that array do not reach this
        // object; null stays null.
        this.data = bytes == null ? null : Arrays.copyOf(bytes, bytes.length);
        this.extra = extra;
    }

    public ByteArrayParcelable() {
        this(null, 1, 1);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = DrawableLoader.beginHeader(20293, parcel);
        DrawableLoader.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(this.versionCode);
        DrawableLoader.writeByteArray(parcel, 2, this.data);
        DrawableLoader.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(this.extra);
        DrawableLoader.finishHeader(headerPosition, parcel);
    }
}
