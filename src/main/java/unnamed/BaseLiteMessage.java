/*
 * Abstract base that adds nothing to MessageRoot, so subclasses inherit its behaviour unchanged.
 */
package unnamed;

public abstract class BaseLiteMessage extends MessageRoot {
}
