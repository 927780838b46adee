package unnamed;

/**
 * Result of an XML request: error is null on success.
 */
public interface XmlObjectCallback {
    void onSearchResult(String error, boolean success);
}
