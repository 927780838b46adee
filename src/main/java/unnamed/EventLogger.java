/*
 * Builds log records for events and hands them to an EventStore, which runs them on the given
 * executor. create runs a setup task on the executor and wraps the task it produced in a logger.
 * buildLog fills a LogProto builder with the package name, value, session id and any stack trace,
 * exception class, message and extra, then submits a LogTask. When logging is disabled, buildLog
 * submits Tasks.COMPLETED instead and builds nothing. log, logError and logMessage call buildLog,
 * leaving the unused fields null.
 */
package unnamed;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Executor;

public class EventLogger {
    /**
     * Session id copied into every record; volatile so each thread reads the latest value, though
     * nothing in this class changes it from 1.
     */
    public static volatile int sessionCounter = 1;

    public final Context context;
    public final Executor executor;
    public final EventStore eventStore;
    public final boolean enabled;

    public EventLogger(Context context, Executor executor, EventStore eventStore, boolean enabled) {
        this.context = context;
        this.executor = executor;
        this.eventStore = eventStore;
        this.enabled = enabled;
    }

    /**
     * The flag picks the context-aware setup runnable and also becomes the enabled flag. The store
     * is read from taskSource.task right after execute, which may return before the setup has run.
     */
    public static EventLogger create(Context context, Executor executor, boolean z10) {
        TaskSource taskSource = new TaskSource();
        if (z10) {
            executor.execute(new ContextTaskRunnable(16, context, taskSource));
        } else {
            executor.execute(new TaskRunnable(1, taskSource));
        }
        return new EventLogger(context, executor, taskSource.task, z10);
    }

    public final EventStore buildLog(int eventId, long value, Exception exception, String extra, String message) {
        if (!this.enabled) {
            return this.eventStore.submit(this.executor, Tasks.COMPLETED);
        }
        Context context = this.context;
        LogProtoBuilder logProto = LogProto.newBuilder();
        String packageName = context.getPackageName();
        // In protobuf-lite builders, copyOnWrite gives the builder its own copy of the message
        // before mutation, so every setter here is preceded by it.
        logProto.copyOnWrite();
        ((LogProto) logProto.message).setPackageName(packageName);
        logProto.copyOnWrite();
        ((LogProto) logProto.message).setValue(value);
        int sessionId = EventLogger.sessionCounter;
        logProto.copyOnWrite();
        ((LogProto) logProto.message).setSessionId(sessionId);
        if (exception != null) {
            Object obj = Constants.NONE;
            // The full stack trace is captured as text by printing it into a StringWriter.
            StringWriter stringWriter = new StringWriter();
            exception.printStackTrace(new PrintWriter(stringWriter));
            String stackTrace = stringWriter.toString();
            logProto.copyOnWrite();
            ((LogProto) logProto.message).setStackTrace(stackTrace);
            String exceptionType = exception.getClass().getName();
            logProto.copyOnWrite();
            ((LogProto) logProto.message).setExceptionType(exceptionType);
        }
        if (message != null) {
            logProto.copyOnWrite();
            ((LogProto) logProto.message).setMessage(message);
        }
        if (extra != null) {
            logProto.copyOnWrite();
            ((LogProto) logProto.message).setExtra(extra);
        }
        return this.eventStore.submit(this.executor, new LogTask(eventId, 14, logProto));
    }

    public void log(int eventId, long value) {
        buildLog(eventId, value, null, null, null);
    }

    public void logError(int i10, long j10, Exception exc) {
        buildLog(i10, j10, exc, null, null);
    }

    /**
     * Message-only events are logged with value 0.
     */
    public void logMessage(int i10, String str) {
        buildLog(i10, 0L, null, null, str);
    }
}
