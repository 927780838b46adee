/*
 * A protobuf-lite message for a setting, with text fields, a content type, an order, several
 * flags, a number and two value lists. The static block creates the shared default instance and
 * registers it. dynamicMethod answers the runtime's requests by case: initialisation state,
 * message schema, a new instance, a builder, the default instance, or the parser.
 */
package unnamed;

public final class SettingsProto extends GeneratedMessageLite2 {
    private static final SettingsProto DEFAULT_INSTANCE;
    private static volatile MessageParser PARSER = null;
    private int bitField0;
    private boolean required_;
    private double numericValue_;
    private int order_;
    private boolean hidden_;
    private boolean enabled_;
    private boolean editable_;
    private boolean advanced_;
    private String title_ = "";
    private String key_ = "";
    /**
     * Unlike the other numeric fields, the content type starts at 4 rather than 0.
     */
    private int contentType_ = 4;
    private CollectionField defaultValue_ = ArrayCollectionField.EMPTY;
    private String page_ = "";
    private String level_ = "";
    private CollectionField fallbackValue_ = ArrayCollectionField.EMPTY;

    static {
        SettingsProto defaultInstance = new SettingsProto();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite2.registerDefaultInstance(SettingsProto.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int i, GeneratedMessageLite2 generatedMessageLite2) {
        switch (StringUtils.getCase(i)) {
            case 0:
                // Returns byte 1, which protobuf-lite reads as the message being initialised.
                return (byte) 1;
            case 2:
                // The schema entries include the content-type and order verifiers and the
                // SettingContentType class.
                return new RawMessageInfo(
                    DEFAULT_INSTANCE,
                    "",
                    new Object[]{"", "", "", SettingEnumVerifier.CONTENT_TYPE, "", "", "", "", "", "", SettingContentType.class, "",
                            "", SettingEnumVerifier.ORDER, "", "", "", ""});
            case 3:
                return new SettingsProto();
            case 4:
                return new DefaultInstanceBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the volatile PARSER is read outside and again inside the
                // lock, so concurrent first calls create only one ReflectionParser.
                MessageParser messageParser = PARSER;
                if (messageParser == null) {
                    synchronized (SettingsProto.class) {
                        messageParser = PARSER;
                        if (messageParser == null) {
                            messageParser = new ReflectionParser(DEFAULT_INSTANCE);
                            PARSER = messageParser;
                        }
                    }
                }
                return messageParser;
            default:
                throw null;
        }
    }
}
