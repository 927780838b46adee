/*
 * Holds one shared static ProcessorHolder built from the STRING and MESSAGE wire kinds and a newly
 * created descriptor.
 */
package unnamed;

public abstract class MessageRegistry {

    public static final ProcessorHolder stringMessageDescriptor = new ProcessorHolder(WireKind.STRING, WireKind.MESSAGE, DescriptorFactory.create());
}
