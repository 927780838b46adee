/*
 * Mutable holder for a version parcel, a context, a request timestamp and a weakly referenced
 * listener.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import java.lang.ref.WeakReference;

public final class VersionInfoHolder {
    public VersionInfoParcel versionInfoParcel;
    public Context context;
    public long requestTimestamp;
    public WeakReference listener;
}
