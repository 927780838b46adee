/*
 * Holds a string key with a merge policy and a mutable flag. The constructors chain so that key
 * and scope are always set, with scope defaulting to MergePolicies.DEFAULT and flagged starting
 * false unless a constructor sets it.
 */
package unnamed;

public final class AccessibilityKey {
    public final MergePolicy scope;
    public final String key;
    public boolean flagged;

    public AccessibilityKey(String key, MergePolicy scope) {
        this.key = key;
        this.scope = scope;
    }

    @Override
    public final String toString() {
        return "AccessibilityKey: " + key;
    }

    public AccessibilityKey(String key) {
        this(key, MergePolicies.DEFAULT);
    }

    // The int only selects this overload; the key starts flagged.
    public AccessibilityKey(String key, int variant) {
        this(key);
        flagged = true;
    }

    public AccessibilityKey(String key, boolean flagged, MergePolicy scope) {
        this(key, scope);
        this.flagged = flagged;
    }
}
