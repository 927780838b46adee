package unnamed;

/**
 * The system bar insets of the window in pixels.
 */
public final class ScreenInsets {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public ScreenInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
