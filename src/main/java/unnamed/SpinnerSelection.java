package unnamed;

/**
 * The value chosen in a spinner set up by BsvActivity.setSpinnerAdapter: value holds the
 * selected number (or position), and onItemSelected is told of every new choice.
 */
public abstract class SpinnerSelection {
    public int value;

    public abstract void onItemSelected(int value);
}
