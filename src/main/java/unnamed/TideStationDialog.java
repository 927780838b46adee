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
    public static TideStationDialog currentInstance = null;

    public TideAdapter tideAdapter;
    public TideActivityMap activity;
    public BsvGeoPoint station;
    public RecyclerView tideList;
    public int heightRes = 0;
    public String titleText;
    public android.view.WindowManager.LayoutParams windowParams = null;
    public int widthRes = R.dimen.tideDialogWidth;
    public boolean graphShown = false;
    public boolean menuOnOffVisible = false;
    public boolean graphMode = false;
    public long createTimeMillis = 0;
    public int nameColor = 0;
    public int iconColor = 0;
    public Point touchPoint;
    public String stationPrefKey = "DialogTideStation";

    public TideStationDialog() {
        super(R.layout.tide_small);
        readSettings();
        createTimeMillis = System.currentTimeMillis();
    }

    public static TideStationDialog show(final TideActivityMap activity, BsvGeoPoint station, Point touchPoint) {
        if (station == null) {
            CommonLog.logTrace("BsvGeoPointDialog", "create wrong params");
            return null;
        }

        try {

            if (station.isSameStation(currentInstance == null ? null : currentInstance.station)) {
                CommonLog.logTrace("BsvGeoPointDialog", "create stop. The same station already is visible. " + station.getIdString());
                return null;
            }

            TideStationDialog p = new TideStationDialog();
            CommonLog.logTrace("BsvGeoPointDialog", "create " + station.toString());

            BaseDialog lastInstance = currentInstance;
            if (lastInstance != null) {
                currentInstance = null;
                try {
                    lastInstance.dismissInternal(false, false);
                } catch (Throwable ex) {
                    CommonLog.error("BsvGeoPointDialog", "dismiss Last", ex);
                }
            }

            if (touchPoint != null) {
                PreferenceStore2.getInstance(activity).putInt(touchPoint.x, "DialogX");
                PreferenceStore2.getInstance(activity).putInt(touchPoint.y, "DialogY");
            }

            PreferenceStore2.getInstance(activity).putString(TextUtils.isEmpty(p.stationPrefKey) ? "stationDialog" : p.stationPrefKey, station.stationId);

            // leak memory warning
            p.activity = activity;
            p.touchPoint = touchPoint;
            p.station = station;

            TideStationRepository.getOfflineInstance(p.getContext()).addAndSave(p.getContext(), station);
            if ((p.station != null) && (p.activity != null)) {
                p.station.loadFromServer(p.activity, false, null);
            }

            p.showDialog(activity.getSupportFragmentManager(), "BsvGeoPointDialog");
            if (!station.visible) {
                station.visible = true;
                station.markerChanged = true;
            }


            return p;

        } catch (Throwable ex) {
            CommonLog.traceErrorWithToast(activity, "BsvGeoPointDialog", "create", ex);
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        windowParams = null;
        currentInstance = this;
        if ((station != null) && (!station.visible)) {
            station.visible = true;
            station.markerChanged = true;
        }
    }

    @Override
    public void onPause() {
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
        return CommonLog.formatWithHash("TideDialog", this);
    }


    @Override
    public void onCreateDialog() {
        super.onCreateDialog();
        windowParams = null;

        try {
            setDialogPosition(dialog);
            if ((station != null) && (activity != null))
                station.loadFromServer(activity, false, null);
        } catch (Throwable ex) {
            CommonLog.error(getLogTag(), "onCreateDialog", ex);
        }

        createTimeMillis = System.currentTimeMillis();

        try {
            graphMode = TideOptions.getInstance(getContext()).getBoolean("DialogGraphTable", true);
            tideList = (RecyclerView) findViewById(R.id.listTides);

            if (findViewById(R.id.name) != null)
                findViewById(R.id.name).setOnClickListener(new TideDialogClickListener(this, 2));
            if (findViewById(R.id.menuClose) != null)
                findViewById(R.id.menuClose).setOnClickListener(new TideDialogClickListener(this, 4));
            if (findViewById(R.id.menuDetails) != null)
                findViewById(R.id.menuDetails).setOnClickListener(new TideDialogClickListener(this, 5));
            this.findViewById(R.id.menuNow).setOnClickListener(new TideDialogClickListener(this, 6));
            findViewById(R.id.menuTable).setOnClickListener(new TideDialogClickListener(this, 7));
            findViewById(R.id.menuGraph).setOnClickListener(new TideDialogClickListener(this, 8));
            findViewById(R.id.menuOnOff).setOnClickListener(new TideDialogClickListener(this, 9));
            findViewById(R.id.menuOptions).setOnClickListener(new TideDialogClickListener(this, 10));
            findViewById(R.id.menuShare).setOnClickListener(new TideDialogClickListener(this, 0));
            findViewById(R.id.error).setOnClickListener(new TideDialogClickListener(this, 1));
            findViewById(R.id.menuSelectStationOnWidget).setOnClickListener(new TideDialogClickListener(this, 3));
            initMenuItem(R.id.menuOptions);
            initMenuItem(R.id.menuOnOff);
            initMenuItem(R.id.menuClose);
            initMenuItem(R.id.menuDetails);
            initMenuItem(R.id.menuTable);
            initMenuItem(R.id.menuGraph);
            initMenuItem(R.id.menuNow);
            initMenuItem(R.id.menuShare);

            setNow();

            refresh();

            if (station != null)
                TideOptions.getInstance(getContext()).putString("TideStationLast", station.stationId);

        } catch (Throwable ex) {
            CommonLog.error(getLogTag(), "onCreateDialog", ex);
        }
    }


    // updates the station information and the menu shown in the dialog
    @Override
    public void refresh() {
        if ((station != null) && (activity != null))
            station.loadFromServer(activity, false, null);

        super.refresh();

        try {
            readSettings();
            setDialogPosition(dialog);

            if (station == null)
                return;

            boolean fastLoading = !PreferenceStore.getInstance(getContext()).isGoogleStoreBlocked() && ((System.currentTimeMillis() - createTimeMillis) < 2000);
            TideStation tideStation = (TideStation) station;

            if (tideStation != null)
                tideStation.loadData(getContext(), false);

            boolean hasData = (tideStation != null) && (fastLoading || tideStation.hasData());
            boolean hasAllData = (tideStation != null) && !fastLoading && tideStation.isLoaded();
            String titleFull = (tideStation == null) ? null : tideStation.getDescriptionHeader(getContext());
            String errorMessage = (tideStation == null) ? null : tideStation.getInfoText(getContext(), hasAllData, hasData);
            boolean errorEmpty = TextUtils.isEmpty(errorMessage);

            titleText = BsvActivity.setTextOrDefault(findViewById(R.id.name), titleFull, titleText);

            int textFullColor = PreferenceStore.getInstance(getContext()).getColor(getContext(), 3, 0);
            int titeMapColor = PreferenceStore.getInstance(getContext()).getColor(getContext(), 1, 0);

            if (titeMapColor != iconColor) {
                iconColor = titeMapColor;
                setTintById(R.id.bk_blue, iconColor);
            }

            if (textFullColor != nameColor) {
                nameColor = textFullColor;
                View v = findViewById(R.id.name);
                if ((v != null) && (v instanceof TextView)) {
                    ((TextView) v).setTextColor(textFullColor);
                }

                v = findViewById(R.id.nameWait);
                if ((v != null) && (v instanceof TextView)) {
                    ((TextView) v).setTextColor(textFullColor);
                }

                setTintById(R.id.menuOnOff, textFullColor);
                setTintById(R.id.menuCloseImage, textFullColor);
                setTintById(R.id.progressBar, textFullColor);
                setTintById(R.id.menuOffImage, textFullColor);
                setTintById(R.id.menuOnImage, textFullColor);
                setTintById(R.id.dividerMenu, textFullColor);
                setTintById(R.id.menuNow, textFullColor);
                setTintById(R.id.menuGraph, textFullColor);
                setTintById(R.id.menuTable, textFullColor);
                setTintById(R.id.menuDetails, textFullColor);
                setTintById(R.id.menuShare, textFullColor);
                setTintById(R.id.menuOptions, textFullColor);
                setTintById(R.id.menuSelectStationOnWidget, textFullColor);
            }

            if (hasAllData && errorEmpty && (tideList != null)) {
                if (tideAdapter == null) {
                    tideAdapter = new TideAdapter(tideStation, tideList, false);
                    tideAdapter.tideHolderFactory = new TideHolderFactory(19, this);
                    setNow();
                } else  if (graphMode) {
                    tideAdapter.refresh(tideList);
                }
            }

            if ((!graphMode) && hasAllData && errorEmpty) {
                TideGraphView v = (TideGraphView) findViewById(R.id.tideGraph);
                v.refreshGraph(getContext());
            }

            final boolean nowVisible = (tideStation == null) || (tideStation.nowItem == null) ? false : tideStation.nowItem.isCurrent;
            final boolean nowItemVisible = graphMode ? ((tideAdapter == null) || !nowVisible || (tideStation == null) ? nowVisible : tideAdapter.isVisible(ActionWrapper.of(DateConstants.NOW), tideList)) : nowVisible;

            if ((!graphShown) && hasAllData && (tideStation != null)) {
                graphShown = true;
                setNow();
            }

            boolean visibleMenuOnOff = (activity != null) && (activity.selectedStation != 0);
            boolean visibleMenu = !visibleMenuOnOff && menuOnOffVisible;

            setAlphaById(R.id.menuNow, nowItemVisible ? 0.5f : 1.0f);

            if ((!hasAllData) && hasData)
                setTextById(R.id.nameWait, BsvBase.addAnimatedDots(getResources().getString(fastLoading ? R.string.id_ProFastDataLoading : R.string.loading_short)));
            setVisibilityById(R.id.nameWait, (!hasAllData) && hasData ? View.VISIBLE : View.GONE);

            if (!errorEmpty)
                setTextById(R.id.error, errorMessage);
            setVisibilityById(R.id.error, !errorEmpty ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.listTides, (graphMode && hasAllData) ? View.VISIBLE : View.INVISIBLE);

            setVisibilityById(R.id.tideGraph, ((!graphMode) && hasAllData) ? View.VISIBLE : View.INVISIBLE);
            setVisibilityById(R.id.progressBar, hasData ? View.INVISIBLE : View.GONE);
            setVisibilityById(R.id.menuOnImage, visibleMenu ? View.VISIBLE : View.INVISIBLE);
            setVisibilityById(R.id.menuOffImage, !visibleMenuOnOff && !menuOnOffVisible ? View.VISIBLE : View.INVISIBLE);
            setVisibilityById(R.id.menuCloseImage, menuOnOffVisible ? View.VISIBLE : View.INVISIBLE);
            setVisibilityById(R.id.name, menuOnOffVisible ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.menuDetails, visibleMenu ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.menuTable, graphMode && visibleMenu ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.menuGraph, !graphMode && visibleMenu ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.menuOptions, visibleMenu ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.menuShare, visibleMenu ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.menuNow, visibleMenu ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.menuEmpty, visibleMenu ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.menuSelectStationOnWidget, visibleMenuOnOff ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.dividerMenu, menuOnOffVisible ? View.VISIBLE : View.GONE);

        } catch (Throwable ex) {
            CommonLog.error(getLogTag(), "refresh", ex);
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (stopped) {
            CommonLog.logTrace(getLogTag(), "onDismiss will NOT erase StationDialog. Already stopped.");
        } else {
            CommonLog.logTrace(getLogTag(), "onDismiss will erase StationDialog");
            PreferenceStore2.getInstance(getContext()).putString(TextUtils.isEmpty(stationPrefKey) ? "stationDialog" : stationPrefKey, null);
        }
        super.onDismiss(dialog);
    }

    /**
     * Set Screen coordinates to Dialog based on the touch point and current mapView coordinates.
     */
    public void setDialogPosition(Dialog dialog) {

        if ((widthRes == 0) || (activity == null) || (station == null) || (dialog == null))
            return;

        try {

            float w = getContext().getResources().getDimension(widthRes);
            float h = heightRes == 0 ? 0 : getContext().getResources().getDimension(heightRes);
            Window mWindow = dialog.getWindow();
            android.view.WindowManager.LayoutParams p = mWindow == null ? null : mWindow.getAttributes();
            View mapView = activity.mapView;
            BsvGeoPoint s = station;
            int markerWidthRes = s.colorIndex;
            int markerHeightRes = s.priority;

            if ((w <= 0) || (mWindow == null) || (p == null) || (mapView == null) || (markerWidthRes == 0) || (markerHeightRes == 0))
                return;

            int markerW = (int) getContext().getResources().getDimension(markerWidthRes) / 2;
            int markerH = (int) getContext().getResources().getDimension(markerHeightRes);

            android.util.DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

            boolean fromTouch = (touchPoint != null);

            if (fromTouch && (touchPoint != null) && (metrics != null))
                fromTouch = touchPoint.x > 0 && (touchPoint.x < metrics.widthPixels) && touchPoint.y > 0 && (touchPoint.y < metrics.heightPixels);

            int top = mapView.getTop();
            int left = mapView.getLeft();

            int touchX = fromTouch ? touchPoint.x : (int) (metrics.widthPixels / 2);
            int touchY = fromTouch ? touchPoint.y : (int) (metrics.heightPixels / 2);

            touchX += left;
            touchY += top; // position with status bar

            int leftRight = (fromTouch) && (metrics != null) && (touchY < (metrics.heightPixels / 2)) ? Gravity.TOP : Gravity.BOTTOM;
            int topBottom = (fromTouch) && (metrics != null) && (touchX > (metrics.widthPixels / 2)) ? Gravity.RIGHT : Gravity.LEFT;

            p.gravity = topBottom | leftRight;
            p.x = topBottom == Gravity.RIGHT ? (metrics.widthPixels - touchX + markerW) : (touchX + markerW);
            p.y = leftRight == Gravity.TOP ? touchY : (metrics.heightPixels - touchY + markerH);

            p.width = w <= 0 ? p.width : (int) ((w < metrics.widthPixels) ? w : metrics.widthPixels);
            p.height = h <= 0 ? p.height : (int) ((h < metrics.heightPixels) ? h : metrics.heightPixels);
            if ((windowParams == null) || (windowParams.x != p.x) || (windowParams.y != p.y) || (windowParams.gravity != p.gravity) || (windowParams.width != p.width) || (windowParams.height != p.height)) {
                mWindow.setAttributes(p);
                windowParams = p;
                this.onPositionChanged();
            }
        } catch (Throwable ex) {
            CommonLog.error(getLogTag(), "setDialogPosition", ex);
        }
    }


    public void readSettings() {
        menuOnOffVisible = (activity != null) && (activity.selectedStation != 0) ? true : PreferenceStore.getInstance(getContext()).getBoolean("DialogMenuOnOff", true);
        widthRes = R.dimen.tideDialogWidth;
        heightRes = R.dimen.tideDialogHeight;
    }


    public void  setNow()
    {
        TideStation station = (TideStation) this.station;

        if (station == null)
            return;

        try {
            TideItem nowItem = station.nowItem;
            station.setSelectedItem(nowItem);
            Pair<Integer, TideItem> index = station.getIndexBeforeNow(getContext());

            if (tideAdapter != null) {
                tideAdapter.setDate(nowItem != null ? nowItem.action : ActionWrapper.of(DateConstants.NOW), index == null ? -1 : index.first, tideList, true);
                tideAdapter.refresh(tideList);
            }

            TideGraphView v = (TideGraphView) findViewById(R.id.tideGraph);
            v.setTideStation(getContext(), station, true);

            CommonLog.logTrace(getLogTag(), "setNow index=" + index + ""  + (nowItem == null ? "nill" : nowItem.toString()));
        }catch (Throwable ex)
        {
            CommonLog.error(getLogTag(), "setNow", ex);
        }
    }

}
