/*
 * Iterator over exactly one element: hasNext stays true until next has returned the element, after
 * which next reports that no element is left.
 */
package unnamed;

public final class SingleElementIterator extends BaseIterator {
    public final Object element;

    public boolean consumed;

    public SingleElementIterator(Object element) {
        super(1);
        this.element = element;
    }

    @Override
    public final boolean hasNext() {
        return !consumed;
    }

    @Override
    public final Object next() {
        if (consumed) {
            ExceptionHelper.throwNoSuchElement();
            return null;
        }
        consumed = true;
        return element;
    }
}
