package com.galrarel.tide;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.core.base.BaseActivity;
import lib.core.base.BsvTimer;
import lib.core.base.Log;
import lib.core.base.Preferences;
import lib.core.tide.Drawables;
import lib.core.tide.Ids;
import lib.core.tide.Layouts;
import lib.core.tide.Strings;
import lib.core.tide.TideAdapter;
import lib.core.tide.TideErrorHelper;
import lib.core.tide.TideEvent;
import lib.core.tide.TideLoader;
import lib.core.tide.TideRepository;
import lib.core.tide.TideSource;
import lib.core.tide.Settings;
import lib.core.tide.TideStation;
import time.core.model.TimePoint;

public class TideActivity extends BaseActivity {

    private static final String TAG = "TideActivity";

    public static TideActivity instance = null;

    public TideStation station;

    public BsvTimer timer = new BsvTimer(500);
    public boolean graphVisible = true;
    public boolean tableVisible = true;
    public boolean menuVisible = true;
    public String lastTitle;
    public long lastMinute = 0; //saves last minute. Needed for detecting passed minutes
    public RecyclerView tidesList;
    public TideAdapter adapter;
    public View clickedView;
    public long clickTime = 0;
    public boolean landscape = false;
    public int lastOrientation = 0;
    public TideLoader loader = new TideLoader();
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if ((v == null) || (event == null)) return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) setClicked(TideActivity.this, v);
                else if (event.getAction() == MotionEvent.ACTION_UP) setClicked(TideActivity.this, null);
            } catch (Throwable e) {
                Log.error(TAG, "onTouch", e);
            }
            // Returning false leaves the event unconsumed, so the click listeners on the same
            // views still fire.
            return false;
        }
    };
    /**
     * At most one view is highlighted. The previous one is always cleared first, and passing null
     * only clears.
     */
    public static void setClicked(TideActivity activity, View v) {
        try {
            if (activity.clickedView != null) {
                activity.clickedView.setBackground(null);
                activity.clickedView = null;
                activity.clickTime = 0;
            }
            if (v != null) {
                activity.clickTime = System.currentTimeMillis();
                activity.clickedView = v;
                v.setBackgroundResource(Drawables.menu_selected);
            }
        } catch (Throwable e) {
            Log.error(TAG, "setClicked", e);
        }
    }

    public final void createContent() {
        try {
            TideSource.cachedIndex = Integer.MIN_VALUE;
            // Cleared because the title view is re-inflated. The new view gets its text on the
            // next refreshVisibility.
            lastTitle = null;

            landscape = false;
            try {
                DisplayMetrics metrics = this.getResources().getDisplayMetrics();
                // Landscape means width strictly greater than height: 1920×1080 is landscape, and
                // a square screen is not.
                landscape = metrics.widthPixels > metrics.heightPixels;
            } catch (Throwable e) {
                Log.error(getLogTag(), "isLandscape", e);
            }
            // The loader is reset before the layout is replaced and attached again afterwards.
            loader.reset();
            setContentView(landscape ? Layouts.tide_activity_landscape : Layouts.tide_activity);

            loader.attach(this);
            // Dropped so that refresh() builds a new adapter bound to the freshly inflated list.
            adapter = null;

            tidesList = findViewById(Ids.listTides);

            ((TideGraphView) findViewById(Ids.tideGraph)).setOnItemClickListener(new TideGraphView.OnItemClickListener() {
                @Override public void onItemClick(TimePoint item) {
                    try {
                    if (adapter != null) {
                        adapter.selectItem(item, -1, tidesList,false);
                        adapter.updateItems(tidesList);
                    }
                    } catch (Throwable e) {
                        Log.error(TAG,"onClicked",e);
                    }
                }
            });
            timer.start(this, timerListener);

            TideActivity.this.findViewById(Ids.menuMap).setOnTouchListener(touchListener);
            TideActivity.this.findViewById(Ids.menuGraph).setOnTouchListener(touchListener);
            TideActivity.this.findViewById(Ids.menuTable).setOnTouchListener(touchListener);
            TideActivity.this.findViewById(Ids.menuOff).setOnTouchListener(touchListener);
            TideActivity.this.findViewById(Ids.menuNow).setOnTouchListener(touchListener);
            TideActivity.this.findViewById(Ids.menuOptions).setOnTouchListener(touchListener);

            findViewById(Ids.menuGraph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    graphVisible = !graphVisible;
                    // Graph and table are never both hidden, so turning one off forces the other
                    // on. Both flags are saved because either may have changed.
                    if(!graphVisible) tableVisible=true;
                    Preferences.get(TideActivity.this).putBoolean("ActivityTableVisible",tableVisible);
                    Preferences.get(TideActivity.this).putBoolean("ActivityGraphVisible",graphVisible);
                    refreshVisibility();
                }
            });

            findViewById(Ids.menuTable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tableVisible = !tableVisible;
                    // Same rule as the graph toggle: hiding the table forces the graph back on.
                    if(!tableVisible) graphVisible=true;
                    Preferences.get(TideActivity.this).putBoolean("ActivityTableVisible",tableVisible);
                    Preferences.get(TideActivity.this).putBoolean("ActivityGraphVisible",graphVisible);
                    refreshVisibility();
                }
            });

            findViewById(Ids.menuMap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TideActivityMap.startMap(TideActivity.this,TideActivity.this.station);
                }
            });

            findViewById(Ids.menuOff).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuVisible = !menuVisible;
                    Preferences.get(TideActivity.this).putBoolean("ActivityMenuVisible",menuVisible);
                    refreshVisibility();
                }
            });

            findViewById(Ids.menuNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TideGraphView g = findViewById(Ids.tideGraph);
                    g.centerTime = TideSource.currentTime();
                    // show two days starting from now
                    g.setVisibleRange(172800000L);
                    updateNow(TideActivity.this);
                    refreshVisibility();
                }
            });

            findViewById(Ids.menuOptions).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.startActivity(TideActivity.this, TideWidgetConfigureActivity.class, new int[]{32768}, null);
                }
            });

            findViewById(Ids.tideError).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TideActivity.this.station != null) {
                        TideErrorHelper.show(TideActivity.this,TideActivity.this.station.error);
                        // The error is cleared after being shown, so the error view hides and the
                        // reload starts clean. The view refreshes again when loading finishes.
                        TideActivity.this.station.error = null;
                        TideActivity.this.station.load(TideActivity.this, new TideStation.LoadListener() {
                            @Override
                            public void onLoaded(boolean ok, TideStation station, String error) {
                                refreshVisibilityOf(TideActivity.this);
                            }
                        });
                    }
                    refreshVisibility();
                }
            });

            refreshVisibility();
        } catch (Throwable e) {
            Log.error(TAG, "createContent", e);
        }
    }

    public static void updateNow(TideActivity activity) {
        activity.setNow();
    }

    public static void refreshVisibilityOf(TideActivity activity) {
        activity.refreshVisibility();
    }

    public void refresh() {
        try {
            // Nothing is built until the list exists and the station is loaded.
            if ((tidesList == null)||(station==null)) return;
            TideStation station = this.station;

            if (( station == null) || (!station.isLoaded())) return;
            if (adapter == null) {
                Log.info(TAG, "refresh setAdapter");

                // The adapter is created lazily, the first time a loaded station is seen. setNow
                // then selects the current event.
                adapter = new TideAdapter(station, tidesList,true);
                adapter.itemClickListener = new TideAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(TideEvent item) {
                        try {
                            ((TideGraphView) findViewById(Ids.tideGraph)).setCurrentItem(item);
                            adapter.updateItems(tidesList);
                        } catch (Throwable e) {
                            Log.error(TAG, "onClicked", e);
                        }
                    }
                };
                setNow();
            } else {
                adapter.updateItems(tidesList);
            }
        } catch (Throwable e) {
            Log.error(TAG, "refresh", e);
        }
    }

    public final void refreshVisibility() {
        try {

            station = TideSource.source.fromIntent(getIntent(),station);
            // loadStation's result is not assigned, so station stays null for the rest of this
            // pass.
            if(station == null) TideSource.source.loadStation(Settings.INSTANCE.getStationKey(TideActivity.this));

            boolean loaded = (station != null) && station.isLoaded();
            if (station != null) lastTitle = BaseActivity.setTitleText(findViewById(Ids.name), loaded?station.getName(this):getString(Strings.id_loading), lastTitle);
            // The error is shown only when the station exists, has a non-empty error and is not
            // loaded.
            boolean error = (station!=null)&&(!TextUtils.isEmpty(station.error))&&(!loaded);

            findViewById(Ids.tideError).setVisibility(error ? View.VISIBLE : View.INVISIBLE);
            if (error) {
                ((TextView) findViewById(Ids.tideError)).setText(station.error);
            }

            // In landscape the hidden graph is INVISIBLE, so it keeps its space. In portrait it is
            // GONE, so the list takes the freed height.
            setViewVisibility(Ids.tideGraph, graphVisible&&(!error)?View.VISIBLE:(landscape?View.INVISIBLE:View.GONE));
            setViewVisible(Ids.listTides, tableVisible&&(!error));

            int menuVisibility = menuVisible?View.VISIBLE : View.INVISIBLE;
            setViewVisibility(Ids.menuNow, menuVisibility);

            setViewVisibility(Ids.menuMap, menuVisibility);
            setViewVisibility(Ids.menuGraph, menuVisibility);
            setViewVisibility(Ids.menuTable, menuVisibility);
            setViewVisibility(Ids.menuOptions, menuVisibility);

            setViewVisible(Ids.dividerMenu, menuVisible);

            setViewVisible(Ids.divider, tableVisible&&graphVisible&&(!error));
            setViewVisible(Ids.menuEmpty, menuVisible);

            if (landscape) {
                setViewVisibility(Ids.imageEmptyLeft,graphVisible?View.GONE:View.INVISIBLE);
            }

            boolean nowActive = false;
            if (loaded && (station != null)) {
                TideEvent currentEvent = station.currentEvent;
                nowActive = (currentEvent != null) && currentEvent.isNow;
            }

            // When the table is visible, the Now icon also depends on whether the adapter reports
            // the current event as active. Otherwise the event's isNow alone decides.
            if ((tableVisible) && (adapter != null) && nowActive && (station != null) && (tidesList != null)) {
                nowActive = adapter.isActive(station.currentEvent, tidesList);
            }

            ((ImageView) findViewById(Ids.menuTable)).setImageResource(tableVisible ? Drawables.ic_view_comfy : Drawables.comfy_no);
            ((ImageView) findViewById(Ids.menuGraph)).setImageResource(graphVisible ? Drawables.ic_pool : Drawables.poll_no);
            ((ImageView) findViewById(Ids.menuOff)).setImageResource(menuVisible ? Drawables.ic_arrow_drop_down : Drawables.ic_arrow_drop_up);
            ((ImageView) findViewById(Ids.menuNow)).setImageResource(nowActive?Drawables.ic_compare_arrows_gray:Drawables.ic_compare_arrows);

            refresh();
        } catch (Throwable e) {
            Log.error(TAG, "refreshVisibility", e);
        }
    }

    public final void setNow() {
        final TideStation station = this.station;
        if (station == null) return;
        try {
            // Needs both a loaded station and an adapter, so it does nothing before refresh() has
            // created the adapter.
            if ((!station.isLoaded()) || (adapter == null)) return;

            final TideEvent now = station.currentEvent;
            station.setCurrentEvent(now);

            // Stays -1 when there is no current event.
            int index=-1;
            if ((adapter != null) && (now != null)) {
                index = station.indexOf(this,false);
                adapter.selectItem(now.time, index, tidesList,true);
                adapter.updateItems(tidesList);
            }
            Log.info(TAG,"setNow now="+(now==null?"null":now.toString())+" index="+index);

            ((TideGraphView) findViewById(Ids.tideGraph)).setStation(station,false);
        } catch (Throwable e) {
            Log.error(TAG, "setNow", e);
        }
    }

    /**
     * Holds whether the station was loaded at the previous timer tick. The local nowActive inside
     * refreshVisibility is a separate variable that shadows this field.
     */
    public boolean nowActive = false;
    /**
     * Runs on every timer tick. It always refreshes visibility and resumes the loader, even when
     * the redraw branch is skipped.
     */
    public BsvTimer.TimerListener timerListener = new BsvTimer.TimerListener() {
        @Override
        public void onTimer() {
            try {
                // Whole minutes since the epoch, so 125000 ms gives 2. Comparing it with
                // lastMinute detects that a minute has passed.
                long minute = System.currentTimeMillis() / (60 * 1000);
                final TideStation station = TideActivity.this.station;
                final boolean stationLoaded = (station != null)&&(station.isLoaded());
                int orientation = Settings.INSTANCE.getOrientation(tidesList==null?null:tidesList.getContext());
                // While the station is not loaded, each tick retries the load and skips the redraw
                // branch.
                if ((station!=null)&&(!stationLoaded)) {
                    station.load(TideActivity.this,null);
                } else if ((minute != lastMinute)||(lastOrientation != orientation)||(stationLoaded != nowActive)) {
                    // setNow runs once, on the tick where the station first becomes loaded. Later
                    // ticks leave the user's selection alone.
                    if (stationLoaded && (!nowActive) && (station != null)) setNow();
                    lastOrientation = orientation;
                    lastMinute = minute;
                    nowActive = stationLoaded;

                    if ((station != null) && stationLoaded)
                        station.reload(TideActivity.this, false);

                    ((TideGraphView) findViewById(Ids.tideGraph)).update();
                }
                // Clears a highlight older than 500 ms. This covers touches that never deliver
                // ACTION_UP, such as a cancelled gesture.
                if ((clickTime!=0)&&(clickedView!=null)&&(System.currentTimeMillis()-clickTime>500)) {
                    setClicked(TideActivity.this,null);
                }

                refreshVisibility();

                TideRepository.forActivity(TideActivity.this).update(TideActivity.this);
                loader.resume(TideActivity.this);
            } catch (Throwable e) {
                Log.error(TAG, "onBsvTimer", e);
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The static instance lets startTide find the running activity. onStart and onResume
            // set it again, and onDestroy clears it.
            instance = this;
            graphVisible = Preferences.get(this).getBoolean("ActivityGraphVisible", true);
            tableVisible = Preferences.get(this).getBoolean("ActivityTableVisible", true);
            menuVisible = Preferences.get(this).getBoolean("ActivityMenuVisible", true);
            createContent();

            TideWidgetProvider.updateWidgets(this);
        } catch (Throwable e) {
            Log.error(TAG, "onCreate", e);
        }
    }

    @Override public String getLogTag()  { return TAG; }

    /**
     * The timer is released and the instance cleared before the base teardown, so later ticks and
     * startTide no longer reach this activity.
     */
    @Override public void onDestroy() {
        timer.release();
        instance = null;
        loader.reset();
        super.onDestroy();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        // The layout is rebuilt on every configuration change, because createContent picks the
        // portrait or landscape layout.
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
        Preferences.get(this).putBoolean("LastActivityIsDetails",true);
        timer.attach(this, timerListener);
    }

    @Override public void onResume() {
        super.onResume();
        instance = this;
        timer.resume(this, timerListener);
        loader.activate(this);
        refreshVisibility();
    }

    @Override public void onPause() {
        timer.pause();
        loader.pause();
        super.onPause();
    }

    @Override public void onStop() {
        Log.info("BsvTimer", "onStop");
        timer.stop();
        super.onStop();
    }

    /**
     * Logs and returns on a null context or station. If the running instance shows the same
     * station, it is reused with a flag. Otherwise it is finished before the new start.
     */
    public static void startTide(Context context, TideStation station) {
        if ((context == null)||(station==null)) {
            Log.warn(TAG, "startActivityTide wrong params");
            return;
        }
        int[] flags = null;
        try {
            if (instance != null) {
                if (station.matches(instance.station)) {
                    flags = new int[]{131072};
                } else {
                    instance.finish();
                }
            }
        } catch (Throwable e) {
            Log.error(TAG, "startForDisplayStation", e);
        }
        BaseActivity.startActivity(context, TideActivity.class, flags, "tideKey",station.key);
    }

}
