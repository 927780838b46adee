/*
 * Process-wide singleton holding two raw, mutable lists, entries and observers, with no behavior
 * of its own.
 */
package unnamed;

import java.util.ArrayList;

public final class ListRegistry {
   public static final ListRegistry instance = new ListRegistry();
   public final ArrayList entries = new ArrayList();
   public final ArrayList observers = new ArrayList();
}
