/*
 * Message type with six fields that keeps one presence bit per field in bitField0, set by static
 * setters that write straight into a given instance. A single default instance is registered with
 * ProtoLiteMessage when the class loads and backs both newBuilder and dynamicMethod. dynamicMethod
 * answers numbered requests from the base class with a byte, field info, a new instance, a builder
 * or the default instance.
 */
package unnamed;

public final class LevelMessage extends ProtoLiteMessage {
    private static final LevelMessage DEFAULT_INSTANCE;
    /**
     * Presence bits are 1 direction, 2 name, 4 type, 8 label, 0x10 level and 0x20 rank; each
     * setter ORs in its own bit and none clears one.
     */
    private int bitField0;
    private String name_ = "";
    private int type_;
    private int direction_;
    private String label_ = "";
    private int level_ = 0;
    private int rank_ = 0;

    static {
        LevelMessage levelMessage = new LevelMessage();
        DEFAULT_INSTANCE = levelMessage;
        ProtoLiteMessage.registerDefaultInstance(LevelMessage.class, levelMessage);
    }

    public static void setDirection(LevelMessage levelMessage, int i) {
        levelMessage.bitField0 |= 1;
        levelMessage.direction_ = i;
    }

    public static void setLabel(LevelMessage levelMessage, String str) {
        levelMessage.bitField0 |= 8;
        levelMessage.label_ = str;
    }

    public static void setName(LevelMessage levelMessage, String str) {
        // getClass makes a null name throw NullPointerException before the bit or the field
        // changes.
        str.getClass();
        levelMessage.bitField0 |= 2;
        levelMessage.name_ = str;
    }

    public static void setRank(LevelMessage levelMessage, int i) {
        levelMessage.bitField0 |= 0x20;
        levelMessage.rank_ = i;
    }

    public static void setLevel(LevelMessage levelMessage, int i) {
        levelMessage.bitField0 |= 0x10;
        levelMessage.level_ = i;
    }

    public static void setType(LevelMessage levelMessage, int i) {
        // Stores the number LevelTypes.toNumber returns for i, not i itself.
        levelMessage.type_ = LevelTypes.toNumber(i);
        levelMessage.bitField0 |= 4;
    }

    public static LevelMessageBuilder newBuilder() {
        return (LevelMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override // unnamed.ProtoLiteMessage
    public final Object dynamicMethod(int i) {
        // Requests are 1-based: i = 3 becomes case 2 and returns field info for the default
        // instance; i = 2, or any value outside 1 to 6, reaches throw null, which raises
        // NullPointerException.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                throw null;
            case 2:
                Object[] objects = {"", "", "", "", TypeVerifiers.LEVEL_TYPE, "", "", ""};
                LevelMessage levelMessage = DEFAULT_INSTANCE;
                return new ProtoMessageInfo(levelMessage, "", objects);
            case 3:
                return new LevelMessage();
            case 4:
                return new LevelMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
