package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Thread body of TideStation.refresh: reads the station's cache file, then posts the listener to
 * the main thread.
 */
public final class AsyncFileLoader implements Runnable {
    public final TideStation station;
    public final Context context;
    public final Runnable listener;
    public final int kind;

    public AsyncFileLoader(TideStation station, Context context, Runnable listener, int kind) {
        this.station = station;
        this.context = context;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        station.loadFromFile(context);
        new Handler(Looper.getMainLooper()).post(listener);
    }
}
