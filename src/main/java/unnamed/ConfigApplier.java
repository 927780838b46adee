package unnamed;

/**
 * Builds a ToggleSettings message from the stored flag and value, then sets it on the request
 * through the builders' copy-on-write steps.
 */
public final class ConfigApplier implements ConfigStep {

    public final boolean enabled;

    public final int value;

    public ConfigApplier(int value, boolean enabled) {
        this.enabled = enabled;
        this.value = value;
    }

    @Override
    public final void configure(ConfigRequestBuilder request) {
        int mode = RequestDefaults.mode;
        MessageBuilder builder = ToggleSettings.newBuilder();
        // The enabled flag is written only when it differs from the builder's current value,
        // whereas value is written every time.
        if (((ToggleSettings) builder.instance).getEnabled() != this.enabled) {
            builder.copyOnWrite();
            ((ToggleSettings) builder.instance).setEnabled(this.enabled);
        }
        int value = this.value;
        builder.copyOnWrite();
        ((ToggleSettings) builder.instance).setValue(value);
        ToggleSettings settings = (ToggleSettings) builder.build();
        request.copyOnWrite();
        ((ConfigRequest) request.instance).setToggleSettings(settings);
    }
}
