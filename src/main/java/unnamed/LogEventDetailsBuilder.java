/*
 * Builder for LogEventDetails. Each setter or clear first calls copyOnWrite, then changes the
 * builder's instance through the static mutators of LogEventDetails.
 */
package unnamed;

public final class LogEventDetailsBuilder extends GeneratedMessageBuilder {
    public final void setEventCode(int value) {
        // copyOnWrite runs before each change, so the edit lands on the builder's own copy and not
        // on a message that is already built or shared.
        copyOnWrite();
        LogEventDetails.setEventCode((LogEventDetails) this.instance, value);
    }

    public final void setSubCode(int value) {
        copyOnWrite();
        LogEventDetails.setSubCode((LogEventDetails) this.instance, value);
    }

    public final void setTimestamp(long value) {
        copyOnWrite();
        LogEventDetails.setTimestamp((LogEventDetails) this.instance, value);
    }

    public final void clearPayload() {
        copyOnWrite();
        LogEventDetails.clearPayload((LogEventDetails) this.instance);
    }

    public final void setName(String value) {
        copyOnWrite();
        LogEventDetails.setName((LogEventDetails) this.instance, value);
    }

    public final void clearExtras() {
        copyOnWrite();
        LogEventDetails.clearExtras((LogEventDetails) this.instance);
    }

    public LogEventDetailsBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
