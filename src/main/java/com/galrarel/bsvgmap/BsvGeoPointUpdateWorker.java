/*
 * WorkManager worker that refreshes station data, either for one station named by its key or for
 * all stations when no key is given. refreshFromInternetAsync packs the key, flags and a comment
 * into input Data and enqueues a one-time expedited request tagged "BSV_WORK". The constructor
 * reads those same keys back, and doWork runs the refresh through TideApplication, then notifies
 * listeners. After a full refresh it also stores a timing and statistics summary in preferences.
 * doWork reports success even when the refresh throws.
 */
package com.galrarel.bsvgmap;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.Galrarel.etide.TideApplication;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Date;
import java.util.LinkedHashMap;

import unnamed.PreferenceStore;
import unnamed.TideHolderFactory;
import unnamed.TraceLog;
import unnamed.UpdateStatistics;

public class BsvGeoPointUpdateWorker extends Worker {
    /**
     * The field names match the Data keys written by refreshFromInternetAsync. A missing
     * StationKey leaves this null, which means a full refresh.
     */
    public String stationKey;
    public String comment;
    public boolean saveToFile = false;

    public boolean always = false;

    public BsvGeoPointUpdateWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        try {
            Data data = workerParams.getInputData();
            stationKey = data.getString("StationKey");
            comment = data.getString("Comment");
            saveToFile = data.getBoolean("SaveToFile", false);
            always = data.getBoolean("Always", false);
        } catch (Throwable ex) {
            TraceLog.traceError(TraceLog.formatWithHash(BsvGeoPointUpdateWorker.class.getSimpleName(), this), "BsvStationUpdateWorker", ex);
        }
    }


    @NonNull
    @Override
    public Result doWork() {
        boolean isAlways = always;
        boolean isSaveToFile = saveToFile;
        String key = stationKey;
        String comment2 = comment;
        try {
            long startDuration = System.currentTimeMillis();
            TraceLog.logTrace(TraceLog.formatWithHash(BsvGeoPointUpdateWorker.class.getSimpleName(), this), "doWork update from internet started." +
                    " StationKey=" + TraceLog.truncate(15000, key) + " Always=" + isAlways + " SaveToFile=" + isSaveToFile + " comment=" + TraceLog.truncate(15000, comment2));
            // An empty or null key selects a refresh of all stations. The shared UpdateStatistics
            // counters are reset first, so the stored summary covers only this run.
            boolean allStations = TextUtils.isEmpty(key);
            if (allStations) {
                // statistics are reset before a full update
                UpdateStatistics.requestCount = 0L;
                UpdateStatistics.loadCount = 0L;
                UpdateStatistics.errorCount = 0L;
                UpdateStatistics.lastError = null;
            }
            if (allStations) {
                TideApplication.instance.refreshAllStations();
            } else {
                TideApplication.instance.refreshStation(getApplicationContext(), key, isAlways, isSaveToFile);
            }
            // Runs for both kinds of refresh, and in the full-refresh case the key passed on is
            // null or empty.
            TideApplication.instance.notifyStationUpdated(getApplicationContext(), key, false);
            if (allStations) {
                // The summary is stored under "BsvGeoPointUpdateWorkerStat" and only after a full
                // refresh.
                String stat = "doWork " + new Date().toString() + TraceLog.formatDuration(startDuration) + " " + UpdateStatistics.getSummary();
                PreferenceStore.getInstance(getApplicationContext()).putString("BsvGeoPointUpdateWorkerStat", stat);
            }
            TraceLog.logTrace(TraceLog.formatWithHash(BsvGeoPointUpdateWorker.class.getSimpleName(), this), "doWork update from internet ended." +
                    " StationKey=" + TraceLog.truncate(15000, key) + " Always=" + isAlways + " SaveToFile=" + isSaveToFile + TraceLog.formatDuration(startDuration) +
                    " comment=" + TraceLog.truncate(15000, comment2));
        } catch (Throwable ex) {
            TraceLog.traceError(TraceLog.formatWithHash(BsvGeoPointUpdateWorker.class.getSimpleName(), this), "doWork", ex);
        }

        // Success is returned even after an exception, so WorkManager never retries or backs off
        // this request.
        return Result.success();
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // WorkManager asks for foreground info when it runs expedited work as a foreground
        // service. The notification is built by TideHolderFactory.
        return new TideHolderFactory(2, this).getForegroundInfoAsync();
    }

    /**
     * SaveToFile is always true here. The comment gets the creation time appended, and a null
     * comment becomes the text "null created at:...". An empty key is left out, so the worker
     * reads null.
     */
    public static boolean refreshFromInternetAsync(String key, String comment, boolean isAlways) {
        try {
            TraceLog.logTrace(BsvGeoPointUpdateWorker.class.getSimpleName(), "refreshFromInternetASync will start " + TraceLog.truncate(15000, key) + " isAlways=" + isAlways + " saveToFile=" + true + " comment=" + TraceLog.truncate(15000, comment));
            Context con = TideApplication.instance.getApplicationContext();
            LinkedHashMap<String, Object> values = new LinkedHashMap<>();
            String dateChecking = " created at:" + new Date().toString();
            comment += dateChecking;
            if (!TextUtils.isEmpty(key)) {
                values.put("StationKey", key);
            }
            values.put("Always", isAlways);
            values.put("SaveToFile", Boolean.TRUE);
            values.put("Comment", comment);
            Data workData = new Data(values);
            Data.toByteArrayInternal(workData);
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(BsvGeoPointUpdateWorker.class);
            // "BSV_WORK" is the tag that BsvRepeatUpdateWorker.appendWorkInfo queries.
            builder.addTag("BSV_WORK");
            builder.addTag("StationInternetLoad");
            builder.setInputData(workData);
            // If the expedited quota is used up, the request runs as ordinary background work
            // instead of being dropped.
            builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
            OneTimeWorkRequest strationInternetLoad = builder.build();
            WorkManager.getInstance(TideApplication.getAppContext(con))
                    .enqueue(strationInternetLoad);
            TraceLog.logTrace(BsvGeoPointUpdateWorker.class.getSimpleName(), "refreshFromInternetASync start BsvGeoPointUpdateWorker. . ");
        } catch (Throwable ex) {
            TraceLog.traceError(BsvGeoPointUpdateWorker.class.getSimpleName(), "run refreshFromInternetASync", ex);
            // false only means building or enqueueing threw. true means the request was enqueued,
            // not that the refresh finished.
            return false;
        }
        return true;
    }
}
