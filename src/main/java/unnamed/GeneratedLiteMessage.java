/*
 * A lite message with two ByteString fields, a bit field and an optional SubMessage, plus one
 * default instance that the static block creates and registers once. dynamicMethod answers the
 * base class's operation requests by index. It hands out that default instance, fresh instances,
 * builders or a lazily built parser. Both parseFrom overloads parse against the same default
 * instance.
 */
package unnamed;

public final class GeneratedLiteMessage extends GeneratedMessageLite2 {
    private static volatile MessageParser defaultInstanceParser;
    private static final GeneratedLiteMessage DEFAULT_INSTANCE;
    private int bitField;
    private ByteString dataA;
    private ByteString dataB;
    private SubMessage subMessage;

    @Override
    public final Object dynamicMethod(int op, GeneratedMessageLite2 message) {
        switch (EnumUtils.getMethodIndex(op)) {
        	case 0: {
        		return (byte) 1;
        	}
        	case 2: {
        		return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
        	}
        	case 3: {
        		return new GeneratedLiteMessage();
        	}
        	case 4: {
        		return new Builder(DEFAULT_INSTANCE);
        	}
        	case 5: {
        		return DEFAULT_INSTANCE;
        	}
        	case 6: {
        		// Double-checked locking: the volatile field is read once outside the lock and
        		// again inside it, so only one ReflectionParser is built even when threads race on
        		// the first request.
        		MessageParser parser = defaultInstanceParser;
        		if (parser == null) {
        			synchronized(GeneratedLiteMessage.class) {
        				parser = defaultInstanceParser;
        				if (parser == null) {
        					parser = new ReflectionParser(DEFAULT_INSTANCE);
        					defaultInstanceParser = parser;
        				}
        			}
        		}
        		return parser;
        	}
        	default:
        	break;
        }
            throw null;
    }

    public final ByteString getDataA() {
        return this.dataA;
    }

    public final ByteString getDataB() {
        return this.dataB;
    }

    public final SubMessage getSubMessage() {
        // A null subMessage is reported as SubMessage.getDefaultInstance() rather than as null.
        SubMessage message = this.subMessage;
        return message == null ? SubMessage.getDefaultInstance() : message;
    }

    public static GeneratedLiteMessage parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) {

        // Returns the partially parsed message without the checkMessageInitialized step that the
        // byte-array overload applies.
        return (GeneratedLiteMessage) GeneratedMessageLite2.parsePartialFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);

    }
    public static GeneratedLiteMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) {
        // Parses the whole array (data.length bytes), then passes the result through
        // checkMessageInitialized before the cast.
        GeneratedMessageLite2 message = GeneratedMessageLite2.parsePartialFrom(DEFAULT_INSTANCE, data, data.length, extensionRegistryLite);
        GeneratedMessageLite2.checkMessageInitialized(message);
        return (GeneratedLiteMessage) message;
    }

    static  {
        DEFAULT_INSTANCE = new GeneratedLiteMessage();
        GeneratedMessageLite2.registerDefaultInstance(GeneratedLiteMessage.class, DEFAULT_INSTANCE);
    }

    public GeneratedLiteMessage() {
        this.dataA = ByteString.EMPTY;
        this.dataB = this.dataA;
    }
}
