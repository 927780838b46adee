/*
 * Holds a JSONObject and a string in final fields set once by the constructor.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonPayload {
    public final JSONObject json;
    public final String parsed;
    public JsonPayload(JSONObject json, String parsed) {
        this.parsed = parsed;
        this.json = json;
    }
}
