package unnamed;

import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library internals (Compose, Mobile Ads, Play Billing, SavedStateRegistry, ExoPlayer, emoji2,
 * AppCompat, ...) that were merged into DelegatingHolder. No app job reaches them; they are kept
 * here, out of the build, as the other library internals are (README).
 */
final class DelegatingHolderLibrary {
    /**
     * Clears invalidatePending and recurses into every child. Nodes with attachCount 0 are skipped
     * together with their whole subtree, and their flag stays set.
     */
    public static void propagateInvalidate(TreeNode layoutNode) {
        if (layoutNode.attachCount > 0) {
            if (layoutNode.layoutDelegate.state == NodeState.Idle && !layoutNode.isMeasurePending()
                    && !layoutNode.isLayoutPending() && !layoutNode.isDeactivated && layoutNode.isAttached()) {
                ChainNode node = (ChainNode) layoutNode.nodeChain.head;
                // aggregateKindSet tells whether any node from here down the chain has bit 256.
                // The walk stops once no remaining node has it.
                if ((node.aggregateKindSet & 256) != 0) {
                    for (; node != null; node = node.child) {
                        if ((node.kindSet & 256) != 0) {
                            ChainNode candidate = node;
                            while (candidate != null) {
                                // Only the first candidate is examined. A node that is not a
                                // SpecialChainNode ends the inner loop at once.
                                if (!(candidate instanceof SpecialChainNode)) {
                                    candidate = null;
                                    continue;
                                }
                                SpecialChainNode special = (SpecialChainNode) candidate;
                                NodeCoordinators.requireCoordinator(special, 256);
                                special.owner.getClass();
                                Errors.fail();
                                // This return happens before invalidatePending is cleared, so
                                // children are not visited on this path.
                                return;
                            }
                        }
                        if ((node.aggregateKindSet & 256) == 0) {
                            break;
                        }
                    }
                }
            }
            int i = 0;
            layoutNode.invalidatePending = false;
            NodeVector children = layoutNode.getChildren();
            Object[] content = children.content;
            int size = children.size;
            while (i < size) {
                propagateInvalidate((TreeNode) content[i]);
                i++;
            }
        }
    }

    /**
     * Only this dispatcher checks target for null. The others below throw NullPointerException
     * when target is null.
     */
    public void dispatchErrorEvent(String str) {
        try {
            JSONObject put = new JSONObject().put("message", str).put("action", (String) this.state);
            EventDispatcher dispatcher = (WebEventDispatcher) this.target;
            if (dispatcher != null) {
                dispatcher.dispatch(put, "onError");
            }
        } catch (JSONException e) {
            int i = zze.zza;
            zzo.zzg("Error occurred while dispatching error event.", e);
        }
    }

    public void dispatchSizeChanged(int i, int i2, int i3, int i4) {
        try {
            JSONObject put = new JSONObject().put("x", i).put("y", i2).put("width", i3).put("height", i4);
            ((WebEventDispatcher) this.target).dispatch(put, "onSizeChanged");
        } catch (JSONException e) {
            int i5 = zze.zza;
            zzo.zzg("Error occurred while dispatching size change.", e);
        }
    }

    public void dispatchStateChanged(String str) {
        try {
            ((WebEventDispatcher) this.target).dispatch(new JSONObject().put("state", str), "onStateChanged");
        } catch (JSONException e) {
            int i = zze.zza;
            zzo.zzg("Error occurred while dispatching state change.", e);
        }
    }

    public void dispatchScreenInfoChanged(int i, int i2, int i3, int i4, float f, int i5) {
        try {
            // org.json rejects a NaN or infinite density with JSONException, which lands in the
            // log below.
            JSONObject put = new JSONObject().put("width", i).put("height", i2).put("maxSizeWidth", i3).put("maxSizeHeight", i4).put("density", f).put("rotation", i5);
            ((WebEventDispatcher) this.target).dispatch(put, "onScreenInfoChanged");
        } catch (JSONException e) {
            int i6 = zze.zza;
            zzo.zzg("Error occurred while obtaining screen information.", e);
        }
    }

    /**
     * The three cache methods lock the same private object, so peek, obtain and containsKey never
     * interleave.
     */
    public CacheEntry getCachedValue(CacheKey key) {
        CacheEntry entry;
        synchronized (this.state) {
            entry = ((KeyedCache) this.target).peek(key);
        }
        return entry;
    }

    public void setTimestamp(long j) {
        ((ListenerHost) this.state).listeners.timestamp = j;
    }

    /**
     * Returns null and logs an error when the product list is null or empty, or when any entry is
     * null.
     */
    public FlowParams buildPurchaseParams() {
        ArrayList arrayList = (ArrayList) this.target;
        if (arrayList == null || arrayList.isEmpty()) {
            BillingLog.logError("Details of the products must be provided.");
            return null;
        }
        ArrayList arrayList2 = (ArrayList) this.target;
        if (arrayList2 != null) {
            int size = arrayList2.size();
            for (int i = 0; i < size; i++) {
                if (((ProductParams) arrayList2.get(i)) == null) {
                    BillingLog.logError("ProductDetailsParams cannot be null.");
                    return null;
                }
            }
        }
        FlowParams flowParams = new FlowParams();
        // hasPackageName comes only from the first product's JSON. An absent or empty
        // "packageName" gives false.
        flowParams.hasPackageName = !((ProductParams) ((ArrayList) this.target).get(0)).details.json.optString("packageName").isEmpty();
        UpdateConfig updateConfig = (UpdateConfig) this.state;
        updateConfig.getClass();
        boolean z;
        // Both checked values are literal null, so z is false and isEmpty is true. The result then
        // depends only on allowMissingOldPurchase.
        if (TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) {
            z = false;
        } else {
            z = true;
        }
        boolean isEmpty = TextUtils.isEmpty(null);
        if (z && !isEmpty) {
            BillingLog.logError("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            return null;
        } else if (updateConfig.allowMissingOldPurchase || z || !isEmpty) {
            flowParams.updateParams = new ParamsConfig(3);
            flowParams.extras = new ArrayList();
            ArrayList arrayList4 = (ArrayList) this.target;
            FrozenList products;
            if (arrayList4 != null) {
                products = FrozenList.copyOf(arrayList4);
            } else {
                FrozenListIterator emptyIterator = FrozenList.EMPTY_ITERATOR;
                products = ArrayFrozenList.EMPTY;
            }
            flowParams.products = products;
            return flowParams;
        } else {
            BillingLog.logError("Old SKU purchase information(token/id) or original external transaction id must be provided.");
            return null;
        }
    }

    /**
     * One-shot read: the key is removed after reading, and the whole bundle is dropped once empty,
     * so later calls return null quickly.
     */
    public Bundle consumeRestoredStateForKey(String str) {
        StateRegistry registry = (StateRegistry) this.target;
        if (registry.isRestored) {
            Bundle bundle = registry.restoredState;
            if (bundle == null) {
                return null;
            }
            Bundle result = bundle.containsKey(str) ? BundleUtils.getBundle(bundle, str) : null;
            bundle.remove(str);
            if (bundle.isEmpty()) {
                registry.restoredState = null;
            }
            return result;
        }
        // Reading before restore is an illegal state. Errors.illegalState reports it.
        Errors.illegalState("You can 'consumeRestoredStateForKey' only after the corresponding component has moved to the 'CREATED' state");
        return null;
    }

    /**
     * Registers location updates for the listener held by the handle. It picks between two service
     * transactions depending on whether the client reports the callback feature at version 1 or
     * higher.
     */
    @Override
    public void accept(Object obj, Object obj2) {
        try {
            CompletionSource completion = (CompletionSource) obj2;
            LocationClient client = (LocationClient) obj;
            ListenerHandle handle = (ListenerHandle) this.target;
            LocationRequest locationRequest = (LocationRequest) this.state;
            client.getClass();
            ListenerRef ref = handle.currentRef();
            ListenerKey key = (ListenerKey) ref.key;
            Objects.requireNonNull(key);
            ApiFeature[] availableFeatures = client.getAvailableFeatures();
            boolean z = false;
            if (availableFeatures != null) {
                ApiFeature callbackFeature = null;
                for (ApiFeature feature : availableFeatures) {
                    if ("location_updates_with_callback".equals(feature.name)) {
                        callbackFeature = feature;
                        break;
                    }
                }
                if (callbackFeature != null && callbackFeature.getVersion() >= 1L) {
                    z = true;
                }
            }
            ListenerMap listenerMap = client.listenerMap;
            // Lookup and replacement in listenerMap happen under its lock, so two registrations
            // for the same key cannot both create binders.
            synchronized (listenerMap) {
                CallbackBinder previous = (CallbackBinder) client.listenerMap.get(key);
                CallbackBinder current;
                // On the old path an existing binder is reused. Its handle is pointed at the new
                // ref, and the old ref's listener and key are cleared so it stops delivering.
                // previous becomes null, so nothing is sent as a binder to replace.
                if (previous != null && !z) {
                    ListenerHandle existingHandle = previous.handle;
                    synchronized (existingHandle) {
                        ListenerRef oldRef = (ListenerRef) existingHandle.ref;
                        if (oldRef != ref) {
                            oldRef.listener = null;
                            oldRef.key = null;
                            existingHandle.ref = ref;
                        }
                        current = previous;
                        previous = null;
                    }
                } else {
                    // On the feature path, or when no binder exists, a new binder replaces any map
                    // entry. previous keeps the old binder, so the service call can name it for
                    // replacement.
                    current = new CallbackBinder(handle);
                    client.listenerMap.put(key, current);
                }

                if (z) {
                    RemoteProxy service = (LocationServiceProxy) client.getService();
                    int identityHashCode = System.identityHashCode(key.listener);
                    // The listener is identified by its type plus its identity hash code, so two
                    // equal but distinct listeners get different tags.
                    String concat = key.type + "@" + identityHashCode;
                    StatusCallback statusCallback = new StatusCallback(null, completion);
                    Parcel data = service.obtainData();
                    int version = ParcelMarkers.VERSION;
                    // A leading 1 marks the following object as present, following the binder
                    // parcel convention.
                    data.writeInt(1);
                    int start = ParcelWriter.beginObject(20293, data);
                    ParcelWriter.writeHeader(data, 1, 4);
                    data.writeInt(2);
                    ParcelWriter.writeBinder(data, 2, previous);
                    ParcelWriter.writeBinder(data, 3, current);
                    ParcelWriter.writeString(data, 6, concat);
                    ParcelWriter.finishObject(start, data);
                    data.writeInt(1);
                    locationRequest.writeToParcel(data, 0);
                    data.writeStrongBinder(statusCallback);
                    service.transactOneway(88, data);
                } else {
                    RemoteProxy service = (LocationServiceProxy) client.getService();
                    LocationRequestWrapper requestWrapper = new LocationRequestWrapper(locationRequest, null, false, false, false, false, Long.MAX_VALUE);
                    IBinder binder = new ResultBinder(completion, current);
                    int identityHashCode = System.identityHashCode(key.listener);
                    String concat = key.type + "@" + identityHashCode;
                    int binderVersion = CallbackBinder.VERSION;
                    IInterface queryLocalInterface = current.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
                    IInterface locationCallback = queryLocalInterface instanceof LocationCallbackInterface ? (LocationCallbackInterface) queryLocalInterface : new LocationCallbackProxy(current, "com.google.android.gms.location.ILocationCallback", 2);
                    IInterface queryLocalInterface2 = binder.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
                    IInterface fusedCallback = queryLocalInterface2 instanceof FusedCallbackInterface ? (FusedCallbackInterface) queryLocalInterface2 : new FusedCallbackProxy(binder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback", 2);
                    Parcel data = service.obtainData();
                    int version = ParcelMarkers.VERSION;
                    data.writeInt(1);
                    int start = ParcelWriter.beginObject(20293, data);
                    ParcelWriter.writeHeader(data, 1, 4);
                    data.writeInt(1);
                    ParcelWriter.writeParcelable(data, 2, requestWrapper, 0);
                    ParcelWriter.writeBinder(data, 5, locationCallback.asBinder());
                    ParcelWriter.writeBinder(data, 6, fusedCallback.asBinder());
                    ParcelWriter.writeString(data, 8, concat);
                    ParcelWriter.finishObject(start, data);
                    service.transactOneway(59, data);
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves accept unchanged, because accept cannot
            // declare checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public SeekResult searchForTimestamp(SeekInput input, long targetTimestamp) {
        long position = input.zzn();
        // The window holds at most 20000 bytes, or fewer near the end. For example, with position
        // 95000 and input.zzo() at 100000, only 5000 bytes are peeked.
        int bytesToSearch = (int) Math.min(20000L, input.zzo() - position);
        ScanBuffer buffer = (ScanBuffer) this.state;
        buffer.reset(bytesToSearch);
        input.peekFully(buffer.data, 0, bytesToSearch);
        int lastPackEnd = -1;
        int lastPackStart = -1;
        // -9223372036854775807 is Long.MIN_VALUE + 1. It is the unset sentinel here, both for no
        // timestamp seen yet and for a failed SCR read.
        long lastTimestamp = -9223372036854775807L;
        while (buffer.bytesLeft() >= 4) {
            byte[] data = buffer.data;
            // Any value other than 442 advances by a single byte, so the scan resynchronises after
            // bytes that do not start a pack.
            if (PsBytes.peekInt(buffer.position, data) != 442) {
                buffer.skip(1);
                continue;
            }
            buffer.skip(4);
            long scr = PsTimestamps.readScr(buffer);
            // Packs without a usable timestamp are still skipped, and they still move lastPackEnd.
            if (scr != -9223372036854775807L) {
                long adjusted = ((TimeAdjuster) this.target).adjust(scr);
                if (adjusted > targetTimestamp) {
                    // Even the first timestamp in the window is past the target, so the target
                    // lies before this window. The caller receives that timestamp and the window
                    // start.
                    if (lastTimestamp == -9223372036854775807L) {
                        return new SeekResult(-1, adjusted, position);
                    }
                    // The target falls between the previous timestamp and this one, so the seek
                    // lands on the offset recorded with the previous timestamp.
                    return new SeekResult(0, -9223372036854775807L, position + lastPackStart);
                }
                lastTimestamp = adjusted;
                lastPackStart = buffer.position;
                // Within 100000 of the target counts as close enough, which stops the search
                // early. For example, target 5000000 and last 4950000 returns here.
                if (100000L + lastTimestamp > targetTimestamp) {
                    return new SeekResult(0, -9223372036854775807L, position + lastPackStart);
                }
            }
            int limit = buffer.limit;
            // Skips the rest of the pack: header stuffing, system header and PES packets
            skipPack:
            {
                // 9 skipped bytes plus the stuffing-length byte need 10 bytes. With fewer left,
                // the rest of the window is discarded.
                if (buffer.bytesLeft() < 10) {
                    buffer.setPosition(limit);
                } else {
                    buffer.skip(9);
                    // Only the low three bits carry the stuffing length, so 0 to 7 bytes are
                    // skipped.
                    int stuffingLength = buffer.readUnsignedByte() & 7;
                    if (buffer.bytesLeft() < stuffingLength) {
                        buffer.setPosition(limit);
                    } else {
                        buffer.skip(stuffingLength);
                        if (buffer.bytesLeft() >= 4) {
                            byte[] data2 = buffer.data;
                            if (PsBytes.peekInt(buffer.position, data2) == 443) {
                                buffer.skip(4);
                                int headerLength = buffer.readUnsignedShort();
                                if (buffer.bytesLeft() < headerLength) {
                                    buffer.setPosition(limit);
                                    break skipPack;
                                }
                                buffer.skip(headerLength);
                            }
                            while (buffer.bytesLeft() >= 4) {
                                byte[] data3 = buffer.data;
                                int startCode = PsBytes.peekInt(buffer.position, data3);
                                // Stops at the next pack, at 441, or at any value whose top three
                                // bytes are not 0x000001, leaving that value for the outer loop to
                                // examine.
                                if (startCode == 442 || startCode == 441 || startCode >>> 8 != 1) {
                                    break;
                                }
                                buffer.skip(4);
                                if (buffer.bytesLeft() < 2) {
                                    buffer.setPosition(limit);
                                    break;
                                }
                                int packetLength = buffer.readUnsignedShort();
                                // The packet length is clamped to the buffer limit, so a packet
                                // cut off by the window ends the scan rather than overrunning it.
                                buffer.setPosition(Math.min(buffer.limit, buffer.position + packetLength));
                            }
                        } else {
                            buffer.setPosition(limit);
                        }
                    }
                }
            }
            // lastPackEnd moves after every pack, with or without a timestamp. It is the resume
            // point when the target lies past this window.
            lastPackEnd = buffer.position;
        }
        // Every timestamp found was at or below the target, so the caller continues from the end
        // of the last pack.
        if (lastTimestamp != -9223372036854775807L) {
            return new SeekResult(-2, lastTimestamp, position + lastPackEnd);
        }
        return SeekResult.NO_TIMESTAMP;
    }

    public long getTimestamp() {
        return ((ListenerHost) this.state).listeners.timestamp;
    }

    public ChangeListener getOnChangeListener() {
        return ((ListenerHost) this.state).listeners.changeListener;
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        ((ListenerHost) this.state).listeners.scrollListener = scrollListener;
    }

    public void setOnChangeListener(ChangeListener changeListener) {
        ((ListenerHost) this.state).listeners.changeListener = changeListener;
    }

    public void setOnTouchListener(TouchListener touchListener) {
        ((ListenerHost) this.state).listeners.touchListener = touchListener;
    }

    public void setCameraCallback(CameraUpdateHolder update) {
        try {
            // Keeps the RemoteException handler below valid
            if (false) {
                throw (RemoteException) null;
            }
            MapProxy proxy = (MapProxy) this.target;
            CameraUpdateDelegate delegate = (CameraUpdateDelegate) update.delegate;
            Parcel data = proxy.obtainData();
            ParcelCodec.writeInterface(data, delegate);
            proxy.transactOneway(4, data);
        } catch (RemoteException e) {
            Errors.rethrowRemote(e);
        }
    }

    /**
     * Enabled state lives on the EmojiTextWatcher reached through state, CompositeHolder.target,
     * then its state. A call with the current value does nothing.
     */
    public void setEnabledState(boolean z) {
        EmojiTextWatcher watcher = (EmojiTextWatcher) ((DelegatingHolder) ((CompositeHolder) this.state).target).state;
        if (watcher.enabled != z) {
            if (watcher.initCallback != null) {
                CompatManager manager = CompatManager.get();
                InitCallback callback = watcher.initCallback;
                manager.getClass();
                Require.checkNotNull("initCallback cannot be null", callback);
                ReentrantReadWriteLock lock = manager.lock;
                // The init callback is removed under the manager's write lock and dropped whether
                // enabling or disabling.
                lock.writeLock().lock();
                try {
                    manager.initCallbacks.remove(callback);
                } finally {
                    lock.writeLock().unlock();
                }
            }
            watcher.enabled = z;
            if (z) {
                // Enabling refreshes the text immediately with the manager's current load state.
                EmojiTextWatcher.updateText(watcher.editText, CompatManager.get().getLoadState());
            }
        }
    }

    @Override
    public void zza(Throwable th) {
        ((FailureSink) this.state).onFailure();
    }

    @Override
    public void zzb() {
        // Pointing the scan buffer at an empty array releases the previously read data.
        byte[] bytes = EmptyArrays.BYTES;
        int length = bytes.length;
        ScanBuffer buffer = (ScanBuffer) this.state;
        buffer.resetData(0, bytes);
    }

    @Override
    public void zzb(Object obj) {
        ((ResultSink) this.target).onResult(obj);
    }

    @Override
    public void onFailure(AdError adError) {
        try {
            ((AdapterCallback) this.target).reportFailure(adError.zza());
        } catch (RemoteException e) {
            zzo.zzg("", e);
        }
    }

    /**
     * A null mapper logs a warning and reports a failure through zzf, returning null. A non-null
     * mapper is announced and wrapped with the stored config.
     */
    @Override
    public Object onSuccess(Object obj) {
        AdapterCallback callback = (AdapterCallback) this.target;
        NativeAdMapper nativeAdMapper = (NativeAdMapper) obj;
        if (nativeAdMapper != null) {
            try {
                callback.onAdLoaded(new NativeMapperWrapper(nativeAdMapper));
            } catch (RemoteException e) {
                zzo.zzg("", e);
            }
            return new CompositeHolder(27, (AdConfig) this.state);
        }
        zzo.zzi("Adapter incorrectly returned a null ad. The onFailure() callback should be called if an adapter fails to load an ad.");
        try {
            callback.zzf("Adapter returned null.");
            return null;
        } catch (RemoteException e2) {
            zzo.zzg("", e2);
            return null;
        }
    }

    /**
     * Linear search for the first entry with this id. A missing id gives false.
     */
    public boolean isAdAvailable(long j) {
        List items = (List) ((ListHolder) this.state).items;
        int size = items.size();
        int i = 0;
        Object found;
        while (true) {
            if (i >= size) {
                found = null;
                break;
            }
            found = items.get(i);
            if (((AdEntry) found).id == j) {
                break;
            }
            i++;
        }
        AdEntry entry = (AdEntry) found;
        if (entry != null) {
            return entry.available;
        }
        return false;
    }

    /**
     * The reply is recycled only after its binder is read. No binder gives null, and markerType 1
     * selects the typed handle.
     */
    public MarkerHandle getMarkerDelegate(MarkerSpec markerSpec) {
        try {
            MapProxy proxy = (MapProxy) this.target;
            Parcel data = proxy.obtainData();
            ParcelCodec.writeParcelable(data, markerSpec);
            Parcel reply = proxy.transact(11, data);
            IBinder readStrongBinder = reply.readStrongBinder();
            int version = MarkerDelegateStub.VERSION;
            MarkerDelegate delegate;
            if (readStrongBinder == null) {
                delegate = null;
            } else {
                IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
                if (queryLocalInterface instanceof MarkerDelegate) {
                    delegate = (MarkerDelegate) queryLocalInterface;
                } else {
                    delegate = new MarkerDelegateProxy(readStrongBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate", 3);
                }
            }
            reply.recycle();
            if (delegate != null) {
                return markerSpec.markerType == 1 ? new TypedMarkerHandle(delegate) : new MarkerHandle(delegate);
            }
            return null;
        } catch (RemoteException e) {
            Errors.rethrowRemote(e);
            return null;
        }
    }

    /**
     * Allowed only while the registry can still be modified. The Recreator is created lazily and
     * stored in state.
     */
    public void recreateOnRestore() {
        if (((StateRegistry) this.target).canModify) {
            Recreator recreator = (Recreator) this.state;
            if (recreator == null) {
                recreator = new Recreator(this);
            }
            this.state = recreator;
            try {
                // Fails early with IllegalArgumentException if the class has no no-argument
                // constructor.
                RecreatedComponent.class.getDeclaredConstructor(new Class[0]);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Class " + RecreatedComponent.class.getSimpleName() + " must have default constructor in order to be automatically recreated", e);
            }
            Recreator current = (Recreator) this.state;
            if (current != null) {
                String name = RecreatedComponent.class.getName();
                ((LinkedHashSet) current.classNames).add(name);
            }
            return;
        }
        Errors.illegalState("Can not perform this action after onSaveInstanceState");
    }

    public PolylineHandle getPolylineDelegate(PolylineSpec polylineSpec) {
        try {
            MapProxy proxy = (MapProxy) this.target;
            Parcel data = proxy.obtainData();
            ParcelCodec.writeParcelable(data, polylineSpec);
            Parcel reply = proxy.transact(9, data);
            IBinder readStrongBinder = reply.readStrongBinder();
            int version = PolylineDelegateStub.VERSION;
            PolylineDelegate delegate = null;
            if (readStrongBinder != null) {
                IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                if (queryLocalInterface instanceof PolylineDelegate) {
                    delegate = (PolylineDelegate) queryLocalInterface;
                } else {
                    delegate = new PolylineDelegateProxy(readStrongBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate", 3);
                }
            }
            reply.recycle();
            // Unlike the marker call, a handle is returned even when the delegate is null.
            return new PolylineHandle(delegate);
        } catch (RemoteException e) {
            Errors.rethrowRemote(e);
            return null;
        }
    }

    public DelegateHandle getProjectionDelegate() {
        try {
            MapProxy proxy = (MapProxy) this.target;
            Parcel reply = proxy.transact(26, proxy.obtainData());
            IBinder readStrongBinder = reply.readStrongBinder();
            ProjectionDelegateProxy delegate = null;
            if (readStrongBinder != null) {
                IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                if (queryLocalInterface instanceof ProjectionDelegateProxy) {
                    delegate = (ProjectionDelegateProxy) queryLocalInterface;
                } else {
                    delegate = new ProjectionDelegateProxy(readStrongBinder, "com.google.android.gms.maps.internal.IProjectionDelegate", 3);
                }
            }
            reply.recycle();
            return new DelegateHandle(17, delegate);
        } catch (RemoteException e) {
            Errors.rethrowRemote(e);
            return null;
        }
    }

    /**
     * The delegate is fetched once and cached in state. A null delegate is cached inside the
     * handle as well.
     */
    public UiSettingsHandle getUiSettingsDelegate() {
        try {
            if (((UiSettingsHandle) this.state) == null) {
                MapProxy proxy = (MapProxy) this.target;
                Parcel reply = proxy.transact(25, proxy.obtainData());
                IBinder readStrongBinder = reply.readStrongBinder();
                UiSettingsProxy delegate = null;
                if (readStrongBinder != null) {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
                    if (queryLocalInterface instanceof UiSettingsProxy) {
                        delegate = (UiSettingsProxy) queryLocalInterface;
                    } else {
                        delegate = new UiSettingsProxy(readStrongBinder, "com.google.android.gms.maps.internal.IUiSettingsDelegate", 3);
                    }
                }
                reply.recycle();
                this.state = new UiSettingsHandle(20, delegate);
            }
            return (UiSettingsHandle) this.state;
        } catch (RemoteException e) {
            Errors.rethrowRemote(e);
            return null;
        }
    }

    /**
     * A null connection gives null. One that is already wrapped passes through, so it is never
     * wrapped twice.
     */
    public WrappedInputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        CompositeHolder holder = (CompositeHolder) this.state;
        InputConnection result;
        if (inputConnection == null) {
            holder.getClass();
            result = null;
        } else {
            DelegatingHolder delegatingHolder = (DelegatingHolder) holder.target;
            delegatingHolder.getClass();
            if (!(inputConnection instanceof WrappedInputConnection)) {
                result = new WrappedInputConnection(editorInfo, inputConnection, (EditText) delegatingHolder.target);
            } else {
                result = inputConnection;
            }
        }
        return (WrappedInputConnection) result;
    }

    /**
     * Number listeners and already wrapped listeners are returned unchanged, and null stays null.
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        if (!(keyListener instanceof NumberKeyListener)) {
            ((DelegatingHolder) ((CompositeHolder) this.state).target).getClass();
            if (!(keyListener instanceof WrappedKeyListener)) {
                if (keyListener == null) {
                    return null;
                }
                if (keyListener instanceof NumberKeyListener) {
                    return keyListener;
                }
                return new WrappedKeyListener(keyListener);
            }
        }
        return keyListener;
    }

    /**
     * i must lie in 0..length-1, and i >= length throws. For example, removing index 1 from four
     * elements keeps elements 0, 2 and 3.
     */
    public DelegatingHolder withoutElement(int i) {
        Element[] elements = (Element[]) this.target;
        int length = elements.length;
        if (i < length) {
            Element[] remaining = new Element[length - 1];
            int i2 = 0;
            for (int i3 = 0; i3 < length; i3++) {
                if (i3 != i) {
                    remaining[i2] = elements[i3];
                    i2++;
                }
            }
            return new DelegatingHolder(remaining);
        }
        throw new IndexOutOfBoundsException();
    }

    public CameraPosition getCameraPosition() {
        try {
            MapProxy proxy = (MapProxy) this.target;
            Parcel reply = proxy.transact(1, proxy.obtainData());
            CameraPosition cameraPosition = (CameraPosition) ParcelCodec.readParcelable(reply, CameraPosition.CREATOR);
            reply.recycle();
            return cameraPosition;
        } catch (RemoteException e) {
            Errors.rethrowRemote(e);
            return null;
        }
    }

    /**
     * Kind 1 reads seek bar drawables, and every other kind reads the EditText enabled attribute.
     */
    public void loadStyleAttributes(AttributeSet attributeSet, int i) {
        switch (this.kind) {
            case 1: {
                AbsSeekBar absSeekBar = (AbsSeekBar) this.target;
                AttrReader attrs = AttrReader.obtain(i, 0, absSeekBar.getContext(), attributeSet, progressAttrs);
                Drawable indeterminate = attrs.getDrawable(0);
                if (indeterminate != null) {
                    if (indeterminate instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) indeterminate;
                        int numberOfFrames = animationDrawable.getNumberOfFrames();
                        AnimationDrawable animationDrawable2 = new AnimationDrawable();
                        animationDrawable2.setOneShot(animationDrawable.isOneShot());
                        for (int i2 = 0; i2 < numberOfFrames; i2++) {
                            Drawable wrapDrawableWithRounding = wrapDrawableWithRounding(animationDrawable.getFrame(i2), true);
                            // 10000 is the top Drawable level, so each clipped frame shows in
                            // full.
                            wrapDrawableWithRounding.setLevel(10000);
                            animationDrawable2.addFrame(wrapDrawableWithRounding, animationDrawable.getDuration(i2));
                        }
                        animationDrawable2.setLevel(10000);
                        indeterminate = animationDrawable2;
                    }
                    absSeekBar.setIndeterminateDrawable(indeterminate);
                }
                Drawable progress = attrs.getDrawable(1);
                if (progress != null) {
                    absSeekBar.setProgressDrawable(wrapDrawableWithRounding(progress, false));
                }
                // attrs is recycled only after both drawables are read, because it must not be
                // used afterwards.
                attrs.recycle();
                return;
            }
            default: {
                TypedArray obtainStyledAttributes = ((EditText) this.target).getContext().obtainStyledAttributes(attributeSet, Styleables.EDIT_TEXT, i, 0);
                boolean z = true;
                boolean enabled;
                try {
                    // Enabled defaults to true when the attribute is absent. The array is recycled
                    // before the state changes.
                    enabled = obtainStyledAttributes.hasValue(14) ? obtainStyledAttributes.getBoolean(14, true) : z;
                } finally {
                    obtainStyledAttributes.recycle();
                }
                setEnabledState(enabled);
                return;
            }
        }
    }

    public CacheEntry obtainCachedValue(CacheKey key) {
        // A null key fails here with NullPointerException, before the lock is taken.
        key.getClass();
        CacheEntry entry;
        synchronized (this.state) {
            entry = ((KeyedCache) this.target).obtain(key);
        }
        return entry;
    }

    public boolean containsKeyInCache(CacheKey key) {
        boolean containsKey;
        synchronized (this.state) {
            containsKey = ((KeyedCache) this.target).entries.containsKey(key);
        }
        return containsKey;
    }

    /**
     * A null provider fails with NullPointerException. A key already registered throws instead of
     * replacing the provider.
     */
    public void registerSavedStateProvider(String str, StateProvider provider) {
        provider.getClass();
        StateRegistry registry = (StateRegistry) this.target;
        synchronized (registry.lock) {
            if (!registry.providers.containsKey(str)) {
                registry.providers.put(str, provider);
            } else {
                throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
            }
        }
    }

    /**
     * A consumed result is returned at once and children get nothing. Otherwise each side of the
     * result is the smallest value among the parent and every child.
     */
    @Override
    public InsetsData applyWindowInsets(View view, InsetsData insets) {
        ViewGroup viewGroup = (ViewPager) this.state;
        InsetsData applied = ViewInsets.onApplyWindowInsets(view, insets);
        if (applied.impl.isConsumed()) {
            return applied;
        }
        Rect rect = (Rect) this.target;
        rect.left = applied.getLeft();
        rect.top = applied.getTop();
        rect.right = applied.getRight();
        rect.bottom = applied.getBottom();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child receives the same parent insets, not the result from the previous child.
            // For example, a top of 80 with children returning 0 and 80 yields 0.
            InsetsData childInsets = ViewInsets.dispatchApplyWindowInsets(viewGroup.getChildAt(i), applied);
            rect.left = Math.min(childInsets.getLeft(), rect.left);
            rect.top = Math.min(childInsets.getTop(), rect.top);
            rect.right = Math.min(childInsets.getRight(), rect.right);
            rect.bottom = Math.min(childInsets.getBottom(), rect.bottom);
        }
        return applied.replaceInsets(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 16: {
                String str = "[ ";
                Matrix3 matrix = (Matrix3) this.target;
                if (matrix != null) {
                    for (int i = 0; i < 9; i++) {
                        str = StringBuilders.from(str).append(((Matrix3) this.target).values[i]).append(" ").toString();
                    }
                }
                // With a null target only the brackets print, followed by "null".
                return StringBuilders.concat(str, "] ").append((Matrix3) this.target).toString();
            }
            case 21:
                return "Bounds{lower=" + ((InsetValues) this.target) + " upper=" + ((InsetValues) this.state) + "}";
            default:
                return super.toString();
        }
    }

    public DelegatingHolder(EditText editText, int i) {
        this.kind = i;
        switch (i) {
            case 9: {
                this.target = editText;
                EmojiTextWatcher watcher = new EmojiTextWatcher(editText);
                this.state = watcher;
                editText.addTextChangedListener(watcher);
                // Double-checked creation of the shared factory, so concurrent constructors build
                // it once.
                if (EditableFactoryImpl.instance == null) {
                    Object lock = EditableFactoryImpl.LOCK;
                    synchronized (lock) {
                        if (EditableFactoryImpl.instance == null) {
                            EditableFactoryImpl factory = new EditableFactoryImpl();
                            try {
                                // The lookup passes false, so the class is found without being
                                // initialised.
                                EditableFactoryImpl.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                                        EditableFactoryImpl.class.getClassLoader());
                            } catch (Throwable ignored) {
                                // The watcher class is optional; without it the factory works unchanged
                            }
                            EditableFactoryImpl.instance = factory;
                        }
                    }
                }
                editText.setEditableFactory(EditableFactoryImpl.instance);
                return;
            }
            default:
                this.target = editText;
                this.state = new CompositeHolder(editText);
                return;
        }
    }

    public DelegatingHolder(String action, BridgeTarget bridgeTarget, ParamsConfig config) {
        this.kind = 2;
        this.state = action;
        this.target = bridgeTarget;
    }

    public DelegatingHolder(TimeAdjuster timeAdjuster) {
        this.kind = 24;
        this.target = timeAdjuster;
        this.state = new ScanBuffer();
    }

    public DelegatingHolder(MapProxy proxy) {
        this.kind = 12;
        // Both maps are discarded.
        new HashMap<>();
        new HashMap<>();
        BundleUtils.checkNotNull(proxy);
        this.target = proxy;
    }

    public DelegatingHolder(int i) {
        this.kind = i;
        switch (i) {
            case 23: {
                // 512 is only the starting capacity, and the stream grows as the DataOutputStream
                // writes into it.
                ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
                this.target = stream;
                this.state = new DataOutputStream(stream);
                return;
            }
            default:
                // The vector starts with 16 slots.
                this.target = new NodeVector(new TreeNode[16]);
                return;
        }
    }

    public DelegatingHolder(Element[] elements) {
        this.kind = 8;
        this.target = elements;
        this.state = new ListHolder[16];
    }

    public DelegatingHolder(BlockToken token) {
        this.kind = 7;
        // The counter starts at 0 with the flag false, so tryBlock succeeds from the start.
        this.target = new AtomicInteger(0);
        this.state = new AtomicBoolean(false);
    }

    public DelegatingHolder(MatrixSource source) {
        this.kind = 16;
        this.state = source;
    }

    public DelegatingHolder(ListenerHost host) {
        this.kind = 6;
        this.state = host;
        new ListenerAdapter(4, this);
    }

    public DelegatingHolder(KeyedCache cache) {
        this.kind = 19;
        this.target = cache;
        // A private lock object guards the cache, used by every synchronized cache method.
        this.state = new Object();
    }

    public DelegatingHolder(WindowInsetsAnimation.Bounds bounds) {
        this.kind = 21;
        this.target = InsetValues.of(LowerBoundsCompat.getLowerBound(bounds));
        this.state = InsetValues.of(UpperBoundsCompat.getUpperBound(bounds));
    }
}
