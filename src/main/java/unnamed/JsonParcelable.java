/*
 * Parcelable that carries one JSON string and writes it as field 2 between a header opened by
 * beginHeader and closed by finishHeader.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class JsonParcelable extends SafeParcelableBase {

    public static final Parcelable.Creator<JsonParcelable> CREATOR = new IndexedCreator(28);
    public final String json;

    public JsonParcelable(String str) {
        Preconditions2.checkNotNull("json must not be null", str);
        this.json = str;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // finishHeader needs the position returned here to close the header once the string field
        // has been written.
        int headerStart = DrawableLoader.beginHeader(20293, parcel);
        DrawableLoader.writeString(parcel, 2, this.json);
        DrawableLoader.finishHeader(headerStart, parcel);
    }

}
