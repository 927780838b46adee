package unnamed;

import com.galrarel.tide.TideActivityMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map screen's map-click listener: a tap on the map beside the markers closes the open
 * station dialog.
 */
public final class MapClickListener implements GoogleMap.OnMapClickListener {
    public final int kind;
    public final TideActivityMap activity;

    public MapClickListener(int kind, TideActivityMap activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        TideStationDialog dialog = TideStationDialog.currentInstance;
        if (dialog != null) {
            dialog.dismissDialog(true, false);
        }
    }
}
