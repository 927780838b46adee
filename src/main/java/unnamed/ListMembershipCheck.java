/*
 * Predicate that matches when the given list contains this very object. No equals override appears
 * here, so contains compares by identity.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListMembershipCheck
        implements ItemPredicate {
    public final int id;
    public final List items;

    public ListMembershipCheck(int id, ArrayList items) {
        this.id = id;
        this.items = items;
    }

    @Override
    public final boolean matches() {
        return this.items.contains(this);
    }

}
