/*
 * Builder that passes its default message instance straight to the base builder.
 */
package unnamed;

public final class DelegatingWrapper extends MessageBuilderBase {

    public DelegatingWrapper(GeneratedMessageLite2 defaultInstance) {
        super(defaultInstance);
    }

}
