/*
 * Builds one EntryProcessor from two WireKind values and a DescriptorFactory at construction, and
 * getProcessor always returns that same instance.
 */
package unnamed;

public final class ProcessorHolder
{
    public final EntryProcessor processor;
    
    public ProcessorHolder(final WireKind firstType, final WireKind secondType, final DescriptorFactory descriptorFactory) {
        this.processor = new EntryProcessor(firstType, secondType, descriptorFactory);
    }

    public final EntryProcessor getProcessor() {
        return this.processor;
    }
}
