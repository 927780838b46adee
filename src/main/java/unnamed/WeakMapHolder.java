/*
 * Owns a WeakHashMap whose entries go away once their keys are no longer strongly reachable.
 */
package unnamed;

import java.util.WeakHashMap;

public final class WeakMapHolder
{
    public final WeakHashMap cache;
    
    public WeakMapHolder() {
        this.cache = new WeakHashMap();
    }
}
