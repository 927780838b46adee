/*
 * Holds a list and an index range for a repository, and on each result asks the repository to
 * refresh the list with the range shifted. An add raises start by one; otherwise end grows by one.
 * For example, 2..5 becomes 3..5 after an add, or 2..6 otherwise.
 */
package unnamed;

import java.util.ArrayList;

public final class RangeUpdater implements ResultListener {
    public RangeUpdater(TideStationRepository repository, ArrayList items,
                        int startIndex, int endIndex) {
        this.owner = repository;
        this.items = items;
        this.start = startIndex;
        this.end = endIndex;
    }

    @Override
    public final void onResult(String key, boolean add) {
        int newStart = start + (add ? 1 : 0);
        int newEnd = end + (add ? 0 : 1);
        owner.refreshList(items, newStart, newEnd);
    }

    public final TideStationRepository owner;
    public final ArrayList items;
    public final int start;
    public final int end;
}
