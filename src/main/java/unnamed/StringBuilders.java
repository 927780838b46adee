package unnamed;

/**
 * Starts StringBuilders for texts built in steps.
 */
public final class StringBuilders {
    public static StringBuilder from(String text) {
        return new StringBuilder(String.valueOf(text));
    }

    public static StringBuilder concatWith(String text, String suffix) {
        return from(text).append(suffix);
    }
}
