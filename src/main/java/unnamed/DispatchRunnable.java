/*
 * A Runnable that picks one of several jobs by its kind and casts the two stored objects to the
 * types that job needs. Kind 3 deletes a station's cache file, 4 calls needsUpdate, 5 saves the
 * station list as XML, 6 posts an ActivityTask to a Handler, and 7 shows a toast. Other kinds do
 * nothing. The objects must match the kind, or the casts throw when run is called.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.Galrarel.etide.SplashActivity;
import com.galrarel.bsvgmap.BsvGeoPoint;

import java.io.File;
import java.util.ArrayList;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                // After a successful delete the station's parsing flag is set; a failed delete is
                // only logged. The elapsed milliseconds are written to the trace.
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
                // Without a context nothing is written and isModified keeps its value.
                if (context == null) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStations", repository), "save false context == null ");
                    return;
                }
                // Only stations with a non-empty custom name that pass isValid are written. For
                // example, with three stations where one has no custom name, two entries appear
                // between the ls tags.
                String str = null;
                try {
                    ArrayList arrayList = repository.list;
                    // A null list gives size 0 and leaves only the wrapper tags.
                    int size = arrayList == null ? 0 : arrayList.size();
                    StringBuilder sb = new StringBuilder();
                    sb.append("<StationsList>\n<ls>\n");
                    // the size is read again on every step because the list may change meanwhile
                    for (int i = 0; i < size; size = repository.list.size(), i++) {
                        BsvGeoPoint station = (BsvGeoPoint) repository.list.get(i);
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
                // Once built, the text always contains the wrapper tags, so it is empty only when
                // building threw and str stayed null.
                if (TextUtils.isEmpty(str)) {
                    TraceLog.logTrace(TraceLog.formatWithHash("TideStations", repository), "save false getXML isEmpty ");
                    return;
                }
                // isModified is cleared before writeFile runs, and nothing after this line sets it
                // back.
                repository.isModified = false;
                FileUtils.writeFile(context, repository.fileName, str, TraceLog.formatWithHash("TideStations", repository));
                return;
            }
            case 6: {
                SplashActivity splashActivity = (SplashActivity) this.first;
                Handler handler = (Handler) this.second;
                // The task is posted rather than run, so it executes on the Handler's thread.
                handler.post(new ActivityTask(splashActivity, 3));
                return;
            }
            case 7: {
                Context context2 = (Context) this.first;
                String message = (String) this.second;
                try {
                    // The message is cut to 15000 characters. If the toast cannot be shown, the
                    // message goes to Logcat instead.
                    Toast.makeText(context2, TraceLog.truncate(15000, message), Toast.LENGTH_LONG).show();
                    return;
                } catch (Throwable e3) {
                    Log.e("BsvTrace", "traceErrorWithToast post " + TraceLog.truncate(15000, message), e3);
                    return;
                }
            }
        }
    }
}
