package unnamed;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.impl.utils.futures.SettableFuture;

import com.Galrarel.etide.R;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.tide.TideGraphView;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * A helper chosen by kind for the owner it is made for. Kinds 2 (BsvGeoPointUpdateWorker) and 4
 * (BsvRepeatUpdateWorker): the foreground information of a station update run as expedited work.
 * Kind 7: the rows of the map's station search. Kind 19: the tide rows of the station dialog.
 */
public final class TideHolderFactory {
    public final int kind;
    public final Object owner;

    public TideHolderFactory(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kinds 2 and 4: a notification on the low-importance "updateWidget" channel, made first when
     * missing.
     */
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        SettableFuture<ForegroundInfo> future = SettableFuture.create();
        Context context = ((ListenableWorker) owner).getApplicationContext();
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder("updateWidget", NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.widget_update)).build());
        future.set(new ForegroundInfo(kind, new NotificationCompat.Builder(context, "updateWidget")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(context.getString(R.string.widget_update))
                .setContentText(context.getString(R.string.loading))
                .setOngoing(true)
                .build()));
        return future;
    }

    /**
     * Kind 7 (owner: holder of the search filter and SearchDialog): a tapped station row. Kind 19
     * (owner: TideStationDialog): a tapped tide row becomes the graph's current item.
     */
    public void onItemClick(Object item) {
        if (kind == 19) {
            TideStationDialog dialog = (TideStationDialog) owner;
            ((TideGraphView) dialog.findView(R.id.tideGraph)).setCurrentItem((TideItem) item);
            dialog.tideAdapter.refresh(dialog.tideList);
            return;
        }
        ((SearchDialog) ((DelegatingHolder) owner).state).selectStation((BsvGeoPoint) item);
    }
}
