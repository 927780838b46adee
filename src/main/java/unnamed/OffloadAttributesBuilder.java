/*
 * Builds OffloadAttributes from three flags, but reports an error and returns null when either
 * secondary flag is true while formatSupported is false.
 */
package unnamed;

public final class OffloadAttributesBuilder {
    public boolean formatSupported;
    public boolean secondaryAttribute1;
    public boolean secondaryAttribute2;

    public OffloadAttributes build() {
        if (!this.formatSupported) {
            if (this.secondaryAttribute1 || this.secondaryAttribute2) {
                ErrorReporter2.report("Secondary offload attribute fields are true but primary isFormatSupported is false");
                return null;
            }
        }
        return new OffloadAttributes(this);
    }
}
