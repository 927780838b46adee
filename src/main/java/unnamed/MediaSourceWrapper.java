/*
 * Serves a single media item from its URI. createPeriod builds a MediaPeriodWrapper from a new
 * provider, the extractor factory, the allocator and event dispatchers, and releasePeriod takes
 * that period down again. Window duration, the prepared flag and the live flag are kept in fields.
 * refreshTimeline updates them and republishes only when they change, and refreshSourceInfo turns
 * them into a timeline. The media item is read and replaced while holding this object's monitor.
 */
package unnamed;

import android.net.Uri;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public final class MediaSourceWrapper extends MediaSource {

    public final ResourceAllocator allocator;
    public final ProviderFactory dataSourceFactory;
    public final int loadFlags;
    public final ExtractorsHolder extractorsHolder;
    public MediaItem mediaItemHolder;
    public boolean hasPendingSeek;
    public boolean isPrepared;
    public boolean useLiveWindow;
    /**
     * Starts as true, so the first refreshTimeline call always publishes. Until then, published
     * timelines are wrapped in WrappedTimeline.
     */
    public boolean timelineIsDynamic;
    public long windowDurationUs;
    public TransferListener transferListener;

    public MediaSourceWrapper(
            MediaItem mediaItem, ProviderFactory dataSourceFactory, ExtractorsHolder extractorsHolder, ExtractorsFactory extractorsFactory, int loadFlags) {
        this.allocator = ResourceAllocator.DEFAULT;

        this.mediaItemHolder = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsHolder = extractorsHolder;
        this.loadFlags = loadFlags;
        this.timelineIsDynamic = true;
        // Long.MIN_VALUE + 1 serves as the unknown-duration marker. refreshTimeline replaces an
        // incoming marker with the stored value.
        this.windowDurationUs = -9223372036854775807L;
    }

    @Override
    public final void updateMediaItem(MediaItem mediaItem) {
        synchronized (this) {
            mediaItemHolder = mediaItem;
        }
    }

    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        // Only periods built by createPeriod can be passed in, because the cast would fail for any
        // other type.
        MediaPeriodWrapper mediaPeriodWrapper = (MediaPeriodWrapper) mediaPeriod;
        if (mediaPeriodWrapper.prepared) {
            for (GenericStream genericStream : mediaPeriodWrapper.streams) {
                genericStream.reset();
                if (genericStream.session != null) {
                    genericStream.session = null;
                    genericStream.format = null;
                }
            }
        }
        TypedArrayWrapper loader = mediaPeriodWrapper.loader;
        VbReleaser currentTask = (VbReleaser) loader.currentTask;
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        ExecutorWrapper executor = (ExecutorWrapper) loader.executor;
        // The release task is handed to the executor before its service is shut down.
        executor.execute(new ReleaseTask(mediaPeriodWrapper, 0));
        ((ExecutorService) executor.service).shutdown();
        // Clearing pending messages and the callback stops any queued work from reaching a
        // released period.
        mediaPeriodWrapper.handler.removeCallbacksAndMessages(null);
        mediaPeriodWrapper.callback = null;
        mediaPeriodWrapper.released = true;
    }

    @Override
    public final MediaPeriod createPeriod(MediaPeriodId mediaPeriodId, AdSessionHandler adSessionHandler, long startPositionUs) {
        // Each period gets its own provider. The transfer listener is attached only after
        // prepareSourceInternal has stored it.
        Provider provider = this.dataSourceFactory.createProvider();
        TransferListener listener = this.transferListener;
        if (listener != null) {
            provider.addTransferListener(listener);
        }
        PlaybackProperties properties = getMediaItem().properties;
        // Throws NullPointerException if the media item has no playback properties.
        properties.getClass();
        Uri uri = properties.uri;
        Object obj = MediaPeriodWrapper.PLACEHOLDER;
        // Requires playerId to be set; a null playerId throws NullPointerException here.
        playerId.getClass();
        ExtractorProvider extractorProvider = (ExtractorProvider) this.extractorsHolder.factory;
        ExtractorHolder extractorHolder = new ExtractorHolder();
        extractorHolder.provider = extractorProvider;
        return new MediaPeriodWrapper(
                uri, provider, extractorHolder, this.allocator, new EventRegistration(24, (CopyOnWriteArrayList) this.drmEvents.listeners, mediaPeriodId, false),
                new ServiceRequest(
                        28, (CopyOnWriteArrayList) this.sourceEvents.listeners, mediaPeriodId, false
                ), this, adSessionHandler, this.loadFlags, MediaUtil.toMicros(-9223372036854775807L));
    }

    @Override
    public final MediaItem getMediaItem() {
        MediaItem mediaItem;
        synchronized (this) {
            mediaItem = this.mediaItemHolder;
        }
        return mediaItem;
    }

    @Override
    public final void prepareSourceInternal(TransferListener transferListener) {
        this.transferListener = transferListener;
        // Throws NullPointerException when called on a thread that has no Looper.
        Looper.myLooper().getClass();
        playerId.getClass();
        refreshSourceInfo();
    }

    @Override
    public final void maybeThrowSourceInfoRefreshError() {
    }

    @Override
    public final void releaseSourceInternal() {
    }

    public final void refreshTimeline(long durationUs, TimelineHolder timelineHolder, boolean live) {
        // The update is skipped only when a seek is pending and the holder is now resolved.
        // Example: with no pending seek and an unresolved holder, the flag becomes true. A later
        // call with a resolved holder then changes nothing and leaves the flag set.
        if (!this.hasPendingSeek || !timelineHolder.isResolved()) {
            this.hasPendingSeek = !timelineHolder.isResolved();
            if (durationUs == -9223372036854775807L) {
                durationUs = this.windowDurationUs;
            }
            boolean prepared = timelineHolder.isPrepared();
            // Publishes only if a value changed or no timeline has been published yet. Repeating
            // the same duration and flags publishes nothing.
            if (this.timelineIsDynamic || this.windowDurationUs != durationUs || this.isPrepared != prepared || this.useLiveWindow != live) {
                this.windowDurationUs = durationUs;
                this.isPrepared = prepared;
                this.useLiveWindow = live;
                this.timelineIsDynamic = false;
                refreshSourceInfo();
            }
        }
    }

    public final void refreshSourceInfo() {
        Object obj = KnownTimeline.PLACEHOLDER_UID;
        long durationUs = this.windowDurationUs;
        boolean prepared = this.isPrepared;
        boolean live = this.useLiveWindow;
        MediaItem mediaItem = getMediaItem();
        LiveConfiguration liveConfiguration = null;
        // A live configuration is passed on only when the window is live.
        if (live) {
            liveConfiguration = mediaItem.liveConfiguration;
        }
        // The one duration serves as both the period and the window duration.
        Timeline timeline = new KnownTimeline(durationUs, durationUs, prepared, mediaItem, liveConfiguration);
        if (this.timelineIsDynamic) {
            timeline = new WrappedTimeline(timeline);
        }
        publishTimeline(timeline);
    }
}
