package unnamed;

import java.util.ArrayList;

/**
 * Reads the body of a tdd day graph: one height in mm per line, size lines covering 24 hours
 * from the day's begin date.
 */
public final class TideParser {

    /**
     * Returns the heights as Integers. Lines that do not parse are skipped, and lines past size
     * are ignored.
     */
    public static ArrayList parse(int size, String body) {
        ArrayList<Integer> heights = new ArrayList<>(Math.max(size, 0));
        if (body == null)
            return heights;
        for (String line : body.split("\r?\n")) {
            if (heights.size() >= size)
                break;
            int height = BsvBase.parseIntOrDefault(Integer.MIN_VALUE, line.trim());
            if (height != Integer.MIN_VALUE)
                heights.add(height);
        }
        return heights;
    }
}
