/*
 * Lite protobuf message whose single default instance is created and registered when the class
 * loads. dynamicMethod answers the runtime's numbered requests with a status byte, schema info, a
 * new instance, a builder or the default instance.
 */
package unnamed;

public final class ProtoMessage extends ProtoLiteMessage {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private MessageHeader header_;
    private ProtoList payload_;
    private int flags_;

    static {
        ProtoMessage protoMessage = new ProtoMessage();
        DEFAULT_INSTANCE = protoMessage;
        ProtoLiteMessage.registerDefaultInstance(ProtoMessage.class, protoMessage);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Request codes are shifted down by one; unhandled codes, including 2, reach throw null,
        // which raises NullPointerException.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", PayloadEnumVerifier.INSTANCE, ""});
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
