package unnamed;

public final class SampleChunkReader {
        public final boolean chunkOffsetsAreLongs;
        public final Input stsc;
        public final Input chunkOffsets;
        public final int length;
        public int remainingSamplesPerChunkChanges;
        public int index;
        public long offset;
        public int numSamples;
        public int nextSamplesPerChunkChangeIndex;

        public SampleChunkReader(Input stsc, Input chunkOffsets, boolean chunkOffsetsAreLongs) {
            this.stsc = stsc;
            this.chunkOffsets = chunkOffsets;
            this.chunkOffsetsAreLongs = chunkOffsetsAreLongs;

            // Read the entry count of the chunk offset table.
            chunkOffsets.setPosition(12);
            length = chunkOffsets.readUnsignedIntToInt();

            // Read the sample-to-chunk box.
            stsc.setPosition(12);
            remainingSamplesPerChunkChanges = stsc.readUnsignedIntToInt(); // Entries count
            Checks.requireState("first_chunk must be 1", stsc.readInt() == 1);

            index = -1;

        }

        public boolean moveNext() {
            index++;

            if (index == length) {
                return false;
            }

            // Update the offset.
            offset =
                    chunkOffsetsAreLongs ? chunkOffsets.readUnsignedLongToLong() : chunkOffsets.readUnsignedInt();

            // Check if the samples-per-chunk count changes at this chunk.
            if (index == nextSamplesPerChunkChangeIndex) {
                // Read the new samples-per-chunk count.
                numSamples = stsc.readUnsignedIntToInt();
                // Skip the next four bytes of the entry.
                stsc.skipBytes(4);
                remainingSamplesPerChunkChanges--;
                // Calculate the index of the next change.
                nextSamplesPerChunkChangeIndex = remainingSamplesPerChunkChanges > 0 ? (stsc.readUnsignedIntToInt() - 1) : -1;
            }

            return true;
        }
    }
