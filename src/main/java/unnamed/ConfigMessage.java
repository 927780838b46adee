/*
 * Defines a protobuf-lite message with a settings submessage, a pinned boolean and a bit field.
 * Its one default instance is created and registered when the class loads.
 */
package unnamed;

public final class ConfigMessage extends LiteMessage {
    private static final ConfigMessage DEFAULT_INSTANCE;
    private int bitField0_;

    private SettingsMessage settings_;
    private boolean pinned_;

    static {
        ConfigMessage configMessage = new ConfigMessage();
        DEFAULT_INSTANCE = configMessage;
        LiteMessage.registerDefaultInstance(ConfigMessage.class, configMessage);
    }

    /**
     * Shifts the request code down by one. Code 1 returns byte 1, 3 returns schema info, 4 a new
     * instance, 5 a builder seeded from the default and 6 the default; 2 and any other code throw.
     */
    @Override
    public final Object dynamicMethod(int method) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new ConfigMessage();
            case 4:
                return new ConfigMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
