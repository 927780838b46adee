package com.Galrarel.etide;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.galrarel.bsvgmap.BsvGeoPoint;
import com.galrarel.bsvgmap.BsvRepeatUpdateWorker;
import com.galrarel.tide.TideWidgetProvider;

import java.util.concurrent.TimeUnit;

import unnamed.AdsManager;
import unnamed.AdsProvider;
import unnamed.BsvActivity;
import unnamed.HolderFactory;
import unnamed.NetRequest;
import unnamed.TideStation;
import unnamed.TideStationRepository;

/**
 * The application: keeps the instance the other classes reach it through.
 */
public class TideApplication extends Application {
    public static TideApplication instance;
    /**
     * Read by BsvRepeatUpdateWorker.
     */
    public static int counter;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NetRequest.defaultHost = System.getProperty("tide.host", NetRequest.defaultHost);
        NetRequest.alternateHost = System.getProperty("tide.althost", NetRequest.alternateHost);
        try {
            WorkManager.initialize(this, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            // a second application object in the same process (Robolectric's tests) keeps the first WorkManager
        }
        // the kept stations are refreshed in the background every 6 hours
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("BsvRepeatUpdateWorker", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(BsvRepeatUpdateWorker.class, 6, TimeUnit.HOURS)
                        .setInitialDelay(6, TimeUnit.HOURS).addTag("BSV_WORK").build());
    }

    /**
     * The given context, or the application when it is null.
     */
    public static Context getAppContext(Context context) {
        return context != null ? context : instance;
    }

    /**
     * Called first by every screen (BsvActivity.onCreate): the instance is taken from the
     * screen's application when it is not known yet, or always when force is set.
     */
    public static void initialize(Context context, boolean force) {
        if ((instance == null) || force) {
            instance = (TideApplication) context.getApplicationContext();
        }
    }

    public HolderFactory services;

    /**
     * The services the screens share: billing, set up on first use.
     */
    public HolderFactory getServices() {
        if (services == null) {
            services = new HolderFactory(this);
        }
        return services;
    }

    /**
     * The ads of the screen created last.
     */
    public AdsManager adsController;

    /**
     * The app open ad unit (the Mobile Ads SDK's test unit).
     */
    public String openAdsUnitId = "ca-app-pub-3940256099942544/9257395921";

    /**
     * The ads of a screen, now the app's adsController: a banner place at the bottom of its
     * content (hidden until a banner is added) and the consent update that starts the Mobile Ads
     * SDK. Without a screen (the consent settings) only the manager. purchased is the screen's
     * purchase flag.
     */
    public AdsManager createAds(BsvActivity activity, boolean purchased, boolean showAds) {
        AdsManager ads = new AdsManager();
        ads.nonPersonalized = !purchased;
        ads.bannerEnabled = showAds;
        // the Mobile Ads SDK's test units (adaptive banner, rewarded)
        ads.bannerAdUnitId = "ca-app-pub-3940256099942544/9214589741";
        ads.rewardedAdUnitId = "ca-app-pub-3940256099942544/5224354917";
        ads.removeAdsListener = getServices().billing;
        if (activity != null) {
            ads.bannerContainer = new FrameLayout(activity);
            ads.bannerContainer.setVisibility(View.GONE);
            ads.bannerLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ads.bannerContainer, ads.bannerLayout);
            if (AdsProvider.isAdsAllowed()) {
                ads.getConsentInformation(activity);
            }
        }
        adsController = ads;
        return ads;
    }

    /**
     * The app's day or night look: 1 day, 2 night, -1 as the system (the night modes NO, YES and
     * AUTO of android.app.UiModeManager; Android 12 and later).
     */
    public static void applyNightDayMode(Context context, int mode) {
        UiModeManager manager = (UiModeManager) getAppContext(context).getSystemService(Context.UI_MODE_SERVICE);
        if ((manager != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)) {
            manager.setApplicationNightMode(mode == -1 ? UiModeManager.MODE_NIGHT_AUTO : mode);
        }
    }

    /**
     * What a purchase gives, shown in the purchase dialog.
     */
    public String getFeatures(Context context) {
        return context.getString(R.string.Remove_ads_AndUnlock);
    }

    /**
     * A string of the app's resources.
     */
    public static String getResString(int id) {
        return instance.getString(id);
    }

    /**
     * Refreshes every kept station from the server, on the calling (worker) thread.
     */
    public void refreshAllStations() {
        TideStationRepository stations = TideStationRepository.getOfflineInstance(this);
        for (int i = 0; i < stations.getCount(); i++) {
            refreshStation(this, stations.getStationKey(i), false, true);
        }
    }

    /**
     * Refreshes one station, kept from then on, from the server on the calling (worker) thread.
     */
    public void refreshStation(Context context, String key, boolean always, boolean saveToFile) {
        BsvGeoPoint station = TideStationRepository.getOfflineInstance(context).getStation(context, key, true);
        if (station instanceof TideStation) {
            ((TideStation) station).refreshFromInternetSync(context, always, saveToFile);
        }
    }

    /**
     * A station (all when key is empty) has new data: the widgets are redrawn.
     */
    public void notifyStationUpdated(Context context, String key, boolean redraw) {
        TideWidgetProvider.updateWidgets(context);
    }

    /**
     * The application's state for an error report.
     */
    public void appendState(StringBuilder sb) {
        sb.append("startCount: ").append(SplashActivity.startCount).append("\r\n");
    }
}
