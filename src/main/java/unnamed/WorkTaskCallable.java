/*
 * Callable that runs one of three jobs on input, chosen by kind. Kind 0 checks a WorkSpecHolder
 * and answers whether the spec should be left alone or delayed. Kind 1 moves an ENQUEUED spec in a
 * WorkStore to RUNNING. Any other kind wraps a JS reply proxy.
 */
package unnamed;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class WorkTaskCallable implements Callable {
    public final int kind;
    public final Object input;

    public WorkTaskCallable(int kind, Object input) {
        this.kind = kind;
        this.input = input;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        WorkState workState = WorkState.ENQUEUED;
        Object input = this.input;
        switch (kind) {
            case 0:
                WorkSpecHolder workSpecHolder = (WorkSpecHolder) input;
                WorkSpec workSpec = workSpecHolder.workSpec;
                WorkState workSpecState = workSpec.state;
                String workSpecId = workSpec.id;
                // A spec in any state other than ENQUEUED returns TRUE after logging.
                if (workSpecState != workState) {
                    String str = WorkLogTags.TAG;
                    LogManager.getLogger().debug(str, workSpecId + " is not in ENQUEUED state. Nothing more to do");
                    return Boolean.TRUE;
                } else if (!workSpec.isPeriodic() && (workSpec.state != workState || workSpec.runAttemptCount <= 0)) {
                    return Boolean.FALSE;
                } else {
                    // Calling getClass throws NullPointerException if constraints is null.
                    workSpecHolder.constraints.getClass();
                    // FALSE once the next schedule time has been reached; before that, the delay
                    // is logged and TRUE is returned.
                    if (System.currentTimeMillis() >= workSpec.getNextScheduleTimeMillis()) {
                        return Boolean.FALSE;
                    }
                    LogManager.getLogger().debug(WorkLogTags.TAG, "Delaying execution for " + workSpecId + " because it is being executed before schedule.");
                    return Boolean.TRUE;
                }
            case 1:
                WorkSpecHolder workSpecHolder2 = (WorkSpecHolder) input;
                WorkStore workStore = workSpecHolder2.workStore;
                String workSpecId2 = workSpecHolder2.workSpecId;
                // Only an ENQUEUED spec is changed; any other state returns false and leaves the
                // store as it was.
                if (workStore.getState(workSpecId2) == workState) {
                    workStore.setState(WorkState.RUNNING, workSpecId2);
                    ((Number) Transactions.runInTransaction(workStore.database, false, true, new TaskRunnable(workSpecId2, 12))).intValue();
                    workStore.setStopReason(-256, workSpecId2);
                    return true;
                }
                return false;
            default:
                return new ReplyProxyWrapper((JsReplyProxyBoundaryInterface) input);
        }
    }

}
