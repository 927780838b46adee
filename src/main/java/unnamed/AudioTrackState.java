/*
 * Per-track audio state: the track format, sample reader and sample queue are fixed, and the
 * position and output buffer can be changed.
 */
package unnamed;

public final class AudioTrackState {
    public final TrackInfo format;
    public int position;
    public OutputBuffer outputBuffer;
    public final SampleReader sampleReader;
    public final InputSource sampleQueue;
    public final TrueHdParser trueHdParser;

    public AudioTrackState(TrackInfo format, SampleReader sampleReader, InputSource sampleQueue) {
        this.format = format;
        this.sampleReader = sampleReader;
        this.sampleQueue = sampleQueue;
        // The TrueHD parser is created only when the sample MIME type is exactly "audio/true-hd".
        // For every other format it stays null.
        this.trueHdParser = "audio/true-hd".equals(format.format.sampleMimeType) ? new TrueHdParser() : null;
    }
}
