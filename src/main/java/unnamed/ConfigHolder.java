/*
 * Keeps Registry.getDefault() in CONFIG when the class loads.
 */
package unnamed;

public final class ConfigHolder {
    public static final Registry CONFIG;

    static {
        Registry registry = Registry.getDefault();
        // getClass() throws NullPointerException if the default is null, so class loading fails
        // rather than leaving CONFIG null.
        registry.getClass();

        CONFIG = registry;
    }
}
