package unnamed;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import com.Galrarel.etide.R;
import com.Galrarel.etide.TideApplication;
import com.galrarel.tide.TideActivityConfig;
import com.galrarel.tide.TideActivityMap;

public final class TideMenuClickListener implements View.OnClickListener {
    public final int action;
    public final TideActivityConfig config;

    public TideMenuClickListener(TideActivityConfig config, int action) {
        this.action = action;
        this.config = config;
    }

    @Override
    public final void onClick(View view) {
        int actionId = this.action;
        TideActivityConfig config = this.config;
        switch (actionId) {
            case 8:
                int[] res = TideActivityConfig.colorOptionIds;
                TideApplication tideApp = null;
                Application application = config.getApplication();
                if (application != null) {
                    tideApp = application instanceof TideApplication ? (TideApplication) application : null;
                }
                if (tideApp != null) {
                    BsvBase.runPlayMarket(tideApp);
                }
                return;
            case 7:
                int[] res2 = TideActivityConfig.colorOptionIds;
                TraceLog.sendReport(config, "From settings", null);
                return;
            case 6:
                int[] res3 = TideActivityConfig.colorOptionIds;
                config.showHelp();
                return;
            case 10:
                int[] res4 = TideActivityConfig.colorOptionIds;
                config.showHelp();
                return;
            case 5:
            case 4:
                int[] res5 = TideActivityConfig.colorOptionIds;
                Navigator.open(config);
                return;
            case 11:
                int[] res6 = TideActivityConfig.colorOptionIds;
                config.showMoreOptions();
                return;
            case 14:
                int[] itemIds = TideActivityConfig.sunMoonOptionIds;
                int[] layouts = TideActivityConfig.sunMoonExtraIds;
                config.showOptionGroup("OptionsSunMoon", itemIds, layouts, null, true, R.id.option_sun_group_image);
                return;
            case 13:
                int[] itemIds2 = TideActivityConfig.unitOptionIds;
                config.showOptionGroup("OptionsUnits", itemIds2, null, null, true, R.id.option_unit_group_image);
                return;
            case 12:
                int[] itemIds3 = TideActivityConfig.colorOptionIds;
                int[] layouts2 = TideActivityConfig.colorExtraIds;
                config.showOptionGroup("OptionsColors", itemIds3, null, layouts2, true, R.id.option_size_color_image);
                return;
            case 9:
                int[] res7 = TideActivityConfig.colorOptionIds;
                PreferenceStore preferenceStore = TideOptions.fromContext(config);
                preferenceStore.getClass();
                int languageIndex = BsvBase.getLanguageIndex();
                String str = "https://social-ru.example/forum";
                if (languageIndex != 3) {
                    str = "https://social.example/forum";
                }
                String string = preferenceStore.getString("Forum", str);
                BsvBase.openWebUrl(config, string);
                return;
            case 2:
                int[] res8 = TideActivityConfig.colorOptionIds;
                AdsManager ads = config.adsManager;
                if (ads != null && config.privacyOptionsAvailable) {
                    try {
                        ads.logConsentStatus("showPrivacyOptionsForm started ", AdsManager.consentInformationHolder);
                        ConsentRequest consentRequest = ads.getConsentInformation(config);
                        consentRequest.addSuccessListener(new AdsConsentCallback(ads, config, 2));
                        consentRequest.addFailureListener(new AdsConsentCallback(ads, config, 3));
                    } catch (Throwable privacyError) {
                        TraceLog.traceError(TraceLog.makeTag("GalrarelAds", ads), "runPrivacySetting failed", privacyError);
                    }
                } else {
                    TideApplication tideApplication = TideApplication.instance;
                    AdsController adsTemp = tideApplication.adsController;
                    if (adsTemp == null) adsTemp = tideApplication.createAdsController(null, false, false);
                    if (adsTemp != null) {
                        if (AdsManager.consentInformationHolder != null) {
                            AdsManager.consentInformationHolder.reset();
                            adsTemp.log("resetConsentInformation", true);
                        } else {
                            AdsManager.resetConsentRequested = true;
                            adsTemp.log("resetConsentInformation skipped. consentInformation is null", true);
                        }
                    }
                    TraceLog.logTrace("TideApplication", "resetPersonalisedAds resetPrivacy=" + false + " bsvAds=" + TraceLog.toStringOrNull(adsTemp));
                    PreferenceStore store = PreferenceStore.getInstance(null);
                    TraceLog.logTrace(store.getTag(), "adsPesronalisedReset");
                    store.putLong("AdsPesronalised", 1L);
                    store.putLong("ConsentTime", 0L);
                    if (BsvActivity.startConsentActivity(config)) {
                        config.finish();
                    }
                }
                return;
            case 1:
            case 3:
                int[] res9 = TideActivityConfig.colorOptionIds;
                TideStationRepository repo = TideStationRepository.getDefaultInstance();
                TideStation station = repo.findStation(config, config.location);

                TideActivityMap.startSelectStation(config, station, config.location);

                return;
            case 0:
                int[] res10 = TideActivityConfig.colorOptionIds;
                TideStationRepository repo2 = TideStationRepository.getDefaultInstance();
                TideStation station2 = repo2.findStation(config, config.location);

                TideActivityMap.startSelectStation(config, station2, config.location);
                return;
            default:
                int[] res11 = TideActivityConfig.colorOptionIds;
                String title = config.getString(R.string.RestoreColors);
                String message = config.getString(R.string.sure);
                if (!TextUtils.isEmpty(". ")) {
                    if (TextUtils.isEmpty(message)) {
                        message = ". ";
                    } else {
                        message = ". " + message;
                    }
                }
                if (TextUtils.isEmpty(title)) {
                    title = message;
                } else if (!TextUtils.isEmpty(message)) {
                    title = title + message;
                }
                ConfirmListener listener = new ConfirmListener(config);
                String lastMessage = ConfirmDialog.lastMessage;
                try {
                    TraceLog.logTrace("BsvDialogConfirm", "create " + TraceLog.truncate(15000, title) + " yes=" + TraceLog.truncate(15000, null) + "" + TraceLog.truncate(15000, null) + " error=" + false);
                    ConfirmDialog dialog = new ConfirmDialog(title, listener);
                    dialog.allowNo = true;
                    dialog.show(config.getSupportFragmentManager(), "BsvDialogConfirm");
                } catch (IllegalStateException e) {
                    TraceLog.traceError("BsvDialogConfirm", "create", e);
                    try {
                        config.findViewById(android.R.id.content).postDelayed(new DelayedDialogShower(title, listener, config, 0), 100L);
                    } catch (Throwable fallbackError) {
                        TraceLog.traceError("BsvDialogConfirm", "create before postDelayed", fallbackError);
                    }
                } catch (Throwable fallbackError2) {
                    TraceLog.traceErrorWithToast(config, "BsvDialogConfirm", "create", fallbackError2);
                }
                return;
        }
    }
}
