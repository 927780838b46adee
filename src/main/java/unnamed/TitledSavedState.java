/*
 * Saves a view's title and index along with the base saved state, so they survive a parcel round
 * trip. Fields are read in the same order writeToParcel writes them: base state, then title, then
 * index.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class TitledSavedState extends SavedStateBase {
    public static final Parcelable.Creator<TitledSavedState> CREATOR = new StateCreator(7);
    public String title;
    public int index;


    public TitledSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        title = source.readString();
        index = source.readInt();
    }


    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.title);
        out.writeInt(this.index);
    }


    /**
     * Used when saving; title stays null and index 0 until the caller sets them.
     */
    public TitledSavedState(Parcelable superState) {
        super(superState);
    }
}
