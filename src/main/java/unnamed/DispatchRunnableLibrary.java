/*
 * Dispatches deferred jobs by kind. run() switches on kind and casts the two stored slots, first
 * and second, to the pair of arguments that case needs. Each case then returns straight away. The
 * constructor sets kind 9, which run() reads as a pending list and an operation to apply. Cases 1
 * and 15 run a task and then call the runner's scheduleNext() even when the task throws. This
 * keeps the runner stepping through tasks one after another.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The kind-9 constructor and the run() cases default, 0-2 and 8-15 (library internals: view tags,
 * serial executors, WorkManager, fragments, transport jobs, Material, fonts, ...) that were merged
 * into DispatchRunnable. No app job reaches them; they are kept here, out of the build, as the
 * other library internals are (README).
 */
final class DispatchRunnableLibrary {
    /**
     * Kind 9 makes run() read first as the list of pending operations and second as the operation
     * to apply if it is still in that list.
     */
    public DispatchRunnable(ArrayList first, PendingViewOperation second, OperationController controller) {
        this.kind = 9;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // A kind with no case here falls into default, which casts first to ViewTagger and second
        // to View[]; a kind paired with the wrong objects throws ClassCastException at its cast.
        switch (this.kind) {
            default: {
                ViewTagger tagger = (ViewTagger) this.first;
                View[] views = (View[]) this.second;
                // A key of -1 turns that step off; otherwise every view is stamped with the
                // current System.nanoTime() under timeTagKey.
                if (tagger.timeTagKey != -1) {
                    for (View v : views) {
                        v.setTag(tagger.timeTagKey, Long.valueOf(System.nanoTime()));
                    }
                }
                // Runs after the stamping, so when both keys are set and equal, the tag ends up
                // null.
                if (tagger.clearTagKey != -1) {
                    for (View v : views) {
                        v.setTag(tagger.clearTagKey, null);
                    }
                    return;
                }
                return;
            }
            case 0: {
                SparseArrayDispatcher.dispatch((SparseArrayTarget) this.first, (LongSparseArray) this.second);
                return;
            }
            case 1: {
                SerialTaskRunner taskRunner = (SerialTaskRunner) this.first;
                Runnable runnable = (Runnable) this.second;
                // The finally block calls scheduleNext() after the task, whether it returns or
                // throws; a thrown exception still propagates once scheduleNext() has run.
                try {
                    runnable.run();
                    return;
                } finally {
                    taskRunner.scheduleNext();
                }
            }
            case 2: {
                FragmentActivity hostActivity = (FragmentActivity) this.first;
                String str = (String) this.second;
                // Any Throwable raised while building or showing the dialog is logged under the
                // same tag instead of escaping from the posted runnable.
                try {
                    new ErrorDialog(ErrorDialog.createArguments(hostActivity, str)).showWithTag(hostActivity.getHostFragmentManager(), "BsvDialogError");
                } catch (Throwable th) {
                    TraceLog.traceError("BsvDialogError", "create from postDelayed", th);
                }
                return;
            }
            case 8: {
                Iterable<TrackedListener> listeners = (List<TrackedListener>) this.first;
                StateTracker tracker = (StateTracker) this.second;
                // tracker.currentState is read again on each pass, and a blocked condition yields
                // a BlockedState carrying its reason; otherwise the shared MetState.INSTANCE is
                // sent.
                for (TrackedListener listener : listeners) {
                    Object obj = tracker.currentState;
                    TrackedCondition condition = listener.condition;
                    TrackState state = condition.isBlocked(obj) ? new BlockedState(condition.reason()) : MetState.INSTANCE;
                    StateSink sink = listener.sink;
                    // getClass() throws NullPointerException when a listener has no sink, before
                    // anything is sent to it.
                    sink.getClass();
                    sink.send(state);
                }
                return;
            }
            case 9: {
                ArrayList arrayList = (ArrayList) this.first;
                PendingViewOperation operation = (PendingViewOperation) this.second;
                // Only the run that still finds the operation in the list removes it and applies
                // finalState to the owner's root view. For example, with list [op], a first run
                // applies the state and a second run does nothing.
                if (arrayList.contains(operation)) {
                    arrayList.remove(operation);
                    View view = operation.owner.rootView;
                    int finalState = operation.finalState;
                    view.getClass();
                    StringBuilders.applyState(finalState, view);
                    return;
                }
                return;
            }
            case 10: {
                JobService jobService = (JobInfoSchedulerService) this.first;
                JobParameters jobParameters = (JobParameters) this.second;
                int i4 = JobInfoSchedulerService.k;
                // Passing false tells JobService not to reschedule the job.
                jobService.jobFinished(jobParameters, false);
                return;
            }
            case 11: {
                MaterialButton materialButton = (MaterialButton) this.first;
                Runnable runnable2 = (Runnable) this.second;
                int[] iArr = MaterialButton.a0;
                // The runnable runs first; stored layout params, if any, are applied once and then
                // cleared, and requestLayout() is called in every case.
                runnable2.run();
                LinearLayout.LayoutParams layoutParams = materialButton.M;
                if (layoutParams != null) {
                    materialButton.setLayoutParams(layoutParams);
                    materialButton.M = null;
                    materialButton.J = Integer.MIN_VALUE;
                }
                materialButton.requestLayout();
                return;
            }
            case 12: {
                ListenerHost host = (ListenerHost) this.first;
                TaskId taskId = (TaskId) this.second;
                // Each listener is told onCompleted(taskId, false) while host.lock is held; size
                // is read once, before the loop.
                synchronized (host.lock) {
                    ArrayList listeners = host.listeners;
                    int size = listeners.size();
                    int i = 0;
                    while (i < size) {
                        Object listener = listeners.get(i);
                        i++;
                        ((CompletionListener) listener).onCompleted(taskId, false);
                    }
                }
                return;
            }
            case 13: {
                ((TypefaceTarget) this.first).onTypefaceReady((Typeface) this.second);
                return;
            }
            case 14: {
                DeferredCall call = (DeferredCall) this.first;
                RequestItem item = (RequestItem) this.second;
                ((RequestHandler) call.handler).handle(item, 3);
                return;
            }
            case 15: {
                // Same as case 1 with the slots swapped: the task is in first and the runner in
                // second.
                Runnable runnable3 = (Runnable) this.first;
                SerialTaskRunner taskRunner2 = (SerialTaskRunner) this.second;
                try {
                    runnable3.run();
                    return;
                } finally {
                    taskRunner2.scheduleNext();
                }
            }
        }
    }
}
