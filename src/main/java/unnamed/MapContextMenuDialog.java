/*
 * Context menu dialog over a map for saving, keeping or clearing a stored location, plus report,
 * review, options, forum and upgrade entries. initDialog writes coordinates into the labels, gives
 * each item a MapContextMenuClickListener with its own code from 0 to 17, then calls refresh.
 * refresh shows or hides items by purchase state and by how location compares with the point
 * stored under the "LocationHere" preference key. setCurrentLocation writes or clears that key,
 * tells the live map screen, lays the menu out again and closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.tide.TideActivityMap;
import com.google.android.gms.maps.model.LatLng;

public final class MapContextMenuDialog extends BaseTideDialog {
    public static final int DEFAULT_FLAG = 0;
    /**
     * The point the menu acts on; when null, only the stored point can appear and nothing counts
     * as differing.
     */
    public LatLng location;
    /**
     * Snapshot of the inputs refresh last laid out for, with initialized marking that one layout
     * has happened; refresh does nothing while they still match.
     */
    public boolean lastPurchased;
    public boolean lastHasHere;
    public boolean initialized;
    /**
     * Host map screen, possibly null; onUpgradeClick takes the ads manager and the application
     * from it.
     */
    public TideActivityMap mapActivity;

    public MapContextMenuDialog(int flags) {
        super(flags);
    }

    /**
     * For the fragment manager, which makes the menu again when the map screen is rebuilt.
     */
    public MapContextMenuDialog() {
        super(R.layout.bsv_map_context_menu);
    }

    @Override // unnamed.BaseTideDialog
    public final String getLogTag() {
        return "BsvMapDialogContextMenu";
    }

    @Override // unnamed.BaseTideDialog
    public final void initDialog() {
        LatLng latLng = this.location;
        super.initDialog();
        String str = "onCreateDialog";
        try {
            TraceLog.logTrace("BsvMapDialogContextMenu", "onCreateDialog");
            if (latLng != null) {
                TextView textView = (TextView) findView(R.id.setMyLocationHere);
                // The label gets the resource string, ": " and the formatted point; without a
                // point the layout's own text stays.
                textView.setText(getString(R.string.setMyLocationHere) + ": " + BsvGeoPoint.formatLatLng(latLng));
            }
            LatLng savedLocation = PreferenceStore.getInstance(getContext()).getLatLng("LocationHere");
            if (savedLocation != null) {
                TextView textView2 = (TextView) findView(R.id.setMyLocation);
                textView2.setText(getString(R.string.setMyLocation) + ": " + BsvGeoPoint.formatLatLng(savedLocation));
            }
            // Each item gets its own code so one listener class can tell them apart; the four icon
            // views use codes 13 to 16, separate from their text items.
            int i = 0;
            findView(R.id.setMyLocation).setOnClickListener(new MapContextMenuClickListener(this, i));
            findView(R.id.setMyLocationOn).setOnClickListener(new MapContextMenuClickListener(this, 1));
            findView(R.id.setMyLocationOff).setOnClickListener(new MapContextMenuClickListener(this, 2));
            findView(R.id.setMyLocationHere).setOnClickListener(new MapContextMenuClickListener(this, 3));
            findView(R.id.setMyLocationHereOn).setOnClickListener(new MapContextMenuClickListener(this, 4));
            findView(R.id.setMyLocationHereOff).setOnClickListener(new MapContextMenuClickListener(this, 5));
            findView(R.id.setMyLocationFollowBy).setOnClickListener(new MapContextMenuClickListener(this, 6));
            findView(R.id.setMyLocationFollowByOn).setOnClickListener(new MapContextMenuClickListener(this, 7));
            findView(R.id.setMyLocationFollowByOff).setOnClickListener(new MapContextMenuClickListener(this, 8));
            findView(R.id.sendReport).setOnClickListener(new MapContextMenuClickListener(this, 9));
            findView(R.id.sendReview).setOnClickListener(new MapContextMenuClickListener(this, 10));
            findView(R.id.options).setOnClickListener(new MapContextMenuClickListener(this, 11));
            findView(R.id.ourForum).setOnClickListener(new MapContextMenuClickListener(this, 12));
            findView(R.id.sendReport_image).setOnClickListener(new MapContextMenuClickListener(this, 13));
            findView(R.id.sendReview_image).setOnClickListener(new MapContextMenuClickListener(this, 14));
            findView(R.id.options_image).setOnClickListener(new MapContextMenuClickListener(this, 15));
            findView(R.id.ourForum_image).setOnClickListener(new MapContextMenuClickListener(this, 16));
            findView(R.id.ok).setOnClickListener(new MapContextMenuClickListener(this, 17));
            refresh();
        } catch (Throwable th) {
            // Any failure while building the menu goes to TraceLog.traceErrorWithToast with the
            // activity instead of propagating.
            TraceLog.traceErrorWithToast(getActivity(), "BsvMapDialogContextMenu", str, th);
        }
    }

    @Override // unnamed.BaseTideDialog
    public final void refresh() {
        LatLng latLng = this.location;
        super.refresh();
        try {
            boolean purchased = isPurchased();
            boolean bothSet = false;
            LatLng savedLocation = PreferenceStore.getInstance(getContext()).getLatLng("LocationHere");
            // Only whether a point is stored counts here, not its coordinates, so replacing one
            // stored point with another passes the check below and leaves the layout as it was.
            boolean hasHere = savedLocation != null;
            // nothing changed since the last refresh
            if (this.initialized && this.lastPurchased == purchased && this.lastHasHere == hasHere) {
                return;
            }
            this.lastPurchased = purchased;
            this.lastHasHere = hasHere;
            this.initialized = true;
            if (savedLocation != null && latLng != null) {
                bothSet = true;
            }
            // Both coordinates are compared as exact doubles. Example: location (10.0, 20.0) and
            // stored (10.0, 20.5) give differs = true, so setMyLocationOn, setMyLocation and the
            // delimiter show, setMyLocationHereOn hides and setMyLocationHereOff shows. With no
            // stored point, differs and hasHere are both false, so setMyLocationHereOff and
            // setMyLocationFollowByOn show.
            boolean differs = bothSet && !(latLng.latitude == savedLocation.latitude && latLng.longitude == savedLocation.longitude);
            setViewVisibility(R.id.setMyLocationOn, differs ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.setMyLocationOff, View.GONE);
            setViewVisibility(R.id.setMyLocation, differs ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.setMyLocationDelimiter, differs ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.setMyLocationHereOn, (!hasHere || differs) ? View.GONE : View.VISIBLE);
            setViewVisibility(R.id.setMyLocationHereOff, (!hasHere || differs) ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.setMyLocationFollowByOn, hasHere ? View.GONE : View.VISIBLE);
            setViewVisibility(R.id.setMyLocationFollowByOff, hasHere ? View.VISIBLE : View.GONE);
            TextView textView = (TextView) findView(R.id.sendReview);
            // Without a purchase the review item carries the remove-ads text instead.
            if (purchased) {
                textView.setText(getString(R.string.sendReview));
            } else {
                textView.setText(getString(R.string.Remove_ads_AndUnlock));
            }
            // The three forecast views are hidden whether or not mapActivity is set.
            if (this.mapActivity != null) {
                setViewVisibility(R.id.forecast_image, View.GONE);
                setViewVisibility(R.id.forecast_text, View.GONE);
                setViewVisibility(R.id.forecast_delimiter, View.GONE);
            } else {
                setViewVisibility(R.id.forecast_image, View.GONE);
                setViewVisibility(R.id.forecast_text, View.GONE);
                setViewVisibility(R.id.forecast_delimiter, View.GONE);
            }
        } catch (Throwable th) {
            TraceLog.traceError("BsvMapDialogContextMenu", "refresh", th);
        }
    }

    public final void onUpgradeClick() {
        AdsManager adsController;
        BsvActivity bsvActivity = this.mapActivity;
        if (bsvActivity == null) {
            adsController = null;
        } else {
            adsController = bsvActivity.ads;
        }
        // An unpurchased user with an ads manager goes to hideAds on the map screen; all others go
        // towards the store page.
        if (!isPurchased() && adsController != null) {
            adsController.hideAds(this.mapActivity);
            return;
        }
        Activity activity = this.mapActivity;
        Application application = null;
        if (activity != null) {
            Application app = activity.getApplication();
            if (app != null) {
                // With a map screen the store page opens only when its application is a
                // TideApplication, and otherwise the click does nothing; without a map screen the
                // dialog's own context opens it.
                if (app instanceof TideApplication) {
                    application = app;
                }
            }
            if (application != null) {
                BsvBase.openStorePage(application);
                return;
            }
            return;
        }
        BsvBase.openStorePage(getContext());
    }

    public final void setCurrentLocation(boolean remove) {
        // remove = true passes null for the key; otherwise the current location is stored, and
        // that may itself be null.
        PreferenceStore.getInstance(getContext()).putLatLng("LocationHere", remove ? null : location);
        try {
            TideActivityMap tideActivityMap = TideActivityMap.mapInstance;
            // The static map instance may be absent, and errors while updating it are only logged,
            // so the refresh and dismissal below still run.
            if (tideActivityMap != null) {
                tideActivityMap.setCurrentLocation();
            }
        } catch (Throwable th) {
            TraceLog.traceError("BsvActivityMap", "setCurrentLocation", th);
        }
        refresh();
        dismissDialog(false, false);
    }
}
