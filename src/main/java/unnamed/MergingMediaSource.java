/*
 * Combines several child media sources into one source whose timeline is the first child's; every
 * child must report the same number of periods. Each child is prepared with its index. As children
 * report timelines in onSourceInfoRefreshed they leave pendingSources, and the first timeline is
 * published once none remain. createPeriod builds one child period per source at the same period
 * index and records each in periodMappings; releaseSource and getMediaPeriodIdForChild later
 * search these lists, assuming position i means the same period in every list. A period-count
 * mismatch is stored as mergeError and raised from maybeThrowSourceInfoRefreshError.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class MergingMediaSource extends BaseMediaSource {
    public static final MediaItem METADATA;
    public final Timeline[] timelines;
    public final ArrayList pendingSources;
    public final MediaSource[] mediaSources;
    public final ArrayList periodMappings;
    /**
     * -1 until the first child timeline arrives. After that it holds the period count every later
     * child must match.
     */
    public int primaryPeriodCount;
    /**
     * Indexed [period][child]. It starts empty and is allocated, zero-filled, once the period
     * count is known.
     */
    public long[][] periodOffsets;
    public MergeException mergeError;

    static {
        EntryIterator entries = ImmutableEntryBase.EMPTY_ENTRIES;
        EntryOrdering ordering = EntryOrdering.DEFAULT;
        List emptyList = Collections.EMPTY_LIST;
        ProviderDefaults provider = ProviderDefaults.DEFAULT;
        // Fallback item that getMediaItem returns when there are no children.
        METADATA = new MediaItem("MergingMediaSource", new ClipSettings(), null, new LiveSettings(), ItemMetadata.DEFAULT);
    }

    public MergingMediaSource(LoadErrorPolicy loadErrorHandlingPolicy, MediaSource... sources) {
        this.mediaSources = sources;
        // Shrinks as each child reports a timeline; resetSourceState refills it from mediaSources.
        this.pendingSources = new ArrayList(Arrays.asList(sources));
        this.primaryPeriodCount = -1;
        // One mapping list per child, in child order.
        this.periodMappings = new ArrayList(sources.length);
        for (int i = 0; i < sources.length; i++) {
            this.periodMappings.add(new ArrayList());
        }
        this.timelines = new Timeline[sources.length];
        this.periodOffsets = new long[0][];
        new HashMap();
        Checks.checkArgument(new PeriodMultimap(0).isEmpty());
    }

    @Override
    public final void prepareSource(MediaItem item) {
        // Passes the item to the first child only.
        this.mediaSources[0].prepareSource(item);
    }

    @Override
    public final void releaseSource(MediaPeriod period) {
        // For each child, unwraps the child period when isClipped is set, removes the first
        // mapping entry holding that period, and then releases the period through its own source.
        int i = 0;
        CompositeMediaPeriod compositePeriod = (CompositeMediaPeriod) period;
        while (true) {
            MediaSource[] sources = this.mediaSources;
            if (i >= sources.length) {
                break;
            }
            List entries = (List) this.periodMappings.get(i);
            boolean isClipped = compositePeriod.isClipped[i];
            MediaPeriod[] periods = compositePeriod.periods;
            MediaPeriod sub = isClipped ? ((WrappingMediaPeriod) periods[i]).mediaPeriod : periods[i];
            for (int j = 0; j < entries.size(); ++j) {
                if (((PeriodMapping) entries.get(j)).mediaPeriod.equals(sub)) {
                    entries.remove(j);
                    break;
                }
            }
            MediaSource source = sources[i];
            MediaPeriod mediaPeriod = compositePeriod.isClipped[i] ? ((WrappingMediaPeriod) periods[i]).mediaPeriod : periods[i];
            source.releaseSource(mediaPeriod);
            ++i;
        }
    }

    @Override
    public final MediaPeriod createPeriod(MediaPeriodId periodId, AdSessionHandler allocator, long startPositionUs) {
        MediaSource[] mediaSources = this.mediaSources;
        MediaPeriod[] children = new MediaPeriod[mediaSources.length];
        // Finds the period's index in the first child's timeline and asks each child for its
        // period at that same index. All timelines must therefore be set and share the period
        // count.
        int index = this.timelines[0].getIndexOfPeriod(periodId.periodUid);
        for (int i = 0; i < children.length; i++) {
            MediaPeriodId childId = periodId.withPeriodUid(this.timelines[i].getUidOfPeriod(index));
            // The start position is shifted by this child's offset for the period; with a zero
            // offset the child starts at startPositionUs unchanged.
            children[i] = mediaSources[i].createPeriod(childId, allocator, startPositionUs - this.periodOffsets[index][i]);
            ((List) this.periodMappings.get(i)).add(new PeriodMapping(childId, children[i]));
        }
        return new CompositeMediaPeriod(this.periodOffsets[index], children);
    }

    @Override
    public final MediaItem getMediaItem() {
        MediaSource[] mediaSources = this.mediaSources;
        return mediaSources.length > 0 ? mediaSources[0].getMediaItem() : METADATA;
    }

    @Override
    public final void prepareSourceMerged(TransferListener mediaTransferListener) {
        // Installs a fresh listener registry, then prepares every child in order, passing its
        // index.
        this.sourceListeners = ListenerRegistry.of();
        for (int i = 0; i < this.mediaSources.length; i++) {
            prepareChildSource(i, this.mediaSources[i]);
        }
    }

    @Override
    public final void resetSourceState() {
        super.resetSourceState();
        // Returns to the unprepared state: timelines and any merge error are cleared, and every
        // child is marked pending again, so the next preparation waits for all children.
        Arrays.fill(this.timelines, null);
        this.primaryPeriodCount = -1;
        this.mergeError = null;
        ArrayList arrayList = this.pendingSources;
        arrayList.clear();
        Collections.addAll(arrayList, this.mediaSources);
    }

    @Override
    public final void maybeThrowSourceInfoRefreshError() {
        try {
            // A stored merge error takes precedence over the base class check.
            MergeException e = this.mergeError;
            if (e != null) {
                throw e;
            }
            super.maybeThrowSourceInfoRefreshError();
        } catch (Throwable thrown) {
            // Rethrows whatever was caught unchanged, without wrapping it in another exception.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onSourceInfoRefreshed(Object childIndex, MediaSource childSource, Timeline newTimeline) {
        Integer index = (Integer) childIndex;
        // Once a mismatch is recorded, later timelines are ignored until resetSourceState clears
        // the error.
        if (this.mergeError != null) {
            return;
        }
        // All children must expose the same number of periods.
        if (this.primaryPeriodCount == -1) {
            this.primaryPeriodCount = newTimeline.getPeriodCount();
        } else if (newTimeline.getPeriodCount() != this.primaryPeriodCount) {
            this.mergeError = new MergeException();
            return;
        }
        // Allocated only once, sized by period count and child count; 3 periods and 2 children
        // give a 3x2 array of zeros.
        if (this.periodOffsets.length == 0) {
            this.periodOffsets = (long[][]) Array.newInstance(long.class, new int[]{this.primaryPeriodCount, this.timelines.length});
        }
        ArrayList arrayList = this.pendingSources;
        arrayList.remove(childSource);
        this.timelines[index] = newTimeline;
        // Publishes only after the last pending child reports. With children A and B, A's timeline
        // is stored and the method returns; B's arrival then triggers the refresh.
        if (!arrayList.isEmpty()) {
            return;
        }
        refreshSourceInfo(this.timelines[0]);
    }

    @Override
    public final MediaPeriodId getMediaPeriodIdForChild(Object childKey, MediaPeriodId originalId) {
        // Finds originalId in this child's mapping list and returns the id at the same position in
        // the first child's list, or null if it is absent. This relies on createPeriod adding one
        // entry to every list on each call.
        int childIndex = (Integer) childKey;
        ArrayList arrayList = this.periodMappings;
        List entries = (List) arrayList.get(childIndex);
        for (int i = 0; i < entries.size(); i++) {
            if (((PeriodMapping) entries.get(i)).mediaPeriodId.equals(originalId)) {
                return ((PeriodMapping) ((List) arrayList.get(0)).get(i)).mediaPeriodId;
            }
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
