/*
 * Lite protobuf-style message with one string field and two int fields, registered as its class's
 * default instance when the class loads. All generated behaviour goes through dynamicMethod, which
 * maps a method index to an answer: an initialization result, message info for reflective field
 * access, a new instance, a builder, the default instance or a shared parser.
 */
package unnamed;

public final class ConfigMessage2 extends GeneratedMessageLite2 {
    private static volatile MessageParser parser;
    private static final ConfigMessage2 DEFAULT_INSTANCE;
    // Field names are resolved reflectively from the message info.
    private int zza;
    private int zzc;
    private String zzb;

    static {
        DEFAULT_INSTANCE = new ConfigMessage2();
        GeneratedMessageLite2.registerDefaultInstance(ConfigMessage2.class, DEFAULT_INSTANCE);
    }

    public ConfigMessage2() {
        zzb = "";
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke, GeneratedMessageLite2 arg1) {
        switch (StringUtils.toIndex(methodToInvoke)) {
            case 0: {
                // Returns byte 1 for this index without checking any fields.
                return (byte) 1;
            }
            case 2: {
                Object[] objectInfoFieldNames = {"", "", "", EnumVerifier.INSTANCE};
                return new RawMessageInfo(ConfigMessage2.DEFAULT_INSTANCE, "", objectInfoFieldNames);
            }
            case 3: {
                return new ConfigMessage2();
            }
            case 4: {
                return new MessageBuilder(ConfigMessage2.DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 6: {
                MessageParser messageParser = ConfigMessage2.parser;
                // Double-checked locking: the volatile read skips the lock once the parser exists,
                // and the second read inside the lock keeps two threads from each creating a
                // parser.
                if (messageParser == null) {
                    synchronized (ConfigMessage2.class) {
                        messageParser = ConfigMessage2.parser;
                        if (messageParser == null) {
                            messageParser = new ReflectionParser(ConfigMessage2.DEFAULT_INSTANCE);
                            ConfigMessage2.parser = messageParser;
                        }
                    }
                }
                return messageParser;
            }
            default:
                // Indices that have no case, including 1, end here; throwing null raises a
                // NullPointerException.
                throw null;
        }
    }
}
