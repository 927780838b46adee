/*
 * Encodes bytes to text and back with a 64-character alphabet. encodeTo packs each 3 input bytes
 * into a 24-bit value and emits four 6-bit alphabet indexes, handing any 1 or 2 leftover bytes to
 * encodeChunkTo. decodeTo strips trailing padding, checks the remaining length against the
 * alphabet's validPadding table, then rebuilds up to 3 bytes from each group of 4 characters.
 */
package unnamed;

import java.io.IOException;

public final class Base64Encoding extends AlphabetEncoding {
  public Base64Encoding(String name, String alphabetChars) {
    this(new EncodingAlphabet(name, alphabetChars.toCharArray()), '=');
  }

  public Base64Encoding(EncodingAlphabet alphabet, Character paddingChar) {
    super(alphabet, paddingChar);
    // Exactly 64 characters are required because every index used is a 6-bit value from 0 to 63.
    Preconditions.checkArgument(alphabet.chars.length == 64);
  }

  @Override
  public final void encodeTo(StringBuilder sb, byte[] data, int writableSize) throws IOException {
    int i = 0;
    Preconditions.checkPositionIndexes(0, writableSize, data.length);
    for (int remaining = writableSize; remaining >= 3; remaining -= 3) {
      // Example: bytes 0x4D 0x61 0x6E give chunk 0x4D616E, which the four lines below split into
      // indexes 19, 22, 5 and 46.
      int chunk = (data[i++] & 0xff) << 16 | (data[i++] & 0xff) << 8 | data[i++] & 0xff;
      EncodingAlphabet alpha = this.alphabet;
      sb.append(alpha.chars[((chunk >>> 18) & 0x3F)]);
      sb.append(alpha.chars[((chunk >>> 12) & 0x3F)]);
      sb.append(alpha.chars[((chunk >>> 6) & 0x3F)]);
      sb.append(alpha.chars[(chunk & 0x3F)]);
    }
    if (i < writableSize) {
      encodeChunkTo(sb, data, i, writableSize - i);
    }
  }

  @Override
  public final int decodeTo(byte[] target, CharSequence chars) throws InvalidEncodingException {
    chars = trimTrailingPadding(chars);
    if (!alphabet.validPadding[chars.length() % alphabet.charsPerChunk]) {
      int inputLength = chars.length();
      // Capacity is the digit count plus 21, the length of the fixed message prefix.
      throw new InvalidEncodingException(new StringBuilder(String.valueOf(inputLength).length() + 21).append("Invalid input length ").append(inputLength).toString());
    }
    int tgtWriterIdx = 0;
    for (int i = 0; i < chars.length(); i += 4) {
      int chunk = alphabet.decode(chars.charAt(i)) << 18;
      chunk |= alphabet.decode(chars.charAt(i + 1)) << 12;
      target[(tgtWriterIdx++)] = (byte) (chunk >>> 16);
      if (i + 2 < chars.length()) {
        // not end of a 2/3 block, 2 output bytes
        chunk |= alphabet.decode(chars.charAt(i + 2)) << 6;
        target[(tgtWriterIdx++)] = (byte) (chunk >>> 8 & 0xff);

        if (i + 3 < chars.length()) {
          // not end of a block, therefore 1 output byte
          chunk |= alphabet.decode(chars.charAt(i + 3));
          target[(tgtWriterIdx++)] = (byte) (chunk & 0xff);
        }

      }
    }
    // Count of bytes written, which target must have room for; for example, 3 characters yield 2
    // bytes.
    return tgtWriterIdx;
  }

  @Override
  public final AlphabetEncoding newInstance(EncodingAlphabet alphabet, Character padding) {
    return new Base64Encoding(alphabet, padding);
  }
}
