package unnamed;

import org.json.JSONArray;

/**
 * Reads a JSON array response into the object.
 */
public interface JsonArrayParser {
    void parseJsonArray(JSONArray array);
}
