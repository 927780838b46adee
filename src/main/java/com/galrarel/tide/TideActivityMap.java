/*
 * Runs the tide map screen: it hosts a Google MapView, forwards each Activity lifecycle call to
 * it, and keeps location updates, station markers, a centred "sight" with a direction arrow, and
 * three text labels in step with the camera. Other code reaches the open screen through the static
 * mapInstance, which update() uses to redraw. onCreate loads styles, reads the intent's station
 * and wires the buttons, then the map arrives asynchronously through mapReadyCallback. After that,
 * refresh() and refreshNavigationArrow() recompute markers, the nearest station and labels from
 * the current Projection. A station that cannot be shown yet is kept in pendingStation, and each
 * refresh retries it.
 */
package com.galrarel.tide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.galrarel.bsvgmap.BsvGeoPoint;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import unnamed.BsvActivity;
import unnamed.ButtonClickListener;
import unnamed.ColorUtils;
import unnamed.KmlFile;
import unnamed.MapGestureListener;
import unnamed.MapLocationManager;
import unnamed.MapReadyCallback;
import unnamed.PreferenceStore;
import unnamed.TaskCallback;
import unnamed.TextNavigationLabel;
import unnamed.TideRegion;
import unnamed.TideStation;
import unnamed.TideStationDialog;
import unnamed.TideStationRepository;
import unnamed.TraceLog;

public class TideActivityMap
        extends BsvActivity
{
    /**
     * Set in onCreate, onStart and onResume so that static callers such as update() can reach the
     * map screen that is running.
     */
    public static TideActivityMap mapInstance;

    /**
     * Opens the map at the station (its dialog shown), or where it was when station is null.
     */
    public static void startMap(BsvActivity activity, BsvGeoPoint station)
    {
        // A null station passes a null key, so no station is selected. A widget id of 0 means the
        // widget-selection extra is left out.
        startSelectStation(activity, station == null ? null : station.stationId, 0);
    }

    /**
     * Redraws the open map screen, if any (the settings may have changed).
     */
    public static void update()
    {
        // Does nothing when no map screen has registered itself.
        if (mapInstance != null)
            mapInstance.refresh();
    }
    public MapView mapView;
    public GoogleMap googleMap;
    /**
     * Owns the location client, the my-location marker and the camera-follow state. It is created
     * with the activity, so the null checks on it elsewhere never fire in this file.
     */
    public final MapLocationManager locationHelper = new MapLocationManager();
    /**
     * The station whose marker is currently flagged as selected, so the flag can be cleared when
     * the nearest station changes.
     */
    public BsvGeoPoint previousStation = null;
    /**
     * The station nearest the sight, recomputed by refreshNavigationArrow; refresh() uses it to
     * update that station's current item.
     */
    public BsvGeoPoint closestStation = null;
    public BsvGeoPoint selectedStation = null;
    /**
     * Kept when setStationVisible could not show the station yet (map not laid out, data not
     * loaded, or the what's-new dialog open). refresh() retries it.
     */
    public BsvGeoPoint pendingStation = null;
    public TideRegion dayMarkerStyle, nightMarkerStyle;
    /**
     * Static so that every instance of the screen shares one day style and one night style object,
     * together with their state.
     */
    public static TideRegion defaultDayMarkerStyle, defaultNightMarkerStyle;
    /**
     * The app map type last applied by refreshMapType; starting at 0 with lastIsNight false, the
     * first call with a matching type and daylight skips the work unless it is forced.
     */
    public int lastMapType = 0;
    public final int layoutId = R.layout.bsv_activity_map;
    public boolean lastIsNight = false;
    public TideStationRepository mapDataManager;
    /**
     * Computed by updateSightGeometry: sightLocation is the ground point under the sight centre,
     * and currentLocation is the ground point sightSize pixels to its right.
     */
    public LatLng currentLocation, sightLocation;
    /**
     * Tint per look: index 0 holds the white tint used on satellite-like maps, and index 1 holds
     * the blue tint. Each entry is built once, on first need.
     */
    public final ColorStateList[] tintCache = {null, null};
    /**
     * Records whether the cached navigationTint is the satellite (white) one, so the tint is
     * reapplied only when that choice changes.
     */
    public boolean tintIsNight = false;
    public ColorStateList navigationTint;
    /**
     * The sight geometry in MapView pixel coordinates, refreshed on every updateSightGeometry: the
     * centre, a point one sightSize to its right, and a point one arrow height below.
     */
    public final PointF sightPoint = new PointF();
    public final Point screenCenter = new Point(0, 0);
    public final Point sightEdgePoint = new Point(0, 0);
    public final Point sightBottomPoint = new Point(0, 0);
    public float sightSize = 0f;
    public final MapGestureListener gestureListener = new MapGestureListener(this);
    /**
     * The TimeMS extra of the last intent that was shown successfully; -1 matches no real value,
     * so the first intent is never skipped.
     */
    public long lastIntentTime = -1L;
    public final MapReadyCallback mapReadyCallback = new MapReadyCallback(this);

    /**
     * Index 0 holds the distance and name text, while indexes 1 and 2 hold the nearest station's
     * two title lines. They are bound in that order to navigation_text, navigation_text2 and
     * navigation_text3.
     */
    public final TextNavigationLabel[] navigationLabels = {
            new TextNavigationLabel(1, false),
            new TextNavigationLabel(1, false),
            new TextNavigationLabel(1, false)
    };

    /**
     * Fills the shared default styles and uses them when this instance has none of its own. Both
     * styles are then pointed at the same default station repository, and they differ only in
     * leftEast. The marker size resources chosen here also set the grid density that refresh()
     * computes.
     */
    public final void initMarkerStyles()
    {
        if (defaultDayMarkerStyle == null)
            defaultDayMarkerStyle = new TideRegion();
        if (defaultNightMarkerStyle == null)
            defaultNightMarkerStyle = new TideRegion();
        defaultDayMarkerStyle.markerWidthRes = R.dimen.markerTideW;
        defaultDayMarkerStyle.markerHeightRes = R.dimen.markerTideH;
        defaultNightMarkerStyle.markerWidthRes = R.dimen.markerTideW;
        defaultNightMarkerStyle.markerHeightRes = R.dimen.markerTideH;
        if (this.dayMarkerStyle == null)
            this.dayMarkerStyle = defaultDayMarkerStyle;
        if (this.nightMarkerStyle == null)
            this.nightMarkerStyle = defaultNightMarkerStyle;

        // Assigned here, so any later null check on mapDataManager only matters if
        // getDefaultInstance returns null.
        mapDataManager = TideStationRepository.getDefaultInstance();
        if (this.dayMarkerStyle != null) {
            this.dayMarkerStyle.stations = mapDataManager;
            this.dayMarkerStyle.leftEast = true;
        }
        if (this.nightMarkerStyle != null) {
            this.nightMarkerStyle.stations = mapDataManager;
            this.nightMarkerStyle.leftEast = false;
        }
    }

    /**
     * Opens the map activity with the station key in the "StationKey" extra. For a nonzero
     * widgetId, the "SelectStationForWidget" extra carries that id, which makes refresh() show the
     * selectStationForWidget view.
     */
    public static void startSelectStation(BsvActivity bsvActivity, String stationkey,
                                          int widgetId)
    {
        // Obtained before the activity starts, which makes sure the preference store exists for
        // the new screen.
        PreferenceStore.getInstance(bsvActivity);
        BsvActivity.startActivity(bsvActivity, TideActivityMap.class, null, "StationKey", stationkey,
                (widgetId != 0 && widgetId != 0) ? "SelectStationForWidget" : null, widgetId);
    }

    public final void logLifecycle(final String suffix)
    {
        TraceLog.traceIntent(getLogTag(), suffix, getIntent(), getTaskId());
    }

    /**
     * Stops location updates before pausing the MapView, so that no location callback arrives
     * while the map is paused. super.onPause runs outside the try, so the Activity contract holds
     * even when the map calls throw.
     */
    public final void pauseMap()
    {
        try {
            if (locationHelper != null) {
                TraceLog.logTrace("BsvLocationMap", "onPause");
                locationHelper.stopLocationUpdates("onPause");
            }
            this.mapView.onPause();
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "onPause", e);
        }
        super.onPause();
    }

    @Override
    public final void onPause()
    {
        pauseMap();
    }

    /**
     * Must call mapView.onStart() to indicate when the MapView is in the Started state.
     */
    @Override
    public final void onStart()
    {
        super.onStart();
        // Re-registers this screen, since another instance may have taken the static slot while
        // this one was stopped.
        mapInstance = this;
        try {
            // A missing mapView (layout without R.id.mapView) or a map failure only gets logged
            // here, and the lifecycle goes on.
            mapView.onStart();
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "onStart", e);
        }
        PreferenceStore.getInstance(this).setActive(true);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        try {
            // Saves the map's own state into the same Bundle that onCreate later passes back to
            // mapView.onCreate.
            mapView.onSaveInstanceState(outState);
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "onSaveInstanceState", e);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStop()
    {
        logLifecycle("onStop started");

        try {
            mapView.onStop();
            // Drops the station markers and clears the shared geo point cache while the screen is
            // hidden; refresh() rebuilds the markers from the repository when the map is shown
            // again.
            if (mapDataManager != null) {
                mapDataManager.removeMarkers();
            }
            BsvGeoPoint.sCache.clear();
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "onStop", e);
        }
        super.onStop();
    }

    /**
     * Must call mapView.onLowMemory() to forward the events to the MapView as required by the
     * lifecycle contract.
     */
    @Override
    public final void onLowMemory()
    {
        try {
            mapView.onLowMemory();
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "onLowMemory", e);
        }
        super.onLowMemory();
    }

    @Override
    public final void onDestroy()
    {
        // Location updates are stopped and markers removed before the MapView is destroyed, and
        // super.onDestroy always runs last.
        if (locationHelper != null) {
            TraceLog.logTrace("BsvLocationMap", "onPause");
            locationHelper.stopLocationUpdates("onPause");
        }
        if (mapDataManager != null) {
            mapDataManager.removeMarkers();
        }
        try {
            mapView.onDestroy();
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "onDestroy", e);
        }
        super.onDestroy();
    }

    /**
     * Must call mapView.onResume() to indicate when the MapView is in the Resumed state.
     */
    @Override
    public final void onResume()
    {
        // super.onResume runs first; the MapView is resumed after that, so its lifecycle calls
        // come in the order the library asks for.
        super.onResume();
        mapInstance = this;
        PreferenceStore.getInstance(this).setActive(true);
        logLifecycle("onResume");
        try {
            this.mapView.onResume();
            MapLocationManager loc = locationHelper;
            if (loc != null) {
                TraceLog.logTrace("BsvLocationMap", "onResume");
                // A null locationCallback means no updates are running. They restart only once the
                // map and the fused location client both exist, so a resume before the map is
                // ready starts nothing.
                if (loc.locationCallback == null) {
                    GoogleMap map = loc.googleMap;
                    if (map != null && loc.fusedLocationClient != null)
                        loc.startLocationUpdates(this, map, gestureListener, "onResume");
                }
            }
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "onResume", e);
        }
    }

    @Override
    public final void onRestart()
    {
        // Restarts updates on the same terms as onResume, so returning from a stopped state
        // resumes tracking even before onResume runs.
        super.onRestart();
        PreferenceStore.getInstance(this).setActive(true);
        MapLocationManager loc = locationHelper;
        if (loc != null) {
            TraceLog.logTrace("BsvLocationMap", "onResume");
            if (loc.locationCallback == null) {
                GoogleMap map = loc.googleMap;
                if (map != null && loc.fusedLocationClient != null)
                    loc.startLocationUpdates(this, map, gestureListener, "onResume");
            }
        }
    }

    @Override
    public final void refresh()
    {
        // The nearest station's own item is refreshed before the base refresh, in its own try, so
        // a failure there cannot stop the map redraw below.
        try {
            if (closestStation != null)
                ((TideStation) closestStation).refreshNowItem(this, false);
        } catch (Exception e) {
            TraceLog.traceError(getLogTag(), "refresh", e);
        }
        super.refresh();
        try {
            refreshErrorView();
            // The whole redraw needs the map; before the map is ready, the Projection is null and
            // only the parts that accept null run.
            Projection projection = googleMap == null ? null : googleMap.getProjection();
            refreshNavigationArrow(projection);
            // Retries a station that an earlier call could not show; a null pendingStation returns
            // at once.
            setStationVisible(pendingStation);
            setViewVisibility(R.id.selectStationForWidget, (widgetId != 0 && widgetId != 0) ? View.VISIBLE : View.GONE);
            refreshMapType(false);
            VisibleRegion region = projection == null ? null : projection.getVisibleRegion();
            LatLngBounds bounds = region == null ? null : region.latLngBounds;
            if (bounds != null) {
                LatLng northeast = bounds.northeast;
                LatLng SouthWest = bounds.southwest;
                int mapWidth = mapView == null ? 0 : mapView.getWidth();
                int mapHeight = mapView == null ? 0 : mapView.getHeight();
                // The marker grid is sized from the day style's marker resources. For example, a
                // 1080x1920 view with 54x96 pixel markers gives 20 columns and 20 rows. A size of
                // 0 falls back to 20.
                int imageHeight = dayMarkerStyle == null ? 0 : (int) getResources().getDimensionPixelSize(dayMarkerStyle.markerHeightRes);
                int imageWidth = dayMarkerStyle == null ? 0 : (int) getResources().getDimensionPixelSize(dayMarkerStyle.markerWidthRes);
                int xGridDensity = (mapWidth <= 0 || imageWidth <= 0) ? 0 : mapWidth / imageWidth;
                int yGridDensity = (mapHeight <= 0 || imageHeight <= 0) ? 0 : mapHeight / imageHeight;
                // The arguments are the west, north, east and south edges of the visible bounds,
                // in that order.
                if (dayMarkerStyle != null)
                    dayMarkerStyle.refresh(this, SouthWest.longitude, northeast.latitude, northeast.longitude,
                            SouthWest.latitude, xGridDensity > 0 ? xGridDensity : 20, yGridDensity > 0 ? yGridDensity : 20);
                if (nightMarkerStyle != null)
                    nightMarkerStyle.refresh(this, SouthWest.longitude, northeast.latitude, northeast.longitude,
                            SouthWest.latitude, xGridDensity > 0 ? xGridDensity : 20, yGridDensity > 0 ? yGridDensity : 20);
                if (mapDataManager != null)
                    mapDataManager.refreshMarkers(getResources(), googleMap, this, TideStationDialog.currentInstance == null ? null : TideStationDialog.currentInstance.station);
            }
            KmlFile.render(googleMap);
            // Sizes the bottom-right gap view to the right and bottom insets, which stay 0 when no
            // insets are known.
            setWidthAndHeightPixels(findViewById(R.id.ButtonsGapRightBottom), insets == null ? 0 : insets.right, insets == null ? 0 : insets.bottom);
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "refresh", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        final MapLocationManager loc = locationHelper;
        try {
            // These flags are set before super.onCreate, so the base activity already sees them
            // during its own setup.
            isMapActivity = true;
            loadAdsOnResume = true;
            super.onCreate(savedInstanceState);
            initMarkerStyles();
            // Reads the station from the launch intent before the layout exists. With no map yet,
            // setStationVisible stores it in pendingStation, and the first refresh shows it.
            setStationFromIntent(getIntent());
            mapInstance = this;
            long mValStart = System.currentTimeMillis();
            logLifecycle("onCreate start");
            // Stored as 1 for a 24-hour clock and -1 otherwise, read once for each screen
            // creation.
            PreferenceStore.hourFormat = DateFormat.is24HourFormat(this) ? 1 : -1;
            // googleMap is still null at this point, since the map only arrives through
            // getMapAsync further down.
            loc.setMockLocation(PreferenceStore.getInstance(this).getLatLng("LocationHere"), this, googleMap, false);
            loc.getLocationPermission(false, this);
            TraceLog.logTrace("BsvLocationMap", "onCreate");
            // Clears markers left over from an earlier instance that shared the same repository.
            if (mapDataManager != null)
                mapDataManager.removeMarkers();
            setContentView(layoutId);
            mapView = findViewById(R.id.mapView);
            if (mapView != null) {
                try {
                    mapView.onCreate(savedInstanceState);
                } catch (Throwable e) {
                    TraceLog.traceError(getLogTag(), "mMapView.onCreate", e);
                }
                // Gets to GoogleMap from the MapView and does initialization stuff
                mapView.getMapAsync(mapReadyCallback);
            }

            // Each button gets a ButtonClickListener with its own action code and this activity. A
            // button missing from the layout is skipped.
            View button = findViewById(R.id.table);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(5, this));
            button = findViewById(R.id.settings);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(9, this));
            button = findViewById(R.id.search);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(10, this));
            button = findViewById(R.id.share);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(11, this));
            button = findViewById(R.id.plus);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(12, this));
            button = findViewById(R.id.minus);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(0, this));
            button = findViewById(R.id.myLocation);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(1, this));
            button = findViewById(R.id.onButtons);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(2, this));
            button = findViewById(R.id.offButtons);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(3, this));
            button = findViewById(R.id.navigation_text3);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(4, this));
            button = findViewById(R.id.navigation_text2);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(6, this));
            button = findViewById(R.id.navigation_text);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(7, this));
            button = findViewById(R.id.error);
            if(button != null)
                button.setOnClickListener(new ButtonClickListener(8, this));

            refreshButtons();
            PreferenceStore.getInstance(this).setActive(true);
            long diffTime = System.currentTimeMillis() - mValStart;
            logLifecycle("onCreate end time=" + diffTime);
        } catch (Throwable e) {
            // Any failure during creation is logged and shown as a toast instead of ending the
            // activity.
            TraceLog.traceErrorWithToast(this, getLogTag(), "onCreate", e);
        }
    }

    public final void refreshButtons()
    {
        try {
            // Defaults to visible. onButtons and offButtons swap roles, so exactly one of them
            // shows. settings and myLocation turn INVISIBLE and keep their layout space, while the
            // other buttons turn GONE.
            boolean isButtonsVisible = PreferenceStore.getInstance(this).getBoolean("MapButtonsVisibility", true);
            setViewVisibility(R.id.offButtons, isButtonsVisible ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.onButtons, !isButtonsVisible ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.minus, isButtonsVisible ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.plus, isButtonsVisible ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.share, isButtonsVisible ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.settings, isButtonsVisible ? View.VISIBLE : View.INVISIBLE);
            setViewVisibility(R.id.myLocation, isButtonsVisible ? View.VISIBLE : View.INVISIBLE);
            setViewVisibility(R.id.search, isButtonsVisible ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.table, isButtonsVisible ? View.VISIBLE : View.GONE);
            refreshErrorView();
            Projection b = googleMap == null ? null : googleMap.getProjection();
            refreshNavigationArrow(b);
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "refreshButtons", e);
        }
    }

    /**
     * The error view shows when either style has error text; the day style's text is checked first
     * and the night style's only when that is empty.
     */
    public final void refreshErrorView()
    {
        View error = findViewById(R.id.error);
        if (error == null)
            return;
        String textError = null;
        if (dayMarkerStyle != null)
            textError = dayMarkerStyle.errorText;
        if (TextUtils.isEmpty(textError) && nightMarkerStyle != null)
            textError = nightMarkerStyle.errorText;
        error.setVisibility(TextUtils.isEmpty(textError) ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies the map type preference to the map and the markers that depend on it. The work runs
     * only when the type or the night state changed, or when bForce is set.
     */
    public final void refreshMapType(boolean bForce)
    {
        if (googleMap == null)
            return;
        int mapType = PreferenceStore.getInstance(this).getMapBsvType();
        boolean bIsNight = false, bMapType = false;
        // App types 0, 7 and 8 use a custom style: 8 is always night, 0 follows
        // ColorUtils.isNightMode, and 7 is always day.
        if (mapType == 8 || mapType == 7 || mapType == 0) {
            if (mapType == 8)
                bIsNight = true;
            else if (mapType == 0)
                bIsNight = ColorUtils.isNightMode(null);
            bMapType = true;
        }
        if ((lastMapType != mapType) || bForce || (lastIsNight != bIsNight)) {
            lastMapType = mapType;
            lastIsNight = bIsNight;
            // Translates app types to GoogleMap constants: 1 becomes MAP_TYPE_SATELLITE (2), 5
            // becomes MAP_TYPE_TERRAIN (3), 6 becomes MAP_TYPE_HYBRID (4), and any other value
            // becomes MAP_TYPE_NORMAL (1).
            int googleMapsType = mapType == 1 ? 2 : (mapType == 5 ? 3 : (mapType == 6 ? 4 : 1));

            googleMap.setMapType(googleMapsType);
            boolean bResult = false;
            if (bMapType) {
                int mapResource = bIsNight ? R.raw.map_night_style : R.raw.map_day_style;
                // The style JSON is read fully into memory and decoded as UTF-8. A read error
                // turns into Resources.NotFoundException, which leaves this method.
                InputStream stream = getResources().openRawResource(mapResource);
                MapStyleOptions mapStyle;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    android.os.FileUtils.copy(stream, out);
                    stream.close();
                    mapStyle = new MapStyleOptions(new String(out.toByteArray(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new Resources.NotFoundException("Failed to read resource " + mapResource + ": " + e.toString());
                }
                bResult = googleMap.setMapStyle(mapStyle);
            }
            boolean satelliteMapView = isSatelliteMapType(mapType);
            int locationColor = getResources().getColor(satelliteMapView ? R.color.coreWhite : R.color.coreBlue);
            MapLocationManager loc = locationHelper;
            if (loc != null) {
                GoogleMap map = googleMap;
                // The location marker is rebuilt only when its colour really changes. The first
                // addMarker call with nulls clears it, and the second draws it again in the new
                // colour at the current position.
                if (locationColor != loc.markerColor && locationColor != 0) {
                    loc.markerColor = locationColor;
                    LatLng latLng = loc.getCurrentLatLng();
                    if (loc.marker != null && map != null && latLng != null) {
                        loc.addMarker(null, null, null);
                        loc.addMarker(map, this, latLng);
                    }
                }
            }

            if (googleMap != null) {
                int c = 0;
                // For types other than 0 and 5, c is white. For 0 and 5, c stays 0, so no KmlFile
                // is created, and an existing one gets colour 0.
                if ((mapType != 0) && (mapType != 5))
                    c = mapType == 5 ? Color.BLACK : Color.WHITE;
                try {
                    // A forced refresh drops the shared KmlFile, so it is built again with the
                    // current colour.
                    if (bForce)
                        KmlFile.instance = null;
                    KmlFile kmlFile = KmlFile.instance;
                    if ((kmlFile != null) || (c != 0)) {
                        if (kmlFile == null)
                            KmlFile.instance = new KmlFile(c, this);
                        else
                            kmlFile.setColor(c, true);
                    }
                } catch (Throwable e) {
                    TraceLog.traceError("KMLFile", "KMLFile setUSAStateBorders", e);
                }
            }

            TraceLog.logTrace(getLogTag(), "refreshMapType mapType=" + mapType + " isNight=" + bIsNight + " isNightSetResult=" + bResult + " bMapSatellite=" + satelliteMapView);
        }
    }

    @Override
    public String getLogTag()
    {
        return "BsvActivityMap";
    }

    /**
     * Only an active label that has text and belongs to a BsvGeoPoint station opens that station's
     * dialog. showBilling is true here, so premium stations may show the subscription dialog
     * instead.
     */
    public final void showLabelDialog(TextNavigationLabel label)
    {
        if (label == null || !label.active)
            return;
        Object station = label.station;
        if (station != null && (String) label.text != null && station instanceof BsvGeoPoint)
            showStationDialog((BsvGeoPoint) station, true);
    }

    /**
     * An active label with a station and text is written together with its previous text, which
     * then becomes lastText. In every other case the views are cleared and the label is reset to
     * inactive with no station.
     */
    public final void updateNavigationLabel(int textId, int bkId, TextNavigationLabel label)
    {
        if (label.active && label.station != null) {
            String text = (String) label.text;
            if (text != null) {
                setTextAndLabel(textId, bkId, text, (String) label.lastText);
                label.lastText = text;
                return;
            }
        }
        setTextAndLabel(textId, bkId, null, null);
        label.text = null;
        label.lastText = null;
        label.station = null;
        label.active = false;
    }

    /**
     * Finds the sight centre as the middle of the arrow view, relative to the MapView, and maps it
     * and its edge points to the ground. For example, an arrow spanning 100 to 161 vertically in a
     * MapView at top 40 gives an integer midpoint of 130 and a y of 90.
     */
    public final void updateSightGeometry(final Projection b)
    {
        if (b == null || mapView == null)
            return;
        final ImageView arrow = findViewById(R.id.navigation);
        if (arrow == null) return;

        final int rel = mapView.getTop();
        final int left = mapView.getLeft();
        double y = (arrow.getTop() + arrow.getBottom()) / 2 - (double) rel;
        double x = (arrow.getLeft() + arrow.getRight()) / 2 - (double) left;
        final int arrowH = arrow.getHeight();

        sightPoint.x = (float) x;
        sightPoint.y = (float) y;
        screenCenter.set(Math.round(sightPoint.x), Math.round((float) y));
        sightLocation = b.fromScreenLocation(screenCenter);
        sightSize = getResources().getDimension(R.dimen.bsv_g_map_sightSize);

        sightEdgePoint.set(Math.round(sightPoint.x + sightSize), Math.round((float) y));
        int centerX = Math.round((float) x);
        sightBottomPoint.set(centerX, Math.round((float) (y + (double) arrowH)));

        currentLocation = b.fromScreenLocation(sightEdgePoint);
        if (currentLocation != null && sightLocation != null) {
            // The move threshold is a tenth of the sight's width in longitude degrees, clamped to
            // the range 0.000001 to 0.01. A difference of 0.05 gives 0.005, and one of 0.5 is
            // capped at 0.01.
            double distKm = Math.abs(currentLocation.longitude - sightLocation.longitude) / 10.0;
            if (distKm <= 0.000001)
                distKm = 0.000001;
            else if (distKm > 0.01)
                distKm = 0.01;
            MapLocationManager.minDistance = distKm;
        }
    }

    /**
     * Checks whether the mock or current location falls inside the sight circle, in pixels. With
     * sightSize 60, a point 25 pixels from the centre is inside, and one 31 pixels away is not.
     * With forDraw set, it returns false whenever location updates are running.
     */
    public final boolean isPointInSight(Projection b, boolean forDraw)
    {
        MapLocationManager loc = locationHelper;
        if (loc == null || sightSize <= 0 || b == null) return false;
        // When drawing, a running locationCallback already moves the camera, so the sight is not
        // treated as holding the location.
        if(forDraw)
         if(loc.locationCallback != null)
                return false;

        LatLng latLng = loc.mockLatLong;
        if(latLng == null)
            latLng = loc.getCurrentLatLng();
        if (latLng == null) return false;
        Point pt = b.toScreenLocation(latLng);
        if (pt == null) return false;
        double distance = Math.hypot(pt.x - screenCenter.x, pt.y - screenCenter.y);
        return distance <= (sightSize / 2f);
    }

    /**
     * Recomputes the sight, the nearest station, the arrow and the three labels from the given
     * Projection. Both refresh() and refreshButtons() call it.
     */
    public final void refreshNavigationArrow(Projection b)
    {
        BsvGeoPoint station;

        try {
            if (googleMap == null || b == null)
                return;

            updateSightGeometry(b);

            MapLocationManager loc = locationHelper;
            if (loc != null) {
                boolean inSight = isPointInSight(b, true);
                // The result is written to preferences only when it differs from the cached value
                // (1 or 0), which avoids a write on every camera move.
                loc.needToSetCurrentLocation = inSight;
                PreferenceStore ps = PreferenceStore.getInstance(this);
                if (ps.cachedNeedToSet != (inSight ? 1 : 0)) {
                    ps.cachedNeedToSet = inSight ? 1 : 0;
                    ps.putBoolean("NeedToSetCurrentLocation", inSight);
                }
            }

            // When the sight is turned off, every sight view is hidden and nothing is recomputed.
            // closestStation and the label state stay as they were.
            if (!PreferenceStore.getInstance(this).getBoolean("LocationSightVisibility", true)) {
                setViewVisibility(R.id.navigation_circle, View.INVISIBLE);
                setViewVisibility(R.id.navigation, View.INVISIBLE);
                setViewVisibility(R.id.navigation_text, View.INVISIBLE);
                setViewVisibility(R.id.navigation_text3, View.INVISIBLE);
                setViewVisibility(R.id.navigation_text2, View.INVISIBLE);
                setViewVisibility(R.id.navigation_text_bk, View.INVISIBLE);
                setViewVisibility(R.id.navigation_text_bk2, View.INVISIBLE);
                setViewVisibility(R.id.navigation_text_bk3, View.INVISIBLE);
                return;
            }

            ImageView arrow = findViewById(R.id.navigation);
            ImageView circle = findViewById(R.id.navigation_circle);
            if (arrow == null || googleMap == null)
                return;

            if (mapView == null || circle == null)
                return;

            boolean currentIsSatellite = isSatelliteMapType(PreferenceStore.getInstance(this).getMapBsvType());
            // The tint follows the satellite look and is reapplied only when that look changes, or
            // when no tint has been set yet.
            if ((currentIsSatellite != tintIsNight) || (navigationTint == null)) {
                int toCacheIndex = currentIsSatellite ? 0 : 1;
                ColorStateList cached = tintCache[toCacheIndex];
                if (cached == null) {
                    cached = ColorUtils.toColorStateList(getResources().getColor(currentIsSatellite ? R.color.coreWhite : R.color.coreBlue));
                    tintCache[toCacheIndex] = cached;
                }
                if (cached != null) {
                    tintIsNight = currentIsSatellite;
                    navigationTint = cached;
                    circle.setImageTintList(cached);
                    arrow.setImageTintList(cached);
                    TraceLog.logTrace(getLogTag(), "refreshNavigationArrow set ColorStateList=" + currentIsSatellite);
                }
            }

            // Every label starts inactive; only those that update() activates below keep their
            // text in updateNavigationLabel.
            for (TextNavigationLabel label : navigationLabels)
                label.active = false;

            boolean visible = false;

            if (sightSize > 0) {
                // The ground distance across half the sight, used as the sight's scale both for
                // the station search radius and for deciding whether to show the arrow.
                double distSightToLocation = BsvGeoPoint.distanceKm(currentLocation.longitude, currentLocation.latitude,
                        sightLocation.longitude, sightLocation.latitude);
                LatLng latLng = locationHelper.getCurrentLatLng();
                if (latLng != null) {
                    double screenX = screenCenter.x, screenY = screenCenter.y;
                    double angleDeg = Double.NaN;
                    try {
                        Point pt = b.toScreenLocation(latLng);
                        if (pt != null) {
                            // Turns the screen offset into degrees and adds 90, so that a location
                            // straight above the centre gives rotation 0 and one to its right
                            // gives 90.
                            double atan2 = Math.atan2(pt.y - screenY, pt.x - screenX);
                            if (!Double.isNaN(atan2))
                                angleDeg = (atan2 * 180.0 / Math.PI) + 90;
                        }
                    } catch (Throwable e) {
                    }
                    double distToSightLocation = sightLocation == null ? Double.NaN : BsvGeoPoint.distanceKm(latLng.longitude, latLng.latitude, sightLocation.longitude, sightLocation.latitude);

                    TideStationDialog dialog = TideStationDialog.currentInstance;
                    station = dialog == null ? null : dialog.station;
                    // The nearest station is searched only when no station dialog is open. The
                    // search starts at half the sight radius at the sight centre and, if nothing
                    // is found, looks again below the arrow by one arrow height.
                    if (station == null && mapDataManager != null) {
                        double startRadiusKm = distSightToLocation / 2.0;
                        closestStation = mapDataManager.getNearest(sightLocation, startRadiusKm);
                        if (closestStation == null)
                            closestStation = mapDataManager.getNearest(b.fromScreenLocation(sightBottomPoint), startRadiusKm);
                    } else
                        closestStation = null;

                    String goTo = null;
                    // The arrow shows only when the location is farther than a third of the sight
                    // radius from the centre. With a 3 km radius, the location must be more than 1
                    // km away.
                    if (!Double.isNaN(distToSightLocation) && distToSightLocation > (distSightToLocation / 3.0) && !Double.isNaN(angleDeg)) {
                        visible = true;
                        arrow.setRotation((float) angleDeg);
                        goTo = BsvGeoPoint.formatDistance(this, distToSightLocation);
                    }

                    String name = closestStation == null ? null : closestStation.getDisplayName();
                    // The first label joins distance and name as "distance, name" and falls back
                    // to whichever of them is present.
                    if (TextUtils.isEmpty(goTo))
                        goTo = name;
                    else if (!TextUtils.isEmpty(name))
                        goTo = goTo + ", " + name;
                    navigationLabels[0].update(goTo, this);
                    // The third label is updated only when update on the second label returns
                    // true.
                    if (navigationLabels[1].update(closestStation == null ? null : closestStation.getTitle(this, 0, getResources()), closestStation)) {
                        navigationLabels[2].update(closestStation == null ? null : closestStation.getTitle(this, 1, getResources()), closestStation);
                    }
                }
            }

            // Moves the selected flag from the previous station to the nearest one. markerChanged
            // is set only on stations whose flag actually flips, so unchanged markers are not
            // marked.
            if (closestStation != null) {
                if (previousStation != null) {
                    if (!previousStation.isSameStation(closestStation)) {
                        if (previousStation.selected) {
                            previousStation.selected = false;
                            previousStation.markerChanged = true;
                        }
                        if (!closestStation.selected) {
                            closestStation.selected = true;
                            closestStation.markerChanged = true;
                        }
                        previousStation = closestStation;
                    }
                } else {
                    if (!closestStation.selected) {
                        closestStation.selected = true;
                        closestStation.markerChanged = true;
                    }
                    previousStation = closestStation;
                }
            } else {
                if (previousStation != null) {
                    if (previousStation.selected) {
                        previousStation.selected = false;
                        previousStation.markerChanged = true;
                    }
                    previousStation = null;
                }
            }

            arrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            circle.setVisibility(View.VISIBLE);
            final int textSize = PreferenceStore.getInstance(this).getTextSize(0);

            updateNavigationLabel(R.id.navigation_text, R.id.navigation_text_bk, navigationLabels[0]);
            updateNavigationLabel(R.id.navigation_text2, R.id.navigation_text_bk2, navigationLabels[1]);
            updateNavigationLabel(R.id.navigation_text3, R.id.navigation_text_bk3, navigationLabels[2]);

            setTextSizeById(R.id.navigation_text, textSize);
            setTextSizeById(R.id.navigation_text2, textSize);
            setTextSizeById(R.id.navigation_text3, textSize);

        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "refreshNavigationArrow", e);
        }
    }

    /**
     * Tells whether the map looks dark enough to need the white tint: app types 1, 3, 4, 6 and 8,
     * and type 0 while night mode is on.
     */
    public static boolean isSatelliteMapType(int mapType)
    {
        return (mapType == 1) ||
                ((mapType == 0) && ColorUtils.isNightMode(null)) ||
                (mapType == 8) ||
                (mapType == 4) ||
                (mapType == 3) ||
                (mapType == 6);
    }

    /**
     * Zooms by a factor of 1.1 on the zoom level, clamped to the map's limits; 10 becomes 11 going
     * in and about 9.09 going out. The sight check runs before the camera moves, and a location
     * inside the sight is re-centred afterwards.
     */
    public final void zoomMap(boolean zoomIn)
    {
        if (googleMap == null) return;
        float z;
        boolean nearSight;
        try {
            z = googleMap.getCameraPosition().zoom;
            nearSight = zoomIn ? isPointInSight(googleMap.getProjection(), false) : false;
        } catch (Throwable e) {
            TraceLog.traceErrorWithToast(this, getLogTag() + " onClick plus", null, e);
            return;
        }
        float zoom;
        GoogleMap map = googleMap;
        try {
            if (zoomIn) {
                float zoomMax = map.getMaxZoomLevel();
                zoom = z * 1.1f;
                zoom = zoom > zoomMax ? zoomMax : zoom;
            } else {
                float zoomMin = map.getMinZoomLevel();
                zoom = z / 1.1f;
                zoom = zoom < zoomMin ? zoomMin : zoom;
            }
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            if(nearSight)
                setCurrentLocation();
            // The new zoom is saved as "MapZoom" only after the camera move succeeded.
            PreferenceStore.getInstance(this).putFloat("MapZoom", zoom);
        } catch (Throwable e) {
            TraceLog.traceErrorWithToast(this, getLogTag() + " onClick plus", null, e);
        }
    }

    public final void setCurrentLocation()
    {
        final MapLocationManager loc = locationHelper;
        try {
            if (googleMap != null) {
                // Applies any saved "LocationHere" mock location first, so that moveCamera centres
                // on it, and then stores the resulting camera target as "MapPosition".
                loc.setMockLocation(PreferenceStore.getInstance(this).getLatLng("LocationHere"), this, googleMap, true);
                LatLng l = loc.moveCamera(gestureListener, googleMap, this, true);
                PreferenceStore.getInstance(this).putLatLng("MapPosition", l);
                TraceLog.logTrace(getLogTag(), "setCurrentLocationTo " + BsvGeoPoint.formatLatLng(l));
            } else
                TraceLog.logTrace(getLogTag(), "setCurrentLocationTo failed. map is null");

        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "setCurrentLocation", e);
        }
    }

    /**
     * Shows a station by moving the camera to it when it is off screen, creating its marker if it
     * has none, and opening its dialog. It returns true only when the dialog opened, and otherwise
     * leaves the station pending for the next refresh.
     */
    public final boolean setStationVisible(final BsvGeoPoint geoPoint)
    {
        if (geoPoint == null)
            return false;
        try {
            boolean whatsNewActive = false;
            if (dialogShown && whatsNewDialog != null) {
                try {
                    whatsNewActive = !whatsNewDialog.dismissed;
                } catch (Throwable e) {
                    TraceLog.traceError(getLogTag(), "isBsvDialogWhatNewsActive", e);
                    whatsNewActive = false;
                }
            }
            final boolean isValidGeoPointAndKey = geoPoint.isValid();
            if (isValidGeoPointAndKey && !whatsNewActive) {
                final String traceStart = "setStationVisible station=" + geoPoint.stationId + " isValidGeoPointAndKey=" + isValidGeoPointAndKey + " whatsNewActive="
                        + whatsNewActive;
                String trace = traceStart;
                final Projection projection = googleMap == null ? null : googleMap.getProjection();
                final VisibleRegion visibleRegion = projection == null ? null : projection.getVisibleRegion();
                final LatLngBounds bounds = visibleRegion == null ? null : visibleRegion.latLngBounds;
                final LatLng northeast = bounds == null ? null : bounds.northeast;
                final LatLng southwest = bounds == null ? null : bounds.southwest;
                // Bounds with all four corners at zero are treated as a map that is not laid out
                // yet, and so is a missing projection or region.
                if ((((northeast != null) && (southwest != null)) && !((northeast.latitude == 0) && (northeast.longitude == 0) && (southwest.latitude == 0) && (southwest.longitude == 0))) &&
                        (googleMap != null) && (projection != null) && (visibleRegion != null) && (bounds != null)) {
                    pendingStation = null;
                    LatLng latLng = geoPoint.getLatLng();
                    if (latLng != null) {
                        if (!bounds.contains(latLng)) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            trace += " move camera.";
                        }
                    } else
                        trace += " null latLng ";

                    Object marker = null;
                    if (latLng != null && geoPoint.marker == null) {
                        marker = geoPoint.createMarker(getResources(), googleMap, this);
                    }
                    if (marker != null) {
                        trace += " addMarker.";

                    }
                    TraceLog.logTrace(getLogTag(), trace);
                    if (showStationDialog(geoPoint, false) != null)
                        return true;
                    else
                        return false;
                } else {
                    pendingStation = geoPoint;
                    TraceLog.logTrace(getLogTag(), "setStationVisible will not set. visibleRegion is null. station=" + geoPoint.stationId);
                    return false;
                }
            }
            // A station that is not valid, or one blocked by the open what's-new dialog, is asked
            // to load from the server and kept pending; a later refresh shows it.
            geoPoint.loadFromServer(this, true, null);
            pendingStation = geoPoint;
            TraceLog.logTrace(getLogTag(), "setStationVisible will not set. station=" + geoPoint.stationId + " loaded=" + isValidGeoPointAndKey + " whatsNewActive=" + whatsNewActive);
            return false;
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "setStationVisible", e);
        }
        return false;
    }

    /**
     * Shows the intent's station once for each nonzero TimeMS. A second intent with the same
     * TimeMS is ignored only if the first one succeeded, because lastIntentTime is recorded only
     * on success. A TimeMS of 0 is never deduplicated.
     */
    public final void setStationFromIntent(final Intent intent)
    {
        if (intent == null)
            return;
        long timeMS = intent.getLongExtra("TimeMS", 0L);
        if ((timeMS != 0L) && (timeMS == lastIntentTime))
            return;

        BsvGeoPoint geo = null;
        if (mapDataManager != null)
            geo = mapDataManager.getStationFromIntent(intent, null, this);

        if (geo != null)
            if (setStationVisible(geo)) {
                if(timeMS != 0L)
                    lastIntentTime = timeMS;
                TraceLog.logTrace(getLogTag(), "setStationVisible  bsvGeoPoint=" + geo.toString() + " return true.");
                return;
            }
        TraceLog.logTrace(getLogTag(), "setStationVisible  return false.");
    }

    @Override
    public final void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);
        // The activity can receive a new intent while it is already running, so the station is
        // taken from that intent too.
        setStationFromIntent(newIntent);
    }

    public final void shareStation(BsvGeoPoint geoPoint)
    {
        try {
            if (googleMap != null) {
                // Takes a snapshot of the map asynchronously; TaskCallback gets the image together
                // with the station.
                googleMap.snapshot(new TaskCallback(9, this, geoPoint));
            }
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "onClickShare", e);
        }
    }

    /**
     * Records the station as selected and opens its dialog, anchored at the station's screen
     * position when it has coordinates. It returns null when the map is missing, the subscription
     * dialog is shown instead, or showing fails.
     */
    public final TideStationDialog showStationDialog(final BsvGeoPoint geoStation, boolean showBilling)
    {
        if ((geoStation == null) || (googleMap == null))
            return null;
        selectedStation = geoStation;
        try {
            // A premium station opens the subscription dialog instead of the station dialog, but
            // only when billing exists, showBilling is set and the store is not blocked.
            if (showBilling && (TideApplication.instance.getServices().billing != null) && geoStation.premium && !PreferenceStore.getInstance(this).isGoogleStoreBlocked()) {
                TideApplication.instance.getServices().billing.showSubscriptionDialog(this);
                return null;
            }
            LatLng latLng = geoStation.getLatLng();
            TideStationDialog dialog = TideStationDialog
                    .show(this, geoStation, latLng == null ? null : googleMap.getProjection().toScreenLocation(latLng));
            if (dialog != null)
                return dialog;
        } catch (Throwable e) {
            TraceLog.traceError(getLogTag(), "runDialogDetails", e);
        }
        return null;
    }

    /**
     * Callback for the result of requesting permissions.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final MapLocationManager loc = this.locationHelper;
        switch (requestCode) {
            case 3001: {
                try {
                    // Only the fine-location result is handled. An empty permissions array throws
                    // here, and the catch below logs it.
                    if ((permissions[0].compareTo(Manifest.permission.ACCESS_FINE_LOCATION) != 0)) {
                        TraceLog.traceError("BsvLocationMap", "onRequestPermissionsResult unknown permission " + permissions[0], null);
                        return;
                    }
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loc.locationPermissionGranted = true;
                        TraceLog.logTrace("BsvLocationMap", "onRequestPermissionsResult permission granted");
                        // On grant, the camera moves first and updates start after it; on denial,
                        // the camera falls back to the last saved location.
                        loc.moveCamera(gestureListener, googleMap, this, loc.cameraFollow);
                        loc.startLocationUpdates(this, googleMap, gestureListener, "onRequestPermissionsResult");
                    } else {
                        loc.locationPermissionGranted = false;
                        TraceLog.traceError("BsvLocationMap", "onRequestPermissionsResult permission denied " + grantResults[0], null);
                        loc.lastLatLong = PreferenceStore.getInstance(this).getLastLatLng();
                        loc.moveCameraToLastLatLong(gestureListener, googleMap, this, loc.cameraFollow);
                    }
                } catch (Throwable e) {
                    TraceLog.traceError("BsvLocationMap", "onRequestPermissionsResult", e);
                }
            }
        }
    }
}
