/*
 * Defines a protocol-buffers lite message about a device, with a payload, two long times, three
 * strings and two ints. Each setter stores its value and sets its own bit in a presence mask, so
 * the mask records which fields were assigned. The message runtime reaches the class through
 * dynamicMethod. That method returns a new instance, a builder, the shared default instance or a
 * lazily created parser. newBuilder starts from the default instance, which the static block
 * creates and registers.
 */
package unnamed;

public final class DeviceInfo extends GeneratedMessageLite {
    private static volatile Parser parser;
    private static final DeviceInfo defaultInstance;
    /**
     * Presence mask: payload 1, timestamp 2, model 4, label 8, startTime 16, version 32, state 64,
     * level 128.
     */
    private int bits;
    private ByteString payload = ByteString.EMPTY;
    private long timestamp;
    private String model = "";
    private String label = "";
    private long startTime;
    private String version = "";
    private int state;
    private int level;

    public static DeviceInfoBuilder newBuilder() {
        return (DeviceInfoBuilder) defaultInstance.createBuilder();
    }

    public final void setPayload(ByteString value) {
        // Throws NullPointerException on null before the bit or the field changes.
        value.getClass();
        bits |= 1;
        payload = value;
    }

    public final void setTimestamp(long value) {
        bits |= 2;
        timestamp = value;
    }

    public final void setModel(String value) {
        value.getClass();
        bits |= 4;
        this.model = value;
    }

    public final void setLabel(String value) {
        value.getClass();
        bits |= 8;
        label = value;
    }

    public final void setStartTime(long value) {
        bits |= 16;
        startTime = value;
    }

    public final void setVersion(String value) {
        value.getClass();
        bits |= 32;
        version = value;
    }

    public final void setState(int state) {
        this.state = state;
        bits |= 64;
    }

    public final void setLevel(int level) {
        // The stored value is two less than the argument: setLevel(5) keeps 3.
        this.level = level - 2;
        bits |= 128;
    }

    // Handles the generated-message operations: message info, new instance, builder, default instance and parser.
    @Override
    public final Object dynamicMethod(int operation, GeneratedMessageLite arg1) {
        // Operation ordinal 0 yields byte 1. Ordinal 1 and ordinals above 6 reach throw null,
        // which raises NullPointerException.
        int type = EnumOrdinals.ordinalOf(operation);
        if (type != 0) {
            if (type == 2) {
                return new RawMessageInfo(defaultInstance, "", new Object[]{"", "", "", "", "", "", "", "", ""});
            }
            if (type != 3) {
                if (type == 4) {
                    return new DeviceInfoBuilder(defaultInstance);
                }
                if (type != 5) {
                    if (type != 6) {
                        throw null;
                    }
                    // Double-checked locking on the volatile field makes concurrent first callers
                    // share one parser instance.
                    Parser msg = parser;
                    if (msg == null) {
                        Class cls = DeviceInfo.class;
                        synchronized (cls) {
                            msg = parser;
                            if (msg == null) {
                                msg = new DefaultInstanceBasedParser(defaultInstance);
                                parser = msg;
                            }
                        }
                    }
                    return msg;
                }
                return defaultInstance;
            }
            return new DeviceInfo();
        }
        return (byte) 1;
    }

    static {
        defaultInstance = new DeviceInfo();
        GeneratedMessageLite.registerDefaultInstance(DeviceInfo.class, defaultInstance);
    }
}
