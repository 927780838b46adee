/*
 * Lazily created singleton using double-checked locking on the class. The volatile instance is
 * read once without the lock and checked again under it, and InstanceFactory.create runs only if
 * it is still null, so concurrent first callers all get one instance. DEFAULT is a separate
 * instance built when the class loads.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class SingletonHolder
{
    public static final SingletonHolder DEFAULT;
    public static volatile SingletonHolder instance;
    
    static {
        final SingletonHolder holder = new SingletonHolder();
        final Map map = Collections.EMPTY_MAP;
        DEFAULT = holder;
    }
    
    public static SingletonHolder getInstance() {
        SingletonHolder result;
        if ((result = SingletonHolder.instance) == null) {
            synchronized (SingletonHolder.class) {
                result = SingletonHolder.instance;
                if (result == null) {
                    result = (SingletonHolder.instance = InstanceFactory.create());
                }
            }
        }
        return result;
    }
}
