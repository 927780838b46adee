package unnamed;

/**
 * Result of a JSON array request: error is null on success.
 */
public interface JsonArrayCallback {
    void onResult(String error, boolean success);
}
