/*
 * Shows tide data for one station as a graph and a table, with a menu bar whose toggles are saved
 * as preferences. createContent inflates the layout for the current orientation and wires the
 * handlers. refreshVisibility resolves the station, sets the title, error and menu state, and
 * always ends by calling refresh. refresh builds the adapter the first time the station is loaded
 * and scrolls to the current tide through setNow. A 500 ms timer runs while the activity is
 * started or resumed; it reloads the station, redraws the graph once per minute and saves the
 * offline repository.
 */
package com.galrarel.tide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Galrarel.etide.R;

import unnamed.ZonedDate;
import unnamed.BsvActivity;
import unnamed.Constants;
import unnamed.ZoneInfo;
import unnamed.TideLoadListener;
import unnamed.InactivityTimer;
import unnamed.PreferenceStore;
import unnamed.TideAdapter;
import unnamed.TideItem;
import unnamed.TideStation;
import unnamed.TideStationRepository;
import unnamed.TimerListener;
import unnamed.TraceLog;

public class TideActivity extends BsvActivity {

    private static final String TAG = "TideActivity";

    /**
     * Static handle to the live activity, set in onCreate, onStart and onResume and cleared in
     * onDestroy; startTide reads it to decide whether to reuse or finish the running screen.
     */
    public static TideActivity instance = null;

    public TideStation station;

    public InactivityTimer timer = new InactivityTimer();
    public boolean graphVisible = true;
    public boolean tableVisible = true;
    public boolean menuVisible = true;
    public String lastTitle;
    public long lastMinute = 0; //saves last minute. Needed for detecting passed minutes
    public RecyclerView tidesList;
    public TideAdapter adapter;
    /**
     * Holds the value from PreferenceStore.getVersion seen on the last timer pass; a change forces
     * a redraw.
     */
    public int lastOrientation = 0;

    /**
     * Can run more than once, from onCreate and onConfigurationChanged, so it rebuilds every view
     * reference and handler from scratch.
     */
    public final void createContent() {
        try {
            Constants.cachedOffsetMinutes = Integer.MIN_VALUE;
            // Cleared so that setTextIfChanged writes the station name into the freshly inflated
            // name view instead of skipping it as unchanged.
            lastTitle = null;

            // The orientation must be known before setContentView, because it picks the landscape
            // or portrait layout.
            updateOrientation();
            setContentView(isLandscape ? R.layout.tide_activity_landscape : R.layout.tide_activity);

            // The old adapter is bound to the previous layout's list, so it is dropped; refresh
            // builds a new one for the new tidesList.
            adapter = null;

            tidesList = findViewById(R.id.listTides);

            ((TideGraphView) findViewById(R.id.tideGraph)).setOnItemClickListener(new TideGraphView.OnItemClickListener() {
                @Override public void onItemClick(ZonedDate item) {
                    try {
                    if (adapter != null) {
                        // An index of -1 and false are passed here, while setNow passes a real
                        // index and true.
                        adapter.setDate(item, -1, tidesList,false);
                        adapter.refresh(tidesList);
                    }
                    } catch (Throwable e) {
                        TraceLog.traceError(TAG,"onClicked",e);
                    }
                }
            });
            // The timer drives the once-per-minute graph redraw and reloads the station while it
            // is not yet loaded.
            timer.startActivityTimer(this, timerListener);

            setTouchListenerById(R.id.menuMap);
            setTouchListenerById(R.id.menuGraph);
            setTouchListenerById(R.id.menuTable);
            setTouchListenerById(R.id.menuOnOff);
            setTouchListenerById(R.id.menuNow);
            setTouchListenerById(R.id.menuOptions);

            findViewById(R.id.menuGraph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    graphVisible = !graphVisible;
                    // Hiding the graph forces the table on, so both can never be hidden at once;
                    // for example, graph true and table false becomes graph false and table true.
                    if(!graphVisible) tableVisible=true;
                    PreferenceStore.getInstance(TideActivity.this).putBoolean("ActivityTableVisible",tableVisible);
                    PreferenceStore.getInstance(TideActivity.this).putBoolean("ActivityGraphVisible",graphVisible);
                    refreshVisibility();
                }
            });

            findViewById(R.id.menuTable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tableVisible = !tableVisible;
                    // Mirrors the graph toggle: hiding the table forces the graph back on.
                    if(!tableVisible) graphVisible=true;
                    PreferenceStore.getInstance(TideActivity.this).putBoolean("ActivityTableVisible",tableVisible);
                    PreferenceStore.getInstance(TideActivity.this).putBoolean("ActivityGraphVisible",graphVisible);
                    refreshVisibility();
                }
            });

            findViewById(R.id.menuMap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TideActivityMap.startMap(TideActivity.this,TideActivity.this.station);
                }
            });

            findViewById(R.id.menuOnOff).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuVisible = !menuVisible;
                    PreferenceStore.getInstance(TideActivity.this).putBoolean("ActivityMenuVisible",menuVisible);
                    refreshVisibility();
                }
            });

            findViewById(R.id.menuNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TideGraphView g = findViewById(R.id.tideGraph);
                    // Moves the graph start to the current time in the default zone before the
                    // span is set.
                    g.startTime = ZonedDate.now(ZoneInfo.defaultZone);
                    // show two days starting from now
                    g.setTimeSpan(TideActivity.this, 172800000L);
                    // Runs setNow, which selects the station's current item and scrolls the table
                    // to it.
                    updateNow(TideActivity.this);
                    refreshVisibility();
                }
            });

            findViewById(R.id.menuOptions).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BsvActivity.startActivityWithExtras(TideActivity.this, TideWidgetConfigureActivity.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TASK}, null, null, 0, null, 0);
                }
            });

            // The error view is visible only when loading failed. A tap shows the status text as a
            // toast, clears it, and starts a new refresh whose callback updates the screen once
            // loading finishes.
            findViewById(R.id.error).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TideActivity.this.station != null) {
                        TraceLog.traceErrorWithToast(TideActivity.this, TAG, TideActivity.this.station.statusText, null);
                        TideActivity.this.station.statusText = null;
                        TideActivity.this.station.refresh(null, null, false, true, TideActivity.this, new TideLoadListener() {
                            @Override
                            public void tideLoadingFinished(boolean ok, TideStation station, String error) {
                                refreshVisibilityOf(TideActivity.this);
                            }
                        });
                    }
                    refreshVisibility();
                }
            });

            refreshVisibility();
        } catch (Throwable e) {
            TraceLog.traceError(TAG, "createContent", e);
        }
    }

    public static void updateNow(TideActivity activity) {
        activity.setNow();
    }

    public static void refreshVisibilityOf(TideActivity activity) {
        activity.refreshVisibility();
    }

    /**
     * Builds the adapter lazily: it returns early until the list exists and the station is loaded.
     * The first successful call creates the adapter and runs setNow, and later calls only refresh
     * the list. It is called at the end of every refreshVisibility.
     */
    public void refresh() {
        super.refresh();
        try {
            if ((tidesList == null)||(station==null)) return;
            TideStation station = this.station;

            if (( station == null) || (!station.isLoaded())) return;
            if (adapter == null) {
                TraceLog.logTrace(TAG, "refresh setAdapter");

                adapter = new TideAdapter(station, tidesList,true);
                // A tap on a table row selects the matching item in the graph, then redraws the
                // list to show the selection.
                adapter.itemClickListener = new TideAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(TideItem item) {
                        try {
                            ((TideGraphView) findViewById(R.id.tideGraph)).setCurrentItem(item);
                            adapter.refresh(tidesList);
                        } catch (Throwable e) {
                            TraceLog.traceError(TAG, "onClicked", e);
                        }
                    }
                };
                setNow();
            } else {
                adapter.refresh(tidesList);
            }
        } catch (Throwable e) {
            TraceLog.traceError(TAG, "refresh", e);
        }
    }

    /**
     * Every pass first resolves the station from the intent's extras. If that yields nothing, it
     * falls back to the repository's default station key, so a station is chosen even when no
     * extra was given.
     */
    public final void refreshVisibility() {
        try {

            station = (TideStation) TideStationRepository.getDefaultInstance().getStationFromIntent(getIntent(),station,this);
            if(station == null) station = (TideStation) TideStationRepository.getDefaultInstance().getStation(this, TideStationRepository.getDefaultInstance().getDefaultStationKey(TideActivity.this), true);

            boolean loaded = (station != null) && station.isLoaded();
            // The name text is used only for a loaded station; otherwise the loading string is
            // shown.
            if (station != null) lastTitle = BsvActivity.setTextIfChanged(findViewById(R.id.name), loaded?TideStation.getNameOrLoading(this, station):getString(R.string.loading), lastTitle);
            // An error shows only when the station has a status text and is not loaded; while it
            // shows, the graph, list and divider are hidden.
            boolean error = (station!=null)&&(!TextUtils.isEmpty(station.statusText))&&(!loaded);

            findViewById(R.id.error).setVisibility(error ? View.VISIBLE : View.INVISIBLE);
            if (error) {
                ((TextView) findViewById(R.id.error)).setText(station.statusText);
            }

            // In landscape a hidden graph is INVISIBLE, so it keeps its space in the layout; in
            // portrait it is GONE, so the list takes its place.
            setViewVisibility(R.id.tideGraph, graphVisible&&(!error)?View.VISIBLE:(isLandscape?View.INVISIBLE:View.GONE));
            setVisibleById(R.id.listTides, tableVisible&&(!error));

            int menuVisibility = menuVisible?View.VISIBLE : View.INVISIBLE;
            setViewVisibility(R.id.menuNow, menuVisibility);

            setViewVisibility(R.id.menuMap, menuVisibility);
            setViewVisibility(R.id.menuGraph, menuVisibility);
            setViewVisibility(R.id.menuTable, menuVisibility);
            setViewVisibility(R.id.menuOptions, menuVisibility);

            setVisibleById(R.id.dividerMenu, menuVisible);

            setVisibleById(R.id.divider, tableVisible&&graphVisible&&(!error));
            setVisibleById(R.id.menuEmpty, menuVisible);

            if (isLandscape) {
                setViewVisibility(R.id.imageEmptyLeft,graphVisible?View.GONE:View.INVISIBLE);
            }

            // This local variable shadows the field of the same name. It is true when the
            // station's now item matches the current time and, if the table is shown, that row is
            // on screen. When true, the menuNow icon is drawn gray.
            boolean nowActive = false;
            if (loaded && (station != null)) {
                TideItem currentEvent = station.nowItem;
                nowActive = (currentEvent != null) && currentEvent.matchesDate(ZonedDate.now(ZoneInfo.defaultZone));
            }

            if ((tableVisible) && (adapter != null) && nowActive && (station != null) && (tidesList != null)) {
                nowActive = adapter.isVisible(station.nowItem.date, tidesList);
            }

            ((ImageView) findViewById(R.id.menuTable)).setImageResource(tableVisible ? R.drawable.ic_view_comfy : R.drawable.comfy_no);
            ((ImageView) findViewById(R.id.menuGraph)).setImageResource(graphVisible ? R.drawable.ic_pool : R.drawable.poll_no);
            ((ImageView) findViewById(R.id.menuOnOff)).setImageResource(menuVisible ? R.drawable.core_arrow_drop_down : R.drawable.ic_arrow_drop_up);
            ((ImageView) findViewById(R.id.menuNow)).setImageResource(nowActive?R.drawable.ic_compare_arrows_gray:R.drawable.ic_compare_arrows);

            refresh();
        } catch (Throwable e) {
            TraceLog.traceError(TAG, "refreshVisibility", e);
        }
    }

    /**
     * Needs a loaded station and an existing adapter, and returns quietly otherwise. It marks the
     * station's now item as selected, scrolls the table to it using the index before now, and
     * reloads the graph with the station.
     */
    public final void setNow() {
        final TideStation station = this.station;
        if (station == null) return;
        try {
            if ((!station.isLoaded()) || (adapter == null)) return;

            final TideItem now = station.nowItem;
            station.setSelectedItem(now);

            int index=-1;
            if ((adapter != null) && (now != null)) {
                // getIndexBeforeNow returns a pair whose first element is cast to Integer for the
                // row position.
                index = (Integer) station.getIndexBeforeNow(this).first;
                adapter.setDate(now.date, index, tidesList,true);
                adapter.refresh(tidesList);
            }
            TraceLog.logTrace(TAG,"setNow now="+(now==null?"null":now.toString())+" index="+index);

            ((TideGraphView) findViewById(R.id.tideGraph)).setTideStation(this, station,false);
        } catch (Throwable e) {
            TraceLog.traceError(TAG, "setNow", e);
        }
    }

    /**
     * Remembers whether the station was loaded on the last timer pass. The timer calls setNow only
     * on the change from not loaded to loaded, so the view jumps to the current tide once, not
     * every minute.
     */
    public boolean nowActive = false;
    /**
     * Runs on every timer tick. It always refreshes visibility, even when
     * the redraw branch is skipped.
     */
    public TimerListener timerListener = new TimerListener() {
        @Override
        public void onTimer() {
            try {
                // Whole minutes since the epoch, so the value changes once per minute; for
                // example, 150000 ms gives 2.
                long minute = System.currentTimeMillis() / (60 * 1000);
                final TideStation station = TideActivity.this.station;
                final boolean stationLoaded = (station != null)&&(station.isLoaded());
                // A null context is passed when the list does not exist yet.
                int orientation = PreferenceStore.getInstance(tidesList==null?null:tidesList.getContext()).getVersion(tidesList==null?null:tidesList.getContext(), false);
                // While the station is not loaded, each tick asks the server for it and skips the
                // redraw branch.
                if ((station!=null)&&(!stationLoaded)) {
                    station.loadFromServer(TideActivity.this,false,null);
                } else if ((minute != lastMinute)||(lastOrientation != orientation)||(stationLoaded != nowActive)) {
                    // On a change from not loaded to loaded, this jumps the view to the current
                    // tide before nowActive is updated.
                    if (stationLoaded && (!nowActive) && (station != null)) setNow();
                    lastOrientation = orientation;
                    lastMinute = minute;
                    nowActive = stationLoaded;

                    // A loaded station is also reloaded from the server on each of these passes.
                    if ((station != null) && stationLoaded)
                        station.loadFromServer(TideActivity.this, false, null);

                    ((TideGraphView) findViewById(R.id.tideGraph)).refreshGraph(TideActivity.this);
                }

                refreshVisibility();

                // Each tick queues a save of the offline repository.
                TideStationRepository.getOfflineInstance(TideActivity.this).saveAsync(TideActivity.this);
            } catch (Throwable e) {
                TraceLog.traceError(TAG, "onBsvTimer", e);
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        try {
            // Set before super.onCreate so the base class sees it during its own setup.
            loadAdsOnResume = true;
            super.onCreate(savedInstanceState);
            instance = this;
            // Sets a 500 ms interval between ticks.
            timer.durationMillis = 500;
            // The saved toggles must be read before createContent, because createContent ends with
            // refreshVisibility, which uses them.
            graphVisible = PreferenceStore.getInstance(this).getBoolean("ActivityGraphVisible", true);
            tableVisible = PreferenceStore.getInstance(this).getBoolean("ActivityTableVisible", true);
            menuVisible = PreferenceStore.getInstance(this).getBoolean("ActivityMenuVisible", true);
            createContent();

            // Creating the activity also refreshes the home screen widgets.
            TideWidgetProvider.updateWidgets(this);
        } catch (Throwable e) {
            TraceLog.traceError(TAG, "onCreate", e);
        }
    }

    @Override public String getLogTag()  { return TAG; }

    @Override public void onDestroy() {
        timer.stopTimer();
        instance = null;
        super.onDestroy();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        // The layout depends on orientation, so the whole content is rebuilt before the base class
        // handles the change.
        createContent();
        refreshVisibility();
        super.onConfigurationChanged(newConfig);
    }

    @Override public void onRestart() {
        super.onRestart();
    }

    @Override public void onStart() {
        super.onStart();
        instance = this;
        refreshVisibility();
        // Records in preferences that the details screen was the last one shown.
        PreferenceStore.getInstance(this).putBoolean("LastActivityIsDetails",true);
        // The timer runs only between start or resume and pause or stop; each of those callbacks
        // starts or stops it again.
        timer.startActivityTimer(this, timerListener);
    }

    @Override public void onResume() {
        super.onResume();
        instance = this;
        timer.startActivityTimer(this, timerListener);
        refreshVisibility();
    }

    @Override public void onPause() {
        timer.stopTimer();
        super.onPause();
    }

    @Override public void onStop() {
        TraceLog.logTrace("BsvTimer", "onStop");
        timer.stopTimer();
        super.onStop();
    }

    /**
     * Opens the tide screen for a station, ignoring null arguments. A running instance that
     * already shows the same station is brought to the front. A running instance that shows a
     * different station is finished, so the new activity reads the new StationKey extra.
     */
    public static void startTide(Context context, TideStation station) {
        if ((context == null)||(station==null)) {
            TraceLog.traceMessage(TAG, "startActivityTide wrong params", false);
            return;
        }
        int[] flags = null;
        try {
            if (instance != null) {
                if (station.isSameStation(instance.station)) {
                    flags = new int[]{Intent.FLAG_ACTIVITY_REORDER_TO_FRONT};
                } else {
                    instance.finish();
                }
            }
        } catch (Throwable e) {
            TraceLog.traceError(TAG, "startForDisplayStation", e);
        }
        // The station id is passed under the "StationKey" extra, which refreshVisibility reads
        // back through getStationFromIntent.
        BsvActivity.startActivity(context, TideActivity.class, flags, "StationKey",station.stationId, null, 0);
    }

}
