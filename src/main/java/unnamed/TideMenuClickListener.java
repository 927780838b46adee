/*
 * Handles taps on the widget settings screen, with one listener per menu entry and the entry's
 * action code fixed at construction. onClick switches on that code and calls into the configure
 * activity. The actions are station selection, help, option group animations, a forum page, a
 * store page, an error report, the splash screen and ad privacy consent, with a restore-colors
 * confirmation as the default. Several codes share a behaviour: 0, 1 and 3 open station selection,
 * 4 and 5 start the splash screen, and 6 and 10 show help.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.Galrarel.etide.R;
import com.Galrarel.etide.SplashActivity;
import com.Galrarel.etide.TideApplication;
import com.galrarel.tide.TideActivityMap;
import com.galrarel.tide.TideWidgetConfigureActivity;
import com.google.android.ump.ConsentInformation;

public final class TideMenuClickListener implements View.OnClickListener {
    public final int action;
    public final TideWidgetConfigureActivity config;

    public TideMenuClickListener(TideWidgetConfigureActivity config, int action) {
        this.action = action;
        this.config = config;
    }

    @Override
    public final void onClick(View view) {
        int actionId = this.action;
        TideWidgetConfigureActivity config = this.config;
        switch (actionId) {
            // Opens the store page only when the running Application is a TideApplication. A null
            // or any other application does nothing.
            case 8:
                TideApplication tideApp = null;
                Application application = config.getApplication();
                if (application != null) {
                    tideApp = application instanceof TideApplication ? (TideApplication) application : null;
                }
                if (tideApp != null) {
                    BsvBase.openStorePage(tideApp);
                }
                return;
            case 7:
                // Sends a report labelled as coming from settings, with no extra data.
                TraceLog.sendReport(config, "From settings", null);
                return;
            case 6:
                config.showHelp();
                return;
            case 10:
                config.showHelp();
                return;
            case 5:
            case 4:
                config.startActivity(new Intent(config, SplashActivity.class));
                return;
            case 11:
                config.showMoreOptions();
                return;
            case 14:
                // Each option group is toggled with its own key, item ids and header image. The
                // sun and moon extras go in the third slot and the colour extras in the fourth,
                // while units have none.
                int[] itemIds = TideWidgetConfigureActivity.sunMoonOptionIds;
                int[] layouts = TideWidgetConfigureActivity.sunMoonExtraIds;
                config.setVisibilityAnimation("OptionsSunMoon", itemIds, layouts, null, true, R.id.option_sun_group_image);
                return;
            case 13:
                int[] itemIds2 = TideWidgetConfigureActivity.unitOptionIds;
                config.setVisibilityAnimation("OptionsUnits", itemIds2, null, null, true, R.id.option_unit_group_image);
                return;
            case 12:
                int[] itemIds3 = TideWidgetConfigureActivity.colorOptionIds;
                int[] layouts2 = TideWidgetConfigureActivity.colorExtraIds;
                config.setVisibilityAnimation("OptionsColors", itemIds3, null, layouts2, true, R.id.option_size_color_image);
                return;
            case 9:
                // Language index 3 selects one default forum address and any other index selects
                // the other. A stored Forum preference overrides whichever default applies.
                PreferenceStore preferenceStore = PreferenceStore.getInstance(config);
                int languageIndex = BsvBase.getLanguageIndex();
                String str = "https://social-ru.example/forum";
                if (languageIndex != 3) {
                    str = "https://social.example/forum";
                }
                String string = preferenceStore.getString("Forum", str);
                BsvBase.openWebUrl(config, string);
                return;
            case 2:
                AdsManager ads = config.ads;
                // When an ads manager exists and the consent SDK reports privacy options as
                // required, a fresh consent request is made. Callbacks with codes 2 and 3 handle
                // its success and failure, and any throwable there is only logged.
                if (ads != null && AdsManager.consentInformation != null && AdsManager.consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    try {
                        ads.logConsentStatus("showPrivacyOptionsForm started ", AdsManager.consentInformation);
                        ConsentRequest consentRequest = ads.getConsentInformation(config);
                        consentRequest.addSuccessListener(new AdsConsentCallback(ads, config, 2));
                        consentRequest.addFailureListener(new AdsConsentCallback(ads, config, 3));
                    } catch (Throwable privacyError) {
                        TraceLog.traceError(TraceLog.formatWithHash("GalrarelAds", ads), "runPrivacySetting failed", privacyError);
                    }
                } else {
                    // Otherwise consent is reset. The existing ads controller is used or one is
                    // created, and the result may still be null.
                    TideApplication tideApplication = TideApplication.instance;
                    AdsProvider adsTemp = tideApplication.adsController;
                    if (adsTemp == null) adsTemp = tideApplication.createAds(null, false, false);
                    if (adsTemp != null) {
                        // Without consent information the reset cannot run, so only the
                        // resetConsentRequested flag is set.
                        if (AdsManager.consentInformation != null) {
                            AdsManager.consentInformation.reset();
                            adsTemp.log("resetConsentInformation", true);
                        } else {
                            AdsManager.resetConsentRequested = true;
                            adsTemp.log("resetConsentInformation skipped. consentInformation is null", true);
                        }
                    }
                    // The logged resetPrivacy value is the literal false.
                    TraceLog.logTrace("TideApplication", "resetPersonalisedAds resetPrivacy=" + false + " bsvAds=" + TraceLog.toStringOrNull(adsTemp));
                    PreferenceStore store = PreferenceStore.getInstance(null);
                    TraceLog.logTrace(store.getTag(), "adsPesronalisedReset");
                    // Marks personalised ads as reset and clears the stored consent time before
                    // the consent activity is tried. This screen closes only if that activity
                    // started.
                    store.putLong("AdsPesronalised", 1L);
                    store.putLong("ConsentTime", 0L);
                    if (BsvActivity.startConsentActivity(config)) {
                        config.finish();
                    }
                }
                return;
            case 1:
            case 3:
                // Looks up the station bound to this widget and opens the station picker with its
                // id, or with null when the widget has no station.
                TideStationRepository repo = TideStationRepository.getDefaultInstance();
                TideStation station = (TideStation) repo.getStationForWidget(config.widgetId, config, null, true);

                TideActivityMap.startSelectStation(config, station == null ? null : station.stationId, config.widgetId);

                return;
            case 0:
                TideStationRepository repo2 = TideStationRepository.getDefaultInstance();
                TideStation station2 = (TideStation) repo2.getStationForWidget(config.widgetId, config, null, true);

                TideActivityMap.startSelectStation(config, station2 == null ? null : station2.stationId, config.widgetId);
                return;
            default:
                // Any other code builds the title as the RestoreColors text, then ". ", then the
                // confirmation text. TextUtils.isEmpty(". ") is always false, so the separator is
                // always added. With texts A and B the title is "A. B", and with an empty B it is
                // "A. ".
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
                try {
                    // The trace keeps at most 15000 characters of the title, and the other two
                    // truncated parts are null.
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
