/*
 * A duration field whose add calls take one of two routes. With a DurationOperator (kind 0), add
 * goes straight to it. With a LoggingReplay (kind 1), add logs an argument, performs the add on
 * the base delegate, and logs the result labelled "resulting". Each constructor sets both kind and
 * the type of wrapped, so the casts in add always match.
 */
package unnamed;

public final class WrappedDurationField extends DurationFieldBase {
    public final int kind;
    public final Object wrapped;

    public WrappedDurationField(LoggingReplay loggingReplay, BaseField baseField) {
        super(baseField, baseField.getDurationField());
        this.kind = 1;
        this.wrapped = loggingReplay;
    }

    @Override
    public final long add(int i, long j) {
        switch (this.kind) {
            case 0:
                return ((DurationOperator) this.wrapped).add(i, j);
            default:
                LoggingReplay loggingReplay = (LoggingReplay) this.wrapped;
                // The int overload logs its second argument before the call, with a null label.
                loggingReplay.log(null, j);
                long result = this.delegate.add(i, j);
                loggingReplay.log("resulting", result);
                return result;
        }
    }

    @Override
    public final long add(long j, long j2) {
        switch (this.kind) {
            case 0:
                return ((DurationOperator) this.wrapped).add(j, j2);
            default:
                LoggingReplay loggingReplay = (LoggingReplay) this.wrapped;
                // The long overload logs its first argument instead, again with a null label.
                loggingReplay.log(null, j);
                long result = this.delegate.add(j, j2);
                loggingReplay.log("resulting", result);
                return result;
        }
    }

    public WrappedDurationField(BaseField baseField, DurationOperator operatorJoda) {
        super(baseField, baseField.getDurationField());
        this.kind = 0;
        this.wrapped = operatorJoda;
    }
}
