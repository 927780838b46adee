/*
 * Builder for a LevelRequest: each setter first calls copyOnWrite, then builds the given
 * sub-builder and stores the result on the request.
 */
package unnamed;

public final class LevelMessageBuilder extends GeneratedMessageBuilder {
    public LevelMessageBuilder(GeneratedMessageLite message) {
        super(message);
    }

    public final void setLevel(RequestWrapper level) {
        copyOnWrite();
        LevelRequest.setLevel((LevelRequest) instance, (LevelMessage) level.build());
    }

    public final void setMessage(TextMessageBuilder message) {
        copyOnWrite();
        LevelRequest.setMessage((LevelRequest) instance, (TextMessage) message.build());
    }
}
