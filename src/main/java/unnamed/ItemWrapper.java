/*
 * Holds a list item source, a target, a listener and an integer tag in final fields, and exposes
 * the source, tag and listener through WrappedItem's overridden getters; the target has no getter
 * here.
 */
package unnamed;

public final class ItemWrapper extends WrappedItem {
    public final ListItemSource source;
    public final ItemTarget target;
    public final ItemListener listener;
    public final Integer tag;

    public ItemWrapper(ListItemSource source, ItemTarget target, ItemListener listener, Integer tag) {
        this.source = source;
        this.target = target;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public final ItemSource getSource() {
        return this.source;
    }

    @Override
    public final Integer getTag() {
        return this.tag;
    }

    @Override
    public final ItemListener getListener() {
        return this.listener;
    }
}
