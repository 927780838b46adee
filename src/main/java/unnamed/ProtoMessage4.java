/*
 * Defines a message class whose behaviour comes from handleMethod, which the base class calls with
 * a method code; the code is mapped to an index that selects what to return.
 */
package unnamed;

public final class ProtoMessage4 extends GeneratedMessageLite2 {
    public static final int KIND_FIRST = 1;
    public static final int KIND_SECOND = 2;
    public static final int KIND_THIRD = 3;
    private static final ProtoMessage4 DEFAULT_INSTANCE;
    private int flags_;
    private int count_;
    private String label_ = "";
    private Payload payload_;

    static {
        DEFAULT_INSTANCE = new ProtoMessage4();
        GeneratedMessageLite2.registerDefault(ProtoMessage4.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object handleMethod(int method, GeneratedMessageLite2 message) {
        switch (StringUtils.toIndex(method)) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{
                        "",
                        "",
                        "",
                        FieldVerifier.INSTANCE,
                        ""});
            case 3:
                return new ProtoMessage4();
            case 4:
                return new ProtoMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The parser is made lazily with double-checked locking: the volatile field makes
                // a published parser visible to other threads, and the second read under the class
                // lock keeps two threads from each creating one.
                MessageParser parser = PARSER;
                if (parser == null) {
                    synchronized (ProtoMessage4.class) {
                        parser = PARSER;
                        if (parser == null) {
                            MessageParser created = new ReflectionParser(DEFAULT_INSTANCE);
                            PARSER = created;
                            parser = created;
                        }
                    }
                }

                return parser;
            default:
                throw null;
        }
    }

    private static volatile MessageParser PARSER;
}
