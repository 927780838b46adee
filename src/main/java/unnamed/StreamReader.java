/*
 * Abstract base for readers that take input in chunks: subclasses implement readChunk and
 * decodeChunk, while this class holds the shared buffer, the Stats and the offset, position, phase
 * and timing state they use.
 */
package unnamed;

public abstract class StreamReader {

    public final ByteBuffer buffer;

    public long startTime;

    public InputSource source;

    public long offset;
    public long position;
    public long mark;

    public Frame frame;

    public Decoder decoder;
    public int phase;

    public boolean finished;

    public boolean endOfInput;
    public int flags;

    public Stats stats;

    public StreamReader() {
        buffer = new ByteBuffer();
        stats = new Stats();
    }

    /**
     * reset(true) starts over with new Stats, offset 0 and phase 0; reset(false) keeps Stats and
     * offset and sets phase 1; both set startTime to -1 and position to 0.
     */
    public void reset(boolean seek) {
        if (seek) {
            stats = new Stats();
            offset = 0;
        }
        phase = seek ? 0 : 1;
        startTime = -1;
        position = 0;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public abstract long readChunk(Input output);

    public abstract boolean decodeChunk(Input output, long size, Stats stats)
            throws ReadException;
}
