package unnamed;

/**
 * Adds nothing to GeneratedMessageBuilder; the constructor only passes the message on.
 */
public final class RequestWrapper extends GeneratedMessageBuilder {

    public RequestWrapper(GeneratedMessageLite message) {
        super(message);
    }

}
