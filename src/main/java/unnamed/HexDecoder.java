package unnamed;

import java.util.Arrays;

public abstract class HexDecoder {
    // Base-36 digit value of each ASCII character, or -1 for characters that are not digits
    public static final byte[] HEX_DECODE_TABLE;

    static {
        // Only ASCII indexes fit, so callers must bound-check characters above 127.
        byte[] table = new byte[128];
        Arrays.fill(table, (byte) -1);
        int i = 0;
        for (int digit = 0; digit < 10; digit++) {
            table[digit + 48] = (byte) digit;
        }
        for (; i < 26; i++) {
            byte value = (byte) (i + 10);
            // Upper and lower case share values, so 'A' and 'a' both map to 10.
            table[i + 65] = value;
            table[i + 97] = value;
        }
        HEX_DECODE_TABLE = table;
    }
}
