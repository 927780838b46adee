/*
 * A message type with one string field whose presence is tracked in bit 0 of bitField. A static
 * default instance is registered with LiteMessage when the class loads and backs newBuilder.
 */
package unnamed;

public final class TrackingConfigMessage extends LiteMessage {
    private static final TrackingConfigMessage DEFAULT_INSTANCE = new TrackingConfigMessage();
    private String name = "";
    private int bitField;

    static {
        LiteMessage.registerDefaultInstance(TrackingConfigMessage.class, DEFAULT_INSTANCE);
    }

    public static TrackingConfigBuilder newBuilder() {
        return (TrackingConfigBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void clearName(TrackingConfigMessage message) {
        // Clears the presence bit and restores the empty default string.
        message.bitField &= ~1;
        message.name = "";
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Dispatches on method minus one: 1 returns byte 1, 3 the message info, 4 a new instance,
        // 5 a builder and 6 the default instance. Method 2 and any other value reach throw null,
        // which throws NullPointerException.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] info = {"", ""};
                return new MessageInfoData(DEFAULT_INSTANCE, "", info);
            case 3:
                return new TrackingConfigMessage();
            case 4:
                return new TrackingConfigBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
