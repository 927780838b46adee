/*
 * Handles spinner selections on the tide widget configuration screen. The mode fixed at
 * construction decides which preference a selected value goes to. Modes 0 to 3 set static
 * PreferenceStore fields and save them. Mode 4 also derives and applies a night/day mode. Modes 5
 * to 7 and the default branch write keys that depend on the screen's configMode. Every branch ends
 * with refresh, and the default branch, which covers 8 and above as well as negatives, reloads the
 * graph first.
 */
package unnamed;

import com.Galrarel.etide.TideApplication;
import com.galrarel.tide.TideWidgetConfigureActivity;

public final class TideSettingsListener extends SpinnerSelection {

    public final int mode;
    public final TideWidgetConfigureActivity config;

    public TideSettingsListener(TideWidgetConfigureActivity config, int mode) {
        super();
        this.mode = mode;
        this.config = config;
    }

    @Override
    public final void onItemSelected(int value) {
        switch (mode) {
            case 0: {
                PreferenceStore store = PreferenceStore.getInstance(this.config);
                // A value of -1, or one equal to the current unit, is not stored, but refresh
                // still runs.
                if (PreferenceStore.tideUnit != value && value != -1) {
                    PreferenceStore.tideUnit = value;
                    store.putInt(value, "TideUnit");
                }
                this.config.refresh();
                return;
            }
            case 1: {
                PreferenceStore store = PreferenceStore.getInstance(this.config);
                // Stored every time, including -1 and values that have not changed.
                PreferenceStore.distanceUnit = value;
                store.putInt(value, "UnitDistanceLength");
                this.config.refresh();
                return;
            }
            case 2: {
                PreferenceStore store = PreferenceStore.getInstance(this.config);
                // A value of -1 is skipped here and in mode 3; any other value is stored even if
                // unchanged.
                if (value != -1) {
                    PreferenceStore.timeZone = value;
                    store.putInt(value, "TimeZone");
                }
                this.config.refresh();
                return;
            }
            case 3: {
                PreferenceStore store = PreferenceStore.getInstance(this.config);
                if (value != -1) {
                    PreferenceStore.timeUnitFormat = value;
                    store.putInt(value, "TimeUnitFormat");
                }
                this.config.refresh();
                return;
            }
            case 4: {
                PreferenceStore options = PreferenceStore.getInstance(this.config);
                // Nothing but refresh happens unless the value differs from the stored map type.
                if (options.getMapBsvType() != value) {
                    if (value >= 0) {
                        options.mapBsvType = value;
                        options.putInt(value, "MapBsvType");
                        int nightDayMode;
                        // Value 7 maps to 1 and value 8 to 2; any other non-negative value, such
                        // as 3, maps to -1.
                        if (value == 7) {
                            nightDayMode = 1;
                        } else if (value == 8) {
                            nightDayMode = 2;
                        } else {
                            nightDayMode = -1;
                        }
                        PreferenceStore.nightDayMode = nightDayMode;
                        options.putInt(nightDayMode, "NightDayMode");
                    }
                    // Derived again, so a negative value that is not saved still applies -1 to the
                    // app.
                    int appMode = -1;
                    if (value == 7) {
                        appMode = 1;
                    } else if (value == 8) {
                        appMode = 2;
                    }
                    TideApplication.applyNightDayMode(this.config, appMode);
                }
                this.config.refresh();
                return;
            }
            case 5: {
                PreferenceStore store = PreferenceStore.getInstance(this.config);
                int configMode = this.config.configMode;
                // configMode 0 writes "TextSize_a" and any other mode writes "TextSize_w".
                store.putInt(value, configMode == 0 ? "TextSize_a" : "TextSize_w");
                this.config.refresh();
                return;
            }
            case 6: {
                PreferenceStore store = PreferenceStore.getInstance(this.config);
                int configMode = this.config.configMode;
                // keyFor builds the key from the base name and configMode, and mode 7 does the
                // same.
                store.putInt(value, PreferenceStore.keyFor("TideLineMeasurementWidth", configMode));
                this.config.refresh();
                return;
            }
            case 7: {
                PreferenceStore store = PreferenceStore.getInstance(this.config);
                int configMode = this.config.configMode;
                store.putInt(value, PreferenceStore.keyFor("TideType", configMode));
                this.config.refresh();
                return;
            }
            default: {
                PreferenceStore store = PreferenceStore.getInstance(this.config);
                int configMode = this.config.configMode;
                String key = "TideGraphMeasurementMode";
                // configMode 0 keeps the bare key; only other modes go through keyFor.
                if (configMode != 0) {
                    key = PreferenceStore.keyFor("TideGraphMeasurementMode", configMode);
                }
                store.putInt(value, key);
                this.config.reloadGraph();
                this.config.refresh();
                return;
            }
        }
    }
}
