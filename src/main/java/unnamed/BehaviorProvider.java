/*
 * Declares one method through which an implementing object hands out its Behavior.
 */
package unnamed;

public interface BehaviorProvider {
  Behavior getBehavior();
}
