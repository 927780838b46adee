package unnamed;

/**
 * String helpers.
 */
public final class StringUtils {
    /**
     * The parts one after another; a null part is written as "null".
     */
    public static String join(CharSequence... parts) {
        StringBuilder sb = new StringBuilder();
        for (CharSequence part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
