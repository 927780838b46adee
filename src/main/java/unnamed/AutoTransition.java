/*
 * Transition group set to order 1, with children mode 2, then default, then mode 1.
 */
package unnamed;

public final class AutoTransition extends TransitionGroup
{
    public AutoTransition() {
        setOrder(1);
        addChild(new ModeTransition(2));
        addChild(new DefaultTransition());
        addChild(new ModeTransition(1));
    }
}
