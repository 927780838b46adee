/*
 * A builder subclass that only hands the given LiteMessage to the LiteMessageBuilder constructor.
 */
package unnamed;

public final class ProtoWrapper extends LiteMessageBuilder {
    public ProtoWrapper(final LiteMessage message) {
        super(message);
    }
}
