/*
 * Describes one segment of a seekable stream: a cache key, the data or session it reads from, and
 * start and end positions. create fills it from a RequestSession and builds a random cache key.
 * seek and consumePending pass a position from the seek table out once as a negative code, and
 * createSeekMap builds seek points from the start position.
 */
package unnamed;

import java.util.List;
import java.util.Optional;

public final class SeekableDataSource implements Frame {

    public Object cacheKey;
    public Object dataSpec;
    public long end;
    public long start;
    public Object seekTable;
    public Object streamMetadata;


    /**
     * Copies the headers into the session state, reads three values (segment index, start, end),
     * commits the session at that index and returns a source bound to the session.
     */
    public static SeekableDataSource create(RequestSession session, byte[] headers, boolean altAudio) throws SessionException, SessionStateException {
        session.begin();
        ((SessionState) session.state).message.data = ByteBlock.copyOf(headers);
        Optional absent = Optional.empty();

        List<Long> segmentInfo = (List) session.readValues(absent);
        long segmentIndex = segmentInfo.get(0).longValue();
        long startMs = segmentInfo.get(1).longValue();
        long endMs = segmentInfo.get(2).longValue();
        session.commit(segmentIndex, absent);
        byte[] randomBytes = ByteSource.nextBytes();
        String randomKey = Encoding.DEFAULT.encode(randomBytes.length, randomBytes);
        String audioSuffix = altAudio ? "-s" : "";
        // 12 is the length of the fixed prefix, so the value is the exact capacity of the builder,
        // not an id.
        int sessionId = (audioSuffix.length() + randomKey.length()) + 12;
        StringBuilder idBuilder = new StringBuilder(sessionId);
        String cacheKey = TextJoiner.join(idBuilder, "3.893135394.", randomKey, audioSuffix);
        SeekableDataSource wrapper = new SeekableDataSource();
        wrapper.dataSpec = session;
        wrapper.start = startMs;
        wrapper.end = endMs;
        wrapper.cacheKey = cacheKey;
        return wrapper;
    }


    @Override
    public long consumePending(InputSource input) {
        if (this.end >= 0) {
            long result = this.end;
            this.end = -1L;
            return -(result + 2);
        }
        return -1L;
    }

    @Override
    public void seek(long position) {
        long[] arr = (long[]) ((SeekTable) seekTable).positions;
        int i = SearchUtil.floorIndex(arr, position, true);
        this.end =  arr[i];
    }

    @Override
    public SeekPoints createSeekMap() {
        // start must have been set (not -1) before seek points can be built.
        Assertions.checkState(this.start != -1);
        return new TableSeekPoints((StreamInfo) this.streamMetadata, this.start, 0);
    }

    public SeekableDataSource()
    {

    }

    public SeekableDataSource(long start) {
        Assertions.checkState(this.cacheKey == null);
        this.start = start;
        // The window covers 65536 positions after start.
        this.end = start + 65536;
    }

    public SeekableDataSource(String cacheKey, byte[] data, long startPos, long endPos) {
        this.cacheKey = cacheKey;
        this.dataSpec = data;
        this.start = startPos;
        this.end = endPos;
    }

}
