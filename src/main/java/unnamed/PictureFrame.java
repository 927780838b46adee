/*
 * A picture metadata entry holding type, MIME type, description, dimensions, color depth, color
 * count and raw image bytes. read parses these in a fixed order from an Input, with each string
 * preceded by its length, and copies the image bytes in chunks. equals and hashCode cover every
 * field and compare the byte array by content. write emits only the type and data, and toString
 * shows only the MIME type and description.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class PictureFrame implements MetadataEntry {
    public final int colorCount;
    public final int colorDepth;
    public final String description;
    public final byte[] data;
    public final int height;
    public final String mimeType;
    public final int pictureType;
    public final int width;

    public PictureFrame(int pictureType, String mimeType, String description, int width, int height, int colorDepth, int colorCount, byte[] data) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.data = data;
    }

    /**
     * Order is fixed: type, MIME length and text, description length and text, width, height,
     * depth, color count, data length, data. The MIME text is read as US-ASCII and passed through
     * Strings.trimNulls; the description is read as UTF-8.
     */
    public static PictureFrame read(Input input) {
        int pictureType = input.readInt();
        int mimeTypeLength = input.readInt();
        String mimeType = Strings.trimNulls(input.readString(mimeTypeLength, StandardCharsets.US_ASCII));
        int descLength = input.readInt();
        String description = input.readString(descLength, StandardCharsets.UTF_8);
        int width = input.readInt();
        int height = input.readInt();
        int colorDepth = input.readInt();
        int colorCount = input.readInt();
        int dataLength = input.readInt();
        // A negative data length is rejected before anything is allocated; the string lengths are
        // not checked here.
        if (dataLength < 0) {
            throw new IllegalArgumentException("Invalid picture data length: " + dataLength);
        }
        byte[] data = readData(input, dataLength);
        return new PictureFrame(pictureType, mimeType, description, width, height, colorDepth, colorCount, data);
    }

    /**
     * A length of 0 returns an empty array without reading. remaining drops by count on each pass,
     * so readFully must supply exactly count bytes.
     */
    private static byte[] readData(Input input, int length) {
        // Buffers are capped at 8192 bytes, so a large declared length allocates nothing big up
        // front. For example, a length of 20000 reads 8192, 8192, then 3616.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] buffer = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int count = Math.min(remaining, buffer.length);
            input.readFully(buffer, 0, count);
            out.write(buffer, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    @Override
    public final void write(MetadataWriter metadataWriter) {
        // Only the picture type and data are written; the MIME type, description and numeric
        // fields are not.
        metadataWriter.writeBlock(this.pictureType, this.data);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PictureFrame.class != obj.getClass()) {
            return false;
        }
        PictureFrame pictureFrame = (PictureFrame) obj;
        // mimeType and description are compared with equals, so both must be non-null.
        return this.pictureType == pictureFrame.pictureType
            && this.mimeType.equals(pictureFrame.mimeType)
            && this.description.equals(pictureFrame.description)
            && this.width == pictureFrame.width
            && this.height == pictureFrame.height
            && this.colorDepth == pictureFrame.colorDepth
            && this.colorCount == pictureFrame.colorCount
            && Arrays.equals(this.data, pictureFrame.data);
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier hash seeded with 17 (17*31 = 527), folding the fields in equals
        // order and adding the data hash last.
        return Arrays.hashCode(this.data) + ((((((((((this.description.hashCode() + ((this.mimeType.hashCode() + ((this.pictureType + 527) * 31)) * 31)) * 31) + this.width) * 31) + this.height) * 31) + this.colorDepth) * 31) + this.colorCount) * 31);
    }

    @Override
    public final String toString() {
        String str = this.mimeType;
        String str2 = this.description;
        // Capacity is the two string lengths plus 32, the length of the two fixed labels (18 +
        // 14); String.valueOf tolerates a null mimeType, but description must be non-null.
        StringBuilder sb2 = new StringBuilder(str2.length() + (String.valueOf(str).length() + 32));
        sb2.append("Picture: mimeType=");
        sb2.append(str);
        sb2.append(", description=");
        sb2.append(str2);
        return sb2.toString();
    }
}
