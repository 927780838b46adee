/*
 * Duration field that passes add, addDuration and the unit duration through to a LinkedField and
 * hands the kind to its base class. It reports itself as not precise in every case.
 */
package unnamed;

public final class ForwardingDurationChronology extends DurationFieldBase {

    public final LinkedField delegate;

    public ForwardingDurationChronology(LinkedField field, DurationKind kind) {

        super(kind);
        this.delegate = field;
    }

    @Override
    public final long add(int value, long instant) {
        return this.delegate.add(value, instant);
    }

    @Override
    public final long addDuration(long instant, long value) {
        return this.delegate.addDuration(instant, value);
    }

    @Override
    public final long getUnitDuration() {
        return this.delegate.unitDuration;
    }

    @Override
    public final boolean isPrecise() {
        return false;
    }
}
