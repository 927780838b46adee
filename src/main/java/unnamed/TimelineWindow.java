/*
 * Mutable record of one playback window's media item, manifest, times, flags and period index
 * range. set assigns all twelve fields, five from its arguments, with times reset to the unset
 * marker and indices and isPlaceholder to defaults, so one instance can be reused for different
 * windows. equals compares the same twelve fields that hashCode folds, so equal windows hash
 * alike.
 */
package unnamed;

import android.net.Uri;

import java.util.Objects;

public final class TimelineWindow {

  /**
   * Shared sentinel; equals compares tags with Object.equals, so default-tagged windows match.
   */
  public Object tag = DEFAULT_TAG;

  public MediaEntry mediaItem = PLACEHOLDER_MEDIA_ITEM;

  public long presentationStartTimeMs;

  public long windowStartTimeMs;

  public long elapsedRealtimeEpochOffsetMs;

  public boolean isSeekable;

  public boolean isDynamic;

  public boolean isPlaceholder;

  public long defaultPositionUs;

  public int firstPeriodIndex;

  public int lastPeriodIndex;

  public TimelineManifest manifest;

  public static final Object DEFAULT_TAG = new Object();

  public static final MediaEntry PLACEHOLDER_MEDIA_ITEM;

  static {
    ImmutableSequence emptyList = ImmutableSequence.EMPTY;
    Uri uri = Uri.EMPTY;
    // Uri.EMPTY is a non-null constant, so the placeholder gets a MediaUriInfo with an empty list.
    MediaUriInfo uriInfo = uri != null ? new MediaUriInfo(uri, emptyList) : null;
    PLACEHOLDER_MEDIA_ITEM =
        new MediaEntry(
            "androidx.media3.common.Timeline",
            new Configuration(),
            uriInfo,
            new TimelineManifest(),
            MediaProperties.EMPTY);
  }

/** Sets the data held by this window. */
public final void set(
    MediaEntry mediaItem,
    boolean isSeekable,
    boolean isDynamic,
    TimelineManifest manifest,
    long defaultPositionUs) {
  tag = DEFAULT_TAG;
  // A null argument falls back to the placeholder, keeping mediaItem non-null for hashCode.
  this.mediaItem = mediaItem == null ? PLACEHOLDER_MEDIA_ITEM : mediaItem;
  // -9223372036854775807L marks an unset time
  this.presentationStartTimeMs = -9223372036854775807L;
  this.windowStartTimeMs = -9223372036854775807L;
  this.elapsedRealtimeEpochOffsetMs = -9223372036854775807L;
  this.isSeekable = isSeekable;
  this.isDynamic = isDynamic;
  this.manifest = manifest;
  this.defaultPositionUs = defaultPositionUs;
  // Period indices and isPlaceholder are cleared so values from an earlier use don't carry over.
  this.firstPeriodIndex = 0;
  this.lastPeriodIndex = 0;
  this.isPlaceholder = false;
}

  /**
   * Returns whether the window's manifest is not null.
   */
  public final boolean hasManifest() {
    return manifest != null;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact class; since the class is final, this matches an instanceof test apart
    // from null.
    if (o == null || !TimelineWindow.class.equals(o.getClass())) {
      return false;
    }
    TimelineWindow that = (TimelineWindow) o;
    return Objects.equals(tag, that.tag)
        && Objects.equals(mediaItem, that.mediaItem)
        && Objects.equals(manifest, that.manifest)
        && presentationStartTimeMs == that.presentationStartTimeMs
        && windowStartTimeMs == that.windowStartTimeMs
        && elapsedRealtimeEpochOffsetMs == that.elapsedRealtimeEpochOffsetMs
        && isSeekable == that.isSeekable
        && isDynamic == that.isDynamic
        && isPlaceholder == that.isPlaceholder
        && defaultPositionUs == that.defaultPositionUs
        && firstPeriodIndex == that.firstPeriodIndex
        && lastPeriodIndex == that.lastPeriodIndex;
  }

  @Override
  public final int hashCode() {
    int result = 7;
    result = 31 * result + tag.hashCode();
    result = 31 * result + mediaItem.hashCode();
    // slots that always contribute 0
    result = 31 * result;
    // A null manifest hashes to 0, in line with Objects.equals treating two nulls as equal.
    result = 31 * result + (manifest == null ? 0 : manifest.hashCode());
    // Folds the long's high and low 32 bits together, as Long.hashCode does.
    result =
        31 * result
            + (int) (presentationStartTimeMs ^ (presentationStartTimeMs >>> 32));
    result =
        31 * result + (int) (windowStartTimeMs ^ (windowStartTimeMs >>> 32));
    result =
        31 * result
            + (int) (elapsedRealtimeEpochOffsetMs ^ (elapsedRealtimeEpochOffsetMs >>> 32));
    result = 31 * result + (isSeekable ? 1 : 0);
    result = 31 * result + (isDynamic ? 1 : 0);
    result = 31 * result + (isPlaceholder ? 1 : 0);
    result = 31 * result;
    result = 31 * result + (int) (defaultPositionUs ^ (defaultPositionUs >>> 32));
    result = 31 * result + firstPeriodIndex;
    result = 31 * result + lastPeriodIndex;
    result = 31 * result;
    return result;
  }
}
