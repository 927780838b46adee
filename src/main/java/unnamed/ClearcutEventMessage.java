/*
 * A lite protobuf-style message whose schema is supplied by dynamicMethod. The payload is a oneof:
 * each static setter stores its value in the shared zzf slot and records which member it is in
 * zze, so a new payload replaces any earlier one. Event details go in zzg, with presence bit 1 of
 * zzd. Builders and new instances come from the shared default instance.
 */
package unnamed;

public final class ClearcutEventMessage extends GeneratedMessageLite {
    private static final ClearcutEventMessage DEFAULT_INSTANCE = new ClearcutEventMessage();
    // Field names are resolved reflectively by the message schema.
    private int zzd;
    private Object zzf;
    private LogEventDetails zzg;
    private EventExtraDetails zzh;
    /**
     * zze is 0 until a payload is set, then 2, 3, 4, 5, 7 or 8. Every setter writes it together
     * with zzf.
     */
    private int zze = 0;

    public static void setField8Payload(ClearcutEventMessage instance,
                                        Field8Payload value) {
        instance.zzf = value;
        instance.zze = 8;
    }

    public static void setField4Payload(
            ClearcutEventMessage instance, Field4Payload value) {
        instance.zzf = value;
        instance.zze = 4;
    }

    public static ClearcutEventMessageBuilder newBuilder() {
        return (ClearcutEventMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setField2Payload(
            ClearcutEventMessage instance, Field2Payload value) {
        instance.zzf = value;
        instance.zze = 2;
    }

    public static void setField3Payload(ClearcutEventMessage instance,
                                        Field3Payload value) {
        instance.zzf = value;
        instance.zze = 3;
    }

    public static void setField7Payload(
            ClearcutEventMessage instance, Field7Payload value) {
        // getClass() throws NullPointerException for a null value before either field is written.
        value.getClass();
        instance.zzf = value;
        instance.zze = 7;
    }

    public static void setField5Payload(ClearcutEventMessage instance,
                                        Field5Payload value) {
        instance.zzf = value;
        instance.zze = 5;
    }

    public static void setEventDetails(ClearcutEventMessage instance,
                                       LogEventDetails value) {
        value.getClass();
        instance.zzg = value;
        // Sets presence bit 1 so the details field counts as set.
        instance.zzd |= 1;
    }

    @Override // unnamed.GeneratedMessageLite
    public final Object dynamicMethod(int method) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE,
                        "",
                        new Object[]{"", "", "", "", Field2Payload.class, Field3Payload.class, Field4Payload.class, Field5Payload.class,
                                "", Field7Payload.class, Field8Payload.class});
            case 3:
                return new ClearcutEventMessage();
            case 4:
                return new ClearcutEventMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }

    static {
        // Registers the default instance under this class when the class is first loaded.
        GeneratedMessageLite.registerDefaultInstance(
                ClearcutEventMessage.class, DEFAULT_INSTANCE);
    }
}
