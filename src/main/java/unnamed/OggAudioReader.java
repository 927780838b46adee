/*
 * Parses the header packets of an Ogg audio stream, then measures audio frames. decodeChunk builds
 * the stream info and the format from the first packet. A type-3 packet rebuilds the stream info
 * with a seek table and prepares a seeker. The first packet starting with 0xFF ends header
 * reading, returning false, and gives the seeker its start position. reset(true) clears both
 * cached values, so the next packet is again treated as the first.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

public final class OggAudioReader extends OggStreamReader {
    public FlacMetadata streamMetadata;
    public SeekableDataSource pendingSeekPoints;

    @Override
    public final void reset(boolean resetHeaders) {
        super.reset(resetHeaders);
        if (resetHeaders) {
            this.streamMetadata = null;
            this.pendingSeekPoints = null;
        }
    }

    @Override
    public final boolean decodeChunk(Input input, long position, Stats setupData) {
        byte[] data = input.data;
        FlacMetadata setup = this.streamMetadata;
        // With no stored stream info, this packet is read as the stream info; bytes from offset 9
        // up to input.limit feed the format.
        if (setup == null) {
            FlacMetadata newSetup = new FlacMetadata(17, data);
            this.streamMetadata = newSetup;
            TrackFormat baseFormat = newSetup.buildFormat(Arrays.copyOfRange(data, 9, input.limit), null);
            TrackFormatBuilder builder = new TrackFormatBuilder(baseFormat);
            builder.setMimeType("audio/ogg");
            TrackFormat format = new TrackFormat(builder);
            setupData.format = format;
            return true;
        } else if ((data[0] & Byte.MAX_VALUE) == 3) {
            SeekTable seekTable = FlacHeaderReader.readSeekTable(input);
            MetadataEntries metadata = setup.metadata;
            // Every value is carried over from the previous stream info except the seek table,
            // which is replaced.
            FlacMetadata updatedSetup = new FlacMetadata(setup.minBlockSize, setup.maxBlockSize, setup.minFrameSize, setup.maxFrameSize, setup.sampleRate, setup.channels, setup.bitsPerSample, setup.totalSamples, seekTable, metadata);
            this.streamMetadata = updatedSetup;
            SeekableDataSource seeker = new SeekableDataSource();
            seeker.streamMetadata = updatedSetup;
            seeker.seekTable = seekTable;
            // start stays -1 until the first audio frame packet sets it.
            seeker.start = -1L;
            seeker.pendingPosition = -1L;
            this.pendingSeekPoints = seeker;
            return true;
        } else {
            byte packetType = data[0];
            // Any other packet not starting with 0xFF is skipped, and true is returned.
            if (packetType != -1) {
                return true;
            }
            SeekableDataSource seeker = this.pendingSeekPoints;
            // Without an earlier seek-table packet, no seeker is attached.
            if (seeker != null) {
                seeker.start = position;
                setupData.seeker = seeker;
            }
            TrackFormat format = (TrackFormat) setupData.format;
            // The format set by the first packet must exist here, or this throws
            // NullPointerException.
            Objects.requireNonNull(format);
            return false;
        }
    }

    @Override
    public final long readChunk(Input input) {
        byte[] data = input.data;
        // Only packets starting with 0xFF count as frames; -1 is returned for anything else.
        if (data[0] != -1) {
            return -1;
        }
        // The top four bits of byte 2 give the block-size key; for example, 0x69 gives key 6.
        int blockSizeKey = (data[2] & 255) >> 4;
        // Keys 6 and 7 need the coded number in the header skipped first.
        if (blockSizeKey == 6) {
            input.skipBytes(4);
            input.readUtf8EncodedLong();
        } else if (blockSizeKey == 7) {
            input.skipBytes(4);
            input.readUtf8EncodedLong();
        }
        int blockSize = FlacFrames.readBlockSize(blockSizeKey, input);
        // Rewinds to 0 so the packet can be read again from its start.
        input.setPosition(0);
        return blockSize;
    }
}
