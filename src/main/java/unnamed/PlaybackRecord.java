/*
 * Mutable holder grouping a timestamp with a media item, metadata and image source.
 */
package unnamed;

public final class PlaybackRecord {
    public long timestamp;
    public MediaItem item;
    public Metadata metadata;
    public ImageSource source;
    public PlaybackRecord() {
    }
}
