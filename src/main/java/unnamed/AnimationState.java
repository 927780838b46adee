/*
 * Four plain constants with no fields or behaviour: HIDING, HIDDEN, SHOWING, SHOWN.
 */
package unnamed;

public enum AnimationState {
    HIDING,
    HIDDEN,
    SHOWING,
    SHOWN
}
