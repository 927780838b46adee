package unnamed;

/**
 * Who a ColorDialog reports a new colour to: activity.updateColorView(mainIndex, subIndex), the
 * colour swatch view and the colour index it shows.
 */
public final class ColorChangeListener {
    public final int mainIndex;
    public final int subIndex;
    public final BsvActivity activity;

    public ColorChangeListener(int mainIndex, int subIndex, BsvActivity activity) {
        this.mainIndex = mainIndex;
        this.subIndex = subIndex;
        this.activity = activity;
    }
}
