/*
 * Worker that triggers a full refresh of all stations by enqueueing a BsvGeoPointUpdateWorker with
 * no station key, then records when it ran in preferences. A static helper writes a text dump of
 * every work request tagged "BSV_WORK".
 */
package com.galrarel.bsvgmap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ForegroundInfo;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.Galrarel.etide.TideApplication;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Date;
import java.util.List;

import unnamed.PreferenceStore;
import unnamed.TideHolderFactory;
import unnamed.TraceLog;

public class BsvRepeatUpdateWorker extends Worker {

    public static boolean isRunning = false;

    public BsvRepeatUpdateWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Blocks on the WorkManager future. Each entry line repeats the list size, and a null list
     * reports a size of -1. Any failure is written into the text instead of being thrown.
     */
    public static void appendWorkInfo(StringBuilder sb, TideApplication con) {
        try {
            final WorkManager workManager = WorkManager.getInstance(con);
            final List<WorkInfo> workInfoList = workManager.getWorkInfosByTag("BSV_WORK").get();
            final int cc = (workInfoList == null) ? -1 : workInfoList.size();
            if (cc > 0) {
                for (WorkInfo workInfo : workInfoList) {
                    sb.append("workInfo. list Size=").append(cc).append(" workInfo=").append(workInfo).append("\r\n");
                }
            } else {
                sb.append("workInfo list size=").append(cc).append("\r\n");
            }
        } catch (Throwable ex) {
            sb.append("getTrace failed for: ").append(BsvRepeatUpdateWorker.class.getSimpleName()).append(" exception=").append(ex.getMessage()).append("\r\n");
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            long startDuration = System.currentTimeMillis();
            TraceLog.logTrace(TraceLog.formatWithHash(BsvRepeatUpdateWorker.class.getSimpleName(), this), "doWork started");
            // This only enqueues the real refresh, so the stored stat records when the request was
            // queued, not when the refresh finished.
            BsvGeoPointUpdateWorker.refreshFromInternetAsync(null, "BsvRepeatUpdateWorker", false);
            String stat = "doWork " + new Date().toString() + TraceLog.formatDuration(startDuration);
            PreferenceStore.getInstance(getApplicationContext()).putString("BsvRepeatUpdateWorkerStat", stat);
        } catch (Throwable ex) {
            TraceLog.traceError(TraceLog.formatWithHash(BsvRepeatUpdateWorker.class.getSimpleName(), this), "doWork", ex);
        }

        return Result.success();
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // Supplies the foreground notification through TideHolderFactory, with code 4 where the
        // update worker uses 2.
        return new TideHolderFactory(4, this).getForegroundInfoAsync();
    }
}
