/*
 * Reads the whole data file into memory once and hands out copies of those bytes. readBytes fills
 * cachedBytes on the first successful read and returns Arrays.copyOf of it, so callers cannot
 * change the cached array. A read that fails with IOException leaves the cache null, so the next
 * call reads the file again.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class CachedFileReader {
    public byte[] cachedBytes;
    public final CacheHost host;
    public final File indexFile;
    public final File tempFile;
    public final File dataFile;

    public CachedFileReader(CacheHost host, File indexFile, File dataFile, File tempFile) {
        this.host = host;
        this.indexFile = indexFile;
        this.tempFile = tempFile;
        this.dataFile = dataFile;
    }

    public final byte[] readBytes() {
        FileInputStream fileInputStream = null;
        if (this.cachedBytes == null) {
            byte[] bytes = null;
            try {
                fileInputStream = new FileInputStream(this.dataFile);
                LiteralBytes empty = ByteSequence.EMPTY;
                ArrayList chunks = new ArrayList();
                // Chunk sizes double each round and stop growing at 8192: 256, 512, 1024 and so
                // on. For a 1000-byte file the chunks hold 256, 512 and 232 bytes, then a round
                // that reads nothing ends the loop.
                int chunkSize = 256;
                // read in chunks that double in size up to 8 KiB
                while (true) {
                    byte[] buffer = new byte[chunkSize];
                    int filled = 0;
                    while (true) {
                        // A single read may return fewer bytes than asked, so this loop keeps
                        // reading until the buffer is full or the stream reports end with -1.
                        if (filled < chunkSize) {
                            int read = fileInputStream.read(buffer, filled, chunkSize - filled);
                            if (read == -1) {
                                break;
                            } else {
                                filled += read;
                            }
                        } else {
                            break;
                        }
                    }
                    LiteralBytes chunk = null;
                    // Only a round that reads nothing leaves chunk null, which happens once end of
                    // file is reached; an empty file concatenates no chunks at all.
                    if (filled != 0) {
                        chunk = ByteSequence.copyOf(buffer, 0, filled);
                    }
                    if (chunk == null) {
                        bytes = ByteSequence.concat(chunks).toByteArray();
                        break;
                    } else {
                        chunks.add(chunk);
                        chunkSize = Math.min(chunkSize + chunkSize, 8192);
                    }
                }
            } catch (IOException e) {
                bytes = null;
            } catch (Throwable th) {
                // Any failure other than IOException closes the stream before it is rethrown; the
                // normal and IOException paths close it below instead.
                StreamUtils.closeQuietly(fileInputStream);
                throw th;
            }
            StreamUtils.closeQuietly(fileInputStream);
            this.cachedBytes = bytes;
        }
        byte[] cached = this.cachedBytes;
        if (cached != null) {
            return Arrays.copyOf(cached, cached.length);
        }
        return null;
    }
}
