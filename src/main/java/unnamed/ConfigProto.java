/*
 * Defines a protobuf-lite message with two bit fields, two booleans and three ints. A single
 * default instance is registered at class load, and dynamicMethod serves schema, instances and
 * builders by request code.
 */
package unnamed;

public final class ConfigProto extends LiteMessage {
    private static final ConfigProto DEFAULT_INSTANCE;
    private int bitField0_;
    private int bitField1_;
    private boolean lenient_;
    private boolean logSampled_;
    private int logVerbosity_;
    private int logSource_;
    private int logSample_;

    static {
        ConfigProto configProto = new ConfigProto();
        DEFAULT_INSTANCE = configProto;
        LiteMessage.registerDefaultInstance(ConfigProto.class, configProto);
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // Verifiers sit at fixed slots among the schema entries, and LevelVerifiers
                // appears twice, as PRIMARY and SECONDARY. Moving an element shifts every later
                // slot.
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", SourceVerifiers.VERIFIER, "", "", "", LevelVerifiers.PRIMARY, "", ModeVerifiers.VERIFIER, "", LevelVerifiers.SECONDARY});
            case 3:
                return new ConfigProto();
            case 4:
                return new ConfigProtoBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
