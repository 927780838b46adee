package unnamed;

public final class ConfigMessage extends GeneratedMessageLite2 {
    private static volatile MessageParser parser;
    private static final ConfigMessage DEFAULT_INSTANCE;
    // Field names are resolved reflectively from the message info.
    private int zza;
    private int zzc;
    private String zzb;

    static {
        DEFAULT_INSTANCE = new ConfigMessage();
        GeneratedMessageLite2.registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE);
    }

    public ConfigMessage() {
        zzb = "";
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke, GeneratedMessageLite2 arg1) {
        switch (StringUtils.toIndex(methodToInvoke)) {
            case 0: {
                return (byte) 1;
            }
            case 2: {
                Object[] objectInfoFieldNames = {"", "", "", EnumVerifier.INSTANCE};
                return new RawMessageInfo(ConfigMessage.DEFAULT_INSTANCE, "", objectInfoFieldNames);
            }
            case 3: {
                return new ConfigMessage();
            }
            case 4: {
                return new MessageBuilder(ConfigMessage.DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 6: {
                MessageParser messageParser = ConfigMessage.parser;
                if (messageParser == null) {
                    synchronized (ConfigMessage.class) {
                        messageParser = ConfigMessage.parser;
                        if (messageParser == null) {
                            messageParser = new ReflectionParser(ConfigMessage.DEFAULT_INSTANCE);
                            ConfigMessage.parser = messageParser;
                        }
                    }
                }
                return messageParser;
            }
            default:
                throw null;
        }
    }
}
