/*
 * One suspendable block class with three behaviours chosen by variant: report whether a service
 * state is ShutDown, report whether a command state is anything other than START, or log that
 * constraints changed for a tracked work item. invoke builds a fresh instance through create, with
 * its first argument stored in param, and runs invokeSuspend on it with the unit value.
 * invokeSuspend first rethrows any failure carried in its argument before doing its own work.
 */
package unnamed;

public final class ConstraintsContinuation extends SuspendBlock implements BinaryFunction {
    /**
     * Chooses the branch in every switch: 0 is the shutdown check, 1 the start check, and any
     * other value the logging step.
     */
    public final int variant;
    public Object param;

    /**
     * Logging form: fixes variant 2 and keeps the work item so create can copy it into new
     * instances.
     */
    public ConstraintsContinuation(TrackedWork work, Resumable resumable) {
        super(2, resumable);
        this.variant = 2;
        this.param = work;
    }

    /**
     * Variants 0 and 1 leave param null until create fills it with the state to test.
     */
    public ConstraintsContinuation(int i, Resumable resumable, int i2) {
        super(i, resumable);
        this.variant = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                ConstraintsContinuation shutdownCheck = (ConstraintsContinuation) create((Resumable) obj2, (ServiceState) obj);
                UnitValue unit = UnitValue.INSTANCE;
                return shutdownCheck.invokeSuspend(unit);
            case 1:
                ConstraintsContinuation startCheck = (ConstraintsContinuation) create((Resumable) obj2, (CommandState) obj);
                UnitValue unit2 = UnitValue.INSTANCE;
                return startCheck.invokeSuspend(unit2);
            default:
                ConstraintsContinuation logStep = (ConstraintsContinuation) create((Resumable) obj2, (ScopeHandle) obj);
                UnitValue unit3 = UnitValue.INSTANCE;
                // The logging branch discards invokeSuspend's result and returns the unit value
                // itself.
                logStep.invokeSuspend(unit3);
                return unit3;
        }
    }

    @Override
    public final Resumable create(Resumable resumable, Object obj) {
        switch (this.variant) {
            case 0:
                ConstraintsContinuation shutdownCheck = new ConstraintsContinuation(2, resumable, 0);
                shutdownCheck.param = obj;
                return shutdownCheck;
            case 1:
                ConstraintsContinuation startCheck = new ConstraintsContinuation(2, resumable, 1);
                startCheck.param = obj;
                return startCheck;
            default:
                // The logging form ignores obj and reuses this instance's work item.
                return new ConstraintsContinuation((TrackedWork) this.param, resumable);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                ResultChecks.throwOnFailure(obj);
                return (ServiceState) this.param == ServiceState.ShutDown;
            case 1:
                ResultChecks.throwOnFailure(obj);
                return (CommandState) this.param != CommandState.START;
            default:
                ResultChecks.throwOnFailure(obj);
                String tag = ConstraintTags.TAG;
                TrackedWork work = (TrackedWork) this.param;
                WorkLogger.get().debug(tag, "Constraints changed for " + work);
                return UnitValue.INSTANCE;
        }
    }
}
