/*
 * Reads unsigned big-endian integers of up to eight bytes from a ByteSource, using a shared
 * eight-byte scratch buffer.
 */
package unnamed;

import java.util.ArrayDeque;

public final class BigEndianReader {
    public final VarLengthReader sampleReader = new VarLengthReader(0);
    public final byte[] scratch = new byte[8];
    public final ArrayDeque tagStack = new ArrayDeque<>();
    public int pendingSize;

    public ElementHandler output;
    public long lastValue;

    public int pendingOffset;

    /**
     * Fills the first length bytes of scratch, so length must not exceed 8. Each byte is masked
     * with 255 to stop sign extension and is shifted in most significant first: bytes 0x01 0x02
     * give 258, and length 0 gives 0.
     */
    public final long readBigEndian(ByteSource input, int length) {
        byte[] buffer = this.scratch;
        input.readFully(buffer, 0, length);
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (buffer[i] & 255);
        }
        return value;
    }
}
