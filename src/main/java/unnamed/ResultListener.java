package unnamed;

/**
 * Result of a request: error is null on success.
 */
public interface ResultListener {
    void onResult(String error, boolean success);
}
