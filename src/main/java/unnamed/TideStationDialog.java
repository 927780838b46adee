/*
 * Shows a tide station's data in a small dialog fragment placed next to the point touched on the
 * map. The static show() builds a new dialog and dismisses the one held in currentInstance. It
 * also stores the touch point and station id in PreferenceStore and starts the station loading.
 * onResume and onPause keep currentInstance and the station's visible and markerChanged flags in
 * step with the fragment lifecycle. initDialog wires the controls, then calls setNow and refresh;
 * refresh recomputes the loading state, switches the list, graph, wait text, error and menu views,
 * and repositions the window through setDialogPosition.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Galrarel.etide.R;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.tide.TideActivityMap;
import com.galrarel.tide.TideGraphView;

/**
 * Small dialog with the tides of a station, shown next to the touched map point.
 */
public class TideStationDialog extends BaseTideDialog {

    public static final int DEFAULT_FLAGS = 0;
    /**
     * The dialog that is currently between onResume and onPause, or null; show() compares a new
     * station against it and dismisses it before opening another.
     */
    public static TideStationDialog currentInstance = null;

    public TideAdapter tideAdapter;
    public TideActivityMap activity;
    public BsvGeoPoint station;
    public RecyclerView tideList;
    /**
     * A value of 0 leaves the window height unchanged in setDialogPosition; readSettings sets it
     * to R.dimen.tideDialogHeight.
     */
    public int heightRes = 0;
    public String titleText;
    /**
     * The attributes last applied to the window; onResume and initDialog set it to null so the
     * next setDialogPosition applies the attributes again.
     */
    public android.view.WindowManager.LayoutParams windowParams = null;
    /**
     * A value of 0 makes setDialogPosition return without positioning the window.
     */
    public int widthRes = R.dimen.tideDialogWidth;
    /**
     * Set the first time refresh sees complete data, so refresh calls setNow for that reason only
     * once per dialog.
     */
    public boolean graphShown = false;
    public boolean menuOnOffVisible = false;
    /**
     * Read from the "DialogGraphTable" preference (default true); when true refresh shows the tide
     * list, when false it shows the TideGraphView.
     */
    public boolean graphMode = false;
    /**
     * Start of the 2000 ms window during which refresh treats the station as fast loading.
     */
    public long createTimeMillis = 0;
    /**
     * The colors refresh last applied; views are recolored only when the preference color differs,
     * so a preference color of 0 is never applied from the initial state.
     */
    public int nameColor = 0;
    public int iconColor = 0;
    public Point touchPoint;
    /**
     * Preference key under which show() stores the station id and onDismiss clears it; an empty
     * key falls back to "stationDialog".
     */
    public String stationPrefKey = "DialogTideStation";

    public TideStationDialog() {
        super(R.layout.tide_small);
        // activity is still null at this point, so readSettings takes menuOnOffVisible from the
        // "DialogMenuOnOff" preference.
        readSettings();
        createTimeMillis = System.currentTimeMillis();
    }

    /**
     * Returns the new dialog, or null when the station is null, when currentInstance already shows
     * the same station, or when any step throws; such errors are logged and shown as a toast.
     */
    public static TideStationDialog show(final TideActivityMap activity, BsvGeoPoint station, Point touchPoint) {
        if (station == null) {
            TraceLog.logTrace("BsvGeoPointDialog", "create wrong params");
            return null;
        }

        try {

            if (station.isSameStation(currentInstance == null ? null : currentInstance.station)) {
                TraceLog.logTrace("BsvGeoPointDialog", "create stop. The same station already is visible. " + station.getIdString());
                return null;
            }

            TideStationDialog p = new TideStationDialog();
            TraceLog.logTrace("BsvGeoPointDialog", "create " + station.toString());

            // currentInstance is cleared before the old dialog is dismissed, and a failing dismiss
            // is only logged, so the new dialog still opens.
            BaseTideDialog lastInstance = currentInstance;
            if (lastInstance != null) {
                currentInstance = null;
                try {
                    lastInstance.dismissDialog(false, false);
                } catch (Throwable ex) {
                    TraceLog.traceError("BsvGeoPointDialog", "dismiss Last", ex);
                }
            }

            if (touchPoint != null) {
                PreferenceStore.getInstance(activity).putInt(touchPoint.x, "DialogX");
                PreferenceStore.getInstance(activity).putInt(touchPoint.y, "DialogY");
            }

            PreferenceStore.getInstance(activity).putString(TextUtils.isEmpty(p.stationPrefKey) ? "stationDialog" : p.stationPrefKey, station.stationId);

            // leak memory warning
            p.activity = activity;
            p.touchPoint = touchPoint;
            p.station = station;

            // The station is saved to the offline repository and its load is started before the
            // fragment is shown.
            TideStationRepository.getOfflineInstance(activity).addAndSave(activity, station);
            if ((p.station != null) && (p.activity != null)) {
                p.station.loadFromServer(p.activity, false, null);
            }

            p.show(activity.getSupportFragmentManager(), "BsvGeoPointDialog");
            // Here, as in onResume and onPause, markerChanged is raised only when visible actually
            // changes.
            if (!station.visible) {
                station.visible = true;
                station.markerChanged = true;
            }


            return p;

        } catch (Throwable ex) {
            TraceLog.traceErrorWithToast(activity, "BsvGeoPointDialog", "create", ex);
            return null;
        }
    }

    @Override
    public void onResume() {
        // onPause let the activity go: it is taken back before the refresh
        if ((activity == null) && (getActivity() instanceof TideActivityMap))
            activity = (TideActivityMap) getActivity();
        super.onResume();
        // Setting windowParams to null makes the next setDialogPosition call apply the window
        // attributes again.
        windowParams = null;
        // From now on, show() compares new stations against this dialog and dismisses it before
        // showing another.
        currentInstance = this;
        if ((station != null) && (!station.visible)) {
            station.visible = true;
            station.markerChanged = true;
        }
    }

    @Override
    public void onPause() {
        // While paused, both activity and currentInstance are null, so refresh skips the load and
        // setDialogPosition returns early until onResume.
        activity = null;
        if ((station != null) && (station.visible)) {
            station.visible = false;
            station.markerChanged = true;
        }
        currentInstance = null;
        super.onPause();
    }

    @Override
    public String getLogTag() {
        return TraceLog.formatWithHash("TideDialog", this);
    }


    @Override
    public void initDialog() {
        super.initDialog();
        windowParams = null;

        try {
            setDialogPosition(getDialog());
            if ((station != null) && (activity != null))
                station.loadFromServer(activity, false, null);
        } catch (Throwable ex) {
            TraceLog.traceError(getLogTag(), "onCreateDialog", ex);
        }

        // Resetting createTimeMillis restarts the 2000 ms fast-loading window from the moment the
        // dialog is initialised.
        createTimeMillis = System.currentTimeMillis();

        try {
            // graphMode has to be read before refresh, because refresh uses it to choose between
            // the list and the graph.
            graphMode = PreferenceStore.getInstance(getContext()).getBoolean("DialogGraphTable", true);
            tideList = (RecyclerView) findView(R.id.listTides);

            // Each control gets its own TideDialogClickListener, built with this dialog and a
            // distinct integer from 0 to 10.
            if (findView(R.id.name) != null)
                findView(R.id.name).setOnClickListener(new TideDialogClickListener(this, 2));
            if (findView(R.id.menuClose) != null)
                findView(R.id.menuClose).setOnClickListener(new TideDialogClickListener(this, 4));
            if (findView(R.id.menuDetails) != null)
                findView(R.id.menuDetails).setOnClickListener(new TideDialogClickListener(this, 5));
            this.findView(R.id.menuNow).setOnClickListener(new TideDialogClickListener(this, 6));
            findView(R.id.menuTable).setOnClickListener(new TideDialogClickListener(this, 7));
            findView(R.id.menuGraph).setOnClickListener(new TideDialogClickListener(this, 8));
            findView(R.id.menuOnOff).setOnClickListener(new TideDialogClickListener(this, 9));
            findView(R.id.menuOptions).setOnClickListener(new TideDialogClickListener(this, 10));
            findView(R.id.menuShare).setOnClickListener(new TideDialogClickListener(this, 0));
            findView(R.id.error).setOnClickListener(new TideDialogClickListener(this, 1));
            findView(R.id.menuSelectStationOnWidget).setOnClickListener(new TideDialogClickListener(this, 3));
            styleView(R.id.menuOptions);
            styleView(R.id.menuOnOff);
            styleView(R.id.menuClose);
            styleView(R.id.menuDetails);
            styleView(R.id.menuTable);
            styleView(R.id.menuGraph);
            styleView(R.id.menuNow);
            styleView(R.id.menuShare);

            // setNow selects the now item and hands the station to the graph view before refresh
            // decides which views to show.
            setNow();

            refresh();

            if (station != null)
                PreferenceStore.getInstance(getContext()).putString("TideStationLast", station.stationId);

        } catch (Throwable ex) {
            TraceLog.traceError(getLogTag(), "onCreateDialog", ex);
        }
    }


    // updates the station information and the menu shown in the dialog
    @Override
    public void refresh() {
        if ((station != null) && (activity != null))
            station.loadFromServer(activity, false, null);

        super.refresh();

        try {
            // Settings and position are recomputed on every refresh, so a changed preference or
            // widget-selection mode takes effect without reopening the dialog.
            readSettings();
            setDialogPosition(getDialog());

            if (station == null)
                return;

            // fastLoading is true for the first 2000 ms after creation unless the store is
            // blocked: created at 10000 ms and refreshed at 11500 ms gives 1500 < 2000, so true;
            // at 12500 ms it is false.
            boolean fastLoading = !PreferenceStore.getInstance(getContext()).isGoogleStoreBlocked() && ((System.currentTimeMillis() - createTimeMillis) < 2000);
            TideStation tideStation = (TideStation) station;

            if (tideStation != null)
                tideStation.refreshNowItem(getContext(), false);

            // While fastLoading is true, hasData is forced true and hasAllData false, so the wait
            // text shows and the list and graph stay hidden even if the station is already loaded.
            boolean hasData = (tideStation != null) && (fastLoading || tideStation.hasData());
            boolean hasAllData = (tideStation != null) && !fastLoading && tideStation.isLoaded();
            String titleFull = (tideStation == null) ? null : tideStation.getDescriptionHeader(getContext());
            String errorMessage = (tideStation == null) ? null : tideStation.getInfoText(getContext(), hasAllData, hasData);
            boolean errorEmpty = TextUtils.isEmpty(errorMessage);

            // The returned text becomes the cached titleText, which is passed back on the next
            // refresh.
            titleText = BsvActivity.setTextIfChanged(findView(R.id.name), titleFull, titleText);

            int textFullColor = PreferenceStore.getInstance(getContext()).getColor(getContext(), 3, 0);
            int titeMapColor = PreferenceStore.getInstance(getContext()).getColor(getContext(), 1, 0);

            if (titeMapColor != iconColor) {
                iconColor = titeMapColor;
                setViewColor(R.id.bk_blue, iconColor);
            }

            if (textFullColor != nameColor) {
                nameColor = textFullColor;
                View v = findView(R.id.name);
                if ((v != null) && (v instanceof TextView)) {
                    ((TextView) v).setTextColor(textFullColor);
                }

                v = findView(R.id.nameWait);
                if ((v != null) && (v instanceof TextView)) {
                    ((TextView) v).setTextColor(textFullColor);
                }

                setViewColor(R.id.menuOnOff, textFullColor);
                setViewColor(R.id.menuCloseImage, textFullColor);
                setViewColor(R.id.progressBar, textFullColor);
                setViewColor(R.id.menuOffImage, textFullColor);
                setViewColor(R.id.menuOnImage, textFullColor);
                setViewColor(R.id.dividerMenu, textFullColor);
                setViewColor(R.id.menuNow, textFullColor);
                setViewColor(R.id.menuGraph, textFullColor);
                setViewColor(R.id.menuTable, textFullColor);
                setViewColor(R.id.menuDetails, textFullColor);
                setViewColor(R.id.menuShare, textFullColor);
                setViewColor(R.id.menuOptions, textFullColor);
                setViewColor(R.id.menuSelectStationOnWidget, textFullColor);
            }

            // The adapter is created only once complete data without an error is present; after
            // that it is refreshed only in graphMode, where the list is the visible view.
            if (hasAllData && errorEmpty && (tideList != null)) {
                if (tideAdapter == null) {
                    tideAdapter = new TideAdapter(tideStation, tideList, false);
                    tideAdapter.tideHolderFactory = new TideHolderFactory(19, this);
                    // setNow runs after the adapter exists, so it can move the list to the current
                    // tide.
                    setNow();
                } else  if (graphMode) {
                    tideAdapter.refresh(tideList);
                }
            }

            if ((!graphMode) && hasAllData && errorEmpty) {
                TideGraphView v = (TideGraphView) findView(R.id.tideGraph);
                v.refreshGraph(getContext());
            }

            // nowVisible is the selected state of the station's now item, and false when there is
            // no station or no now item.
            final boolean nowVisible = (tideStation == null) || (tideStation.nowItem == null) ? false : tideStation.nowItem.selected;
            // In graphMode with an adapter and a selected now item, the list is asked whether the
            // current time is visible; in every other case nowVisible is used as it is.
            final boolean nowItemVisible = graphMode ? ((tideAdapter == null) || !nowVisible || (tideStation == null) ? nowVisible : tideAdapter.isVisible(ZonedDate.now(ZoneInfo.defaultZone), tideList)) : nowVisible;

            if ((!graphShown) && hasAllData && (tideStation != null)) {
                graphShown = true;
                setNow();
            }

            // When the activity's selectStationForWidget is non-zero, only the select-for-widget
            // control is offered and the regular menu items are hidden.
            boolean visibleMenuOnOff = (activity != null) && (activity.selectStationForWidget != 0);
            boolean visibleMenu = !visibleMenuOnOff && menuOnOffVisible;

            // The now control is dimmed to half opacity when the now item is already visible.
            setViewAlpha(R.id.menuNow, nowItemVisible ? 0.5f : 1.0f);

            if ((!hasAllData) && hasData)
                setText(R.id.nameWait, BsvBase.addAnimatedDots(getResources().getString(fastLoading ? R.string.id_ProFastDataLoading : R.string.loading_short)));
            setViewVisibility(R.id.nameWait, (!hasAllData) && hasData ? View.VISIBLE : View.GONE);

            if (!errorEmpty)
                setText(R.id.error, errorMessage);
            setViewVisibility(R.id.error, !errorEmpty ? View.VISIBLE : View.GONE);
            // The list and the graph use INVISIBLE rather than GONE, so the layout keeps their
            // space while data loads or an error is shown.
            setViewVisibility(R.id.listTides, (graphMode && hasAllData) ? View.VISIBLE : View.INVISIBLE);

            setViewVisibility(R.id.tideGraph, ((!graphMode) && hasAllData) ? View.VISIBLE : View.INVISIBLE);
            setViewVisibility(R.id.progressBar, hasData ? View.INVISIBLE : View.GONE);
            setViewVisibility(R.id.menuOnImage, visibleMenu ? View.VISIBLE : View.INVISIBLE);
            // menuOffImage shows while the menu is collapsed and menuOnImage while it is expanded,
            // and neither shows in widget-selection mode; the close image follows menuOnOffVisible
            // alone.
            setViewVisibility(R.id.menuOffImage, !visibleMenuOnOff && !menuOnOffVisible ? View.VISIBLE : View.INVISIBLE);
            setViewVisibility(R.id.menuCloseImage, menuOnOffVisible ? View.VISIBLE : View.INVISIBLE);
            setViewVisibility(R.id.name, menuOnOffVisible ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.menuDetails, visibleMenu ? View.VISIBLE : View.GONE);
            // At most one of menuTable and menuGraph is shown: menuTable in graphMode, menuGraph
            // otherwise.
            setViewVisibility(R.id.menuTable, graphMode && visibleMenu ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.menuGraph, !graphMode && visibleMenu ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.menuOptions, visibleMenu ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.menuShare, visibleMenu ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.menuNow, visibleMenu ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.menuEmpty, visibleMenu ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.menuSelectStationOnWidget, visibleMenuOnOff ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.dividerMenu, menuOnOffVisible ? View.VISIBLE : View.GONE);

        } catch (Throwable ex) {
            TraceLog.traceError(getLogTag(), "refresh", ex);
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // stopped belongs to the base dialog; only a dismissal while not stopped clears the stored
        // station id, so a stopped dialog keeps it.
        if (stopped) {
            TraceLog.logTrace(getLogTag(), "onDismiss will NOT erase StationDialog. Already stopped.");
        } else {
            TraceLog.logTrace(getLogTag(), "onDismiss will erase StationDialog");
            PreferenceStore.getInstance(getContext()).putString(TextUtils.isEmpty(stationPrefKey) ? "stationDialog" : stationPrefKey, null);
        }
        super.onDismiss(dialog);
    }

    /**
     * Set Screen coordinates to Dialog based on the touch point and current mapView coordinates.
     */
    public void setDialogPosition(Dialog dialog) {

        // widthRes, activity, station and the dialog are all required; if any is missing, the
        // window keeps its current attributes.
        if ((widthRes == 0) || (activity == null) || (station == null) || (dialog == null))
            return;

        try {

            float w = getContext().getResources().getDimension(widthRes);
            float h = heightRes == 0 ? 0 : getContext().getResources().getDimension(heightRes);
            Window mWindow = dialog.getWindow();
            android.view.WindowManager.LayoutParams p = mWindow == null ? null : mWindow.getAttributes();
            View mapView = activity.mapView;
            BsvGeoPoint s = station;
            int markerWidthRes = s.iconWidthRes;
            int markerHeightRes = s.iconHeightRes;

            if ((w <= 0) || (mWindow == null) || (p == null) || (mapView == null) || (markerWidthRes == 0) || (markerHeightRes == 0))
                return;

            // markerW is half the marker icon's width and markerH its full height; they offset the
            // dialog from the touch point.
            int markerW = (int) getContext().getResources().getDimension(markerWidthRes) / 2;
            int markerH = (int) getContext().getResources().getDimension(markerHeightRes);

            android.util.DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

            boolean fromTouch = (touchPoint != null);

            // A touch point counts only when it lies strictly inside the screen; otherwise the
            // screen centre is used and the gravity falls back to BOTTOM|LEFT.
            if (fromTouch && (touchPoint != null) && (metrics != null))
                fromTouch = touchPoint.x > 0 && (touchPoint.x < metrics.widthPixels) && touchPoint.y > 0 && (touchPoint.y < metrics.heightPixels);

            int top = mapView.getTop();
            int left = mapView.getLeft();

            int touchX = fromTouch ? touchPoint.x : (int) (metrics.widthPixels / 2);
            int touchY = fromTouch ? touchPoint.y : (int) (metrics.heightPixels / 2);

            touchX += left;
            touchY += top; // position with status bar

            // leftRight holds the vertical gravity and topBottom the horizontal one: the dialog
            // hangs below a touch in the upper half and lies left of a touch in the right half.
            int leftRight = (fromTouch) && (metrics != null) && (touchY < (metrics.heightPixels / 2)) ? Gravity.TOP : Gravity.BOTTOM;
            int topBottom = (fromTouch) && (metrics != null) && (touchX > (metrics.widthPixels / 2)) ? Gravity.RIGHT : Gravity.LEFT;

            p.gravity = topBottom | leftRight;
            // Offsets are measured from the edge the gravity names: on a 1080x1920 screen with the
            // map view at 0,0, a touch at (900, 1500) with markerW 20 and markerH 40 gives
            // RIGHT|BOTTOM, x = 1080 - 900 + 20 = 200 and y = 1920 - 1500 + 40 = 460.
            p.x = topBottom == Gravity.RIGHT ? (metrics.widthPixels - touchX + markerW) : (touchX + markerW);
            p.y = leftRight == Gravity.TOP ? touchY : (metrics.heightPixels - touchY + markerH);

            // The size is capped at the screen size: a 1200 px width on a 1080 px screen becomes
            // 1080, and a height of 0 keeps the window's own height.
            p.width = w <= 0 ? p.width : (int) ((w < metrics.widthPixels) ? w : metrics.widthPixels);
            p.height = h <= 0 ? p.height : (int) ((h < metrics.heightPixels) ? h : metrics.heightPixels);
            // setAttributes is called when windowParams is null or differs in position, gravity or
            // size, and p is then kept as windowParams.
            if ((windowParams == null) || (windowParams.x != p.x) || (windowParams.y != p.y) || (windowParams.gravity != p.gravity) || (windowParams.width != p.width) || (windowParams.height != p.height)) {
                mWindow.setAttributes(p);
                windowParams = p;
            }
        } catch (Throwable ex) {
            TraceLog.traceError(getLogTag(), "setDialogPosition", ex);
        }
    }


    public void readSettings() {
        // menuOnOffVisible is forced true while the activity selects a station for a widget;
        // otherwise it is read from "DialogMenuOnOff", with a default of true.
        menuOnOffVisible = (activity != null) && (activity.selectStationForWidget != 0) ? true : PreferenceStore.getInstance(getContext()).getBoolean("DialogMenuOnOff", true);
        widthRes = R.dimen.tideDialogWidth;
        heightRes = R.dimen.tideDialogHeight;
    }


    /**
     * Selects the station's now item and, if an adapter exists, moves it to that item's date, or
     * to the current time when there is no now item. The index before now is passed along, or -1
     * when there is none. The station is then given to the graph view; any failure is only logged.
     */
    public void  setNow()
    {
        TideStation station = (TideStation) this.station;

        if (station == null)
            return;

        try {
            TideItem nowItem = station.nowItem;
            station.setSelectedItem(nowItem);
            Pair<Integer, TideItem> index = (Pair<Integer, TideItem>) station.getIndexBeforeNow(getContext());

            if (tideAdapter != null) {
                tideAdapter.setDate(nowItem != null ? nowItem.date : ZonedDate.now(ZoneInfo.defaultZone), index == null ? -1 : index.first, tideList, true);
                tideAdapter.refresh(tideList);
            }

            TideGraphView v = (TideGraphView) findView(R.id.tideGraph);
            v.setTideStation(getContext(), station, true);

            TraceLog.logTrace(getLogTag(), "setNow index=" + index + ""  + (nowItem == null ? "nill" : nowItem.toString()));
        }catch (Throwable ex)
        {
            TraceLog.traceError(getLogTag(), "setNow", ex);
        }
    }

}
