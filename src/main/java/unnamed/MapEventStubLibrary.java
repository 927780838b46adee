/*
 * Receives Google Maps callbacks over Binder in one class. Each constructor passes an interface
 * descriptor to BinderStub and stores a type code and its callback. dispatchTransaction switches
 * on that type to unpack the incoming Parcel: type 0 handles marker clicks, 1 long clicks, 2
 * map-ready, 3 snapshots and 4 camera moves, with the camera-move type falling to the default
 * branch. Each branch writes a no-exception reply and returns true for the codes it knows, and
 * returns false for any other code.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.Galrarel.etide.R;
import com.galrarel.bsvgmap.MapMarker;
import com.galrarel.tide.TideActivityMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class MapEventStub extends BinderStub {
    /**
     * Selects the branch of dispatchTransaction and is fixed by whichever constructor built the
     * stub.
     */
    public final int type;
    /**
     * The snapshot branch casts this back to TaskCallback.
     */
    public final Object target;

    public MapEventStub(MapViewDelegate mapView, MapReadyCallback callback) {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback", 3);
        this.type = 2;
        this.target = callback;
    }

    public MapEventStub(DelegatingHolder map, TaskCallback callback) {
        super("com.google.android.gms.maps.internal.ISnapshotReadyCallback", 3);
        this.type = 3;
        this.target = callback;
        // A null map fails here with NullPointerException.
        Objects.requireNonNull(map);
    }

    /**
     * The char argument only tells this overload apart from the marker-click constructor, whose
     * other parameters are the same; the byte argument below does the same for the long-click
     * constructor.
     */
    public MapEventStub(DelegatingHolder map, MapGestureListener callback, char c) {
        super("com.google.android.gms.maps.internal.IOnCameraMoveListener", 3);
        this.type = 4;
        this.target = callback;
        Objects.requireNonNull(map);
    }

    public MapEventStub(DelegatingHolder map, MapGestureListener callback, byte b) {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener", 3);
        this.type = 1;
        this.target = callback;
        Objects.requireNonNull(map);
    }

    public MapEventStub(DelegatingHolder map, MapGestureListener callback) {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener", 3);
        this.type = 0;
        this.target = callback;
        Objects.requireNonNull(map);
    }

    @Override
    public final boolean dispatchTransaction(int code, final Parcel data, final Parcel reply) {
        switch (this.type) {
            default: {
                // Reached by type 4, camera moves, where code 1 gets an empty no-exception reply.
                if (code != 1) {
                    return false;
                }
                reply.writeNoException();
                return true;
            }
            case 0: {
                if (code != 1) {
                    return false;
                }
                // A null binder leaves marker null, and that null then reaches the null check
                // below.
                final IBinder strongBinder = data.readStrongBinder();
                MarkerDelegate marker;
                if (strongBinder == null) {
                    marker = null;
                }
                else {
                    // queryLocalInterface gives the object itself when the binder lives in this
                    // process; otherwise the binder is wrapped in a DelegateProxy for calls across
                    // processes.
                    final IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
                    if (queryLocalInterface instanceof MarkerDelegate) {
                        marker = (MarkerDelegate)queryLocalInterface;
                    }
                    else {
                        marker = new DelegateProxy(strongBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate", 3);
                    }
                }
                ParcelUtil.finishRead(data);
                Preconditions2.checkNotNull(marker);
                reply.writeNoException();
                // The result of the marker click, the boolean true written as the int 1.
                reply.writeInt(1);
                return true;
            }
            case 1: {
                if (code != 1) {
                    return false;
                }
                reply.writeNoException();
                return true;
            }
            case 2: {
                if (code != 1) {
                    return false;
                }
                // Uses the same lookup as for markers, here for the map delegate: the local object
                // or a new MapDelegateProxy.
                final IBinder mapBinder = data.readStrongBinder();
                MapDelegateProxy delegate;
                if (mapBinder == null) {
                    delegate = null;
                }
                else {
                    final IInterface localInterface = mapBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                    if (localInterface instanceof MapDelegateProxy) {
                        delegate = (MapDelegateProxy)localInterface;
                    }
                    else {
                        delegate = new MapDelegateProxy(mapBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 3);
                    }
                }
                ParcelUtil.finishRead(data);
                reply.writeNoException();
                return true;
            }
            case 3: {
                // The cast holds because only the TaskCallback constructor sets type 3.
                final TaskCallback taskCallback = (TaskCallback)this.target;
                if (code == 1) {
                    // Code 1 carries the snapshot Bitmap itself in the Parcel.
                    final Bitmap bitmap = (Bitmap)ParcelUtil.readParcelable(data, Bitmap.CREATOR);
                    ParcelUtil.finishRead(data);
                    taskCallback.saveBitmap(bitmap);
                }
                else {
                    if (code != 2) {
                        return false;
                    }
                    // Code 2 carries a binder instead, and its wrapped object is unwrapped and
                    // cast to Bitmap; both codes end in saveBitmap.
                    final CameraUpdateHandle wrapper = ClearcutCallback.fromBinder(data.readStrongBinder());
                    ParcelUtil.finishRead(data);
                    taskCallback.saveBitmap((Bitmap)ClearcutCallback.unwrap(wrapper));
                }
                reply.writeNoException();
                return true;
            }
        }
    }
}
