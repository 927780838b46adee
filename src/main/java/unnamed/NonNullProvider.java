/*
 * Supplies the Component held by a ValueProvider, reading it on each get and throwing if it is
 * still null.
 */
package unnamed;

public final class NonNullProvider implements Supplier {
    public final ValueProvider provider;

    @Override // unnamed.Supplier
    public final Object get() {
        Component component = (Component) this.provider.value;
        Preconditions.checkNotNull(component);
        return component;
    }

    public NonNullProvider(ValueProvider provider) {
        this.provider = provider;
    }
}
