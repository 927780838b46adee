package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Galrarel.etide.SplashActivity;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one of several small tasks, chosen by kind, each with two payload objects. The payloads are
 * cast only when run() executes, so a payload that does not match its kind throws
 * ClassCastException then, not at construction.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Always produces kind 9. The controller argument is not kept.
     */
    public DispatchRunnable(ArrayList first, PendingViewOperation second, OperationController controller) {
        this.kind = 9;
        this.first = first;
        this.second = second;
    }

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Handles every kind not listed below, including negative values and values above 15.
            // A key of -1 turns off its step. Tagging runs before clearing, so if both keys are
            // equal the tag ends up null.
            default: {
                ViewTagger tagger = (ViewTagger) this.first;
                View[] views = (View[]) this.second;
                if (tagger.timeTagKey != -1) {
                    for (View v : views) {
                        // Every view gets its own System.nanoTime() reading, so later views can
                        // carry slightly larger values.
                        v.setTag(tagger.timeTagKey, Long.valueOf(System.nanoTime()));
                    }
                }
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
                // The finally block calls scheduleNext even when the task throws, so one failing
                // task does not stall the runner. The exception still propagates.
                SerialTaskRunner taskRunner = (SerialTaskRunner) this.first;
                Runnable runnable = (Runnable) this.second;
                try {
                    runnable.run();
                    return;
                } finally {
                    taskRunner.scheduleNext();
                }
            }
            case 2: {
                HostActivity hostActivity = (HostActivity) this.first;
                String str = (String) this.second;
                // Dialog failures are logged and dropped so that a failure in this posted callback
                // cannot escape to the handler.
                try {
                    new ErrorDialog(ErrorDialog.createArguments(hostActivity, str)).showWithTag(hostActivity.getHostFragmentManager(), "BsvDialogError");
                } catch (Throwable th) {
                    TraceLog.traceError("BsvDialogError", "create from postDelayed", th);
                }
                return;
            }
            case 3: {
                BsvGeoPoint tideStation = (TideStation) this.first;
                Context context = (Context) this.second;
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    File cacheFile = tideStation.getCacheFile(context);
                    if (cacheFile == null) {
                        TraceLog.traceError(TraceLog.formatWithHash("TideStation", tideStation), "deleteFile wrong file", null);
                        return;
                    }
                    if (!cacheFile.exists()) {
                        TraceLog.logTrace(TraceLog.formatWithHash("TideStation", tideStation), "deleteFile not exist " + tideStation.getIdString());
                        return;
                    }
                    boolean delete = cacheFile.delete();
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStation", tideStation), "deleteFile " + tideStation.getIdString() + " time=" + (System.currentTimeMillis() - currentTimeMillis) + " result=" + delete);
                    // parsing is set only after a successful delete. A null cache file, a missing
                    // file or a failed delete leaves it unchanged.
                    if (delete) {
                        tideStation.parsing = true;
                        return;
                    }
                    return;
                } catch (Throwable th2) {
                    TraceLog.traceError(TraceLog.formatWithHash("TideStation", tideStation), "deleteFile", th2);
                    return;
                }
            }
            case 4: {
                ((BsvGeoPoint) this.first).needsUpdate((Context) this.second);
                return;
            }
            case 5: {
                TideStationRepository repository = (TideStationRepository) this.first;
                Context context = (Context) this.second;
                // Without a context nothing is written and dirty keeps its value.
                if (context == null) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStations", repository), "save false context == null ");
                    return;
                }
                String str = null;
                try {
                    ArrayList arrayList = repository.list;
                    // A null list gives size 0, so the loop is skipped and only the empty wrapper
                    // is built.
                    int size = arrayList == null ? 0 : arrayList.size();
                    StringBuilder sb = new StringBuilder();
                    sb.append("<StationsList>\n<ls>\n");
                    // the size is read again on every step because the list may change meanwhile
                    for (int i = 0; i < size; size = repository.list.size(), i++) {
                        BsvGeoPoint station = (BsvGeoPoint) repository.list.get(i);
                        // Only valid stations that have a custom name are saved. All other
                        // stations are left out of the file.
                        if (!TextUtils.isEmpty(station.customName) && station.isValid()) {
                            sb.append(station.toXml());
                            sb.append("\n");
                        }
                    }
                    sb.append("</ls>\n</StationsList>");
                    str = sb.toString();
                } catch (Throwable e) {
                    TraceLog.traceError(TraceLog.formatWithHash("TideStations", repository), "getXML", e);
                }
                // str is empty only when building the XML threw. An empty station list still
                // yields the wrapper tags and overwrites the file.
                if (TextUtils.isEmpty(str)) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStations", repository), "save false getXML isEmpty ");
                    return;
                }
                // dirty is cleared before writeFile runs, and nothing after this line sets it
                // back.
                repository.dirty = false;
                ColorUtils.writeFile(context, repository.fileName, str, TraceLog.formatWithHash("TideStations", repository));
                return;
            }
            case 6: {
                SplashActivity splashActivity = (SplashActivity) this.first;
                Handler handler = (Handler) this.second;
                int i2 = SplashActivity.startCount;
                handler.post(new ActivityTask(splashActivity, 3));
                return;
            }
            case 7: {
                Context context2 = (Context) this.first;
                String message = (String) this.second;
                try {
                    // The message is cut to 15000 characters. Duration 1 is Toast.LENGTH_LONG. If
                    // the toast cannot be shown, the message goes to Logcat instead.
                    Toast.makeText(context2, TraceLog.truncate(15000, message), 1).show();
                    return;
                } catch (Throwable e3) {
                    Log.e("BsvTrace", "traceErrorWithToast post " + TraceLog.truncate(15000, message), e3);
                    return;
                }
            }
            case 8: {
                Iterable<TrackedListener> listeners = (List<TrackedListener>) this.first;
                StateTracker tracker = (StateTracker) this.second;
                for (TrackedListener listener : listeners) {
                    // The state is re-read for each listener, so every listener gets the value
                    // current at its own turn.
                    Object obj = tracker.currentState;
                    TrackedCondition condition = listener.condition;
                    TrackState state = condition.isBlocked(obj) ? new BlockedState(condition.reason()) : MetState.INSTANCE;
                    StateSink sink = listener.sink;
                    // Throws NullPointerException on a null sink before send is reached.
                    sink.getClass();
                    sink.send(state);
                }
                return;
            }
            case 9: {
                ArrayList arrayList = (ArrayList) this.first;
                PendingViewOperation operation = (PendingViewOperation) this.second;
                // The operation is removed before its state is applied. A second dispatch of the
                // same operation, or one already removed from the list, does nothing.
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
                // false tells JobScheduler not to reschedule this job.
                jobService.jobFinished(jobParameters, false);
                return;
            }
            case 11: {
                MaterialButton materialButton = (MaterialButton) this.first;
                Runnable runnable2 = (Runnable) this.second;
                int[] iArr = MaterialButton.a0;
                // The task runs first. Saved layout params are then applied once and cleared, so a
                // later run only requests layout.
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
                // The listener count is read once, and every listener is called while host.lock is
                // held.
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
                // Passes 3 as the second argument to the handler.
                DeferredCall call = (DeferredCall) this.first;
                RequestItem item = (RequestItem) this.second;
                ((RequestHandler) call.handler).handle(item, 3);
                return;
            }
            case 15: {
                Runnable runnable3 = (Runnable) this.first;
                SerialTaskRunner taskRunner2 = (SerialTaskRunner) this.second;
                // Same as kind 1 with the payload order swapped: scheduleNext runs even if the
                // task throws.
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
