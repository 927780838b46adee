package unnamed;

public final class SampleChunkReader {
        public final boolean fixedSampleSize;
        public final Input chunkTable;
        public final Input sampleTable;
        public final int sampleSize;
        public int remainingChunks;
        public int sampleIndex;
        public long sampleOffset;
        public int chunkIndex;
        public int nextChunkStart;

        public SampleChunkReader(Input chunkTable, Input sampleTable, boolean fixedSampleSize) {
            this.chunkTable = chunkTable;
            this.sampleTable = sampleTable;
            this.fixedSampleSize = fixedSampleSize;

            // Read the entry count of the sample table.
            sampleTable.setPosition(12);
            sampleSize = sampleTable.readUnsignedIntToInt();

            // Read chunk table box.
            chunkTable.setPosition(12);
            remainingChunks = chunkTable.readUnsignedIntToInt(); // Entries count
            Checks.requireState("first_chunk must be 1", chunkTable.readInt() == 1);

            sampleIndex = -1;

        }

        public boolean moveNext() {
            sampleIndex++;

            if (sampleIndex == sampleSize) {
                return false;
            }

            // Update the offset.
            sampleOffset =
                    fixedSampleSize ? sampleTable.readUnsignedLongToLong() : sampleTable.readUnsignedInt();

            // Check if the current sample starts a new chunk.
            if (sampleIndex == nextChunkStart) {
                // Read the value for the new chunk.
                chunkIndex = chunkTable.readUnsignedIntToInt();
                // Skip the next four bytes of the entry.
                chunkTable.skipBytes(4);
                remainingChunks--;
                // Calculate the start index of the next chunk.
                nextChunkStart = remainingChunks > 0 ? (chunkTable.readUnsignedIntToInt() - 1) : -1;
            }

            return true;
        }
    }
