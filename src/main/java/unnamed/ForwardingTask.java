/*
 * Wraps a TaskDelegate and leaves all behaviour to ForwardingBase.
 */
package unnamed;

public final class ForwardingTask extends ForwardingBase {

    public ForwardingTask(TaskDelegate delegate) {
        super(delegate);
    }
}
