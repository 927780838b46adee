package unnamed;

/**
 * Immutable wrapper around one packed long; equality and hash depend only on that long.
 */
public final class TextRange {

  /** Packed range whose start and end are both 0. */
  public static final long ZERO = TextRangeUtil.packRange(0, 0);

  public static final int startZero = 0;

  public final long packed;
	
	public TextRange(long val) {
	this.packed = val;
	}

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof TextRange) {
      return packed == ((TextRange) obj).packed;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return Long.hashCode(packed);
  }

  /** Returns a string representation of the object. */
  @Override
  public final String toString() {
    final long value = packed;
    // The high 32 bits hold start and the low 32 bits hold end, so 0x0000000500000009 prints
    // TextRange(5, 9).
    final int start = (int) (value >> 32);
    final int end = (int) (value & 0xffffffffL);
    return "TextRange(" + start + ", " + end + ")";
  }
}
