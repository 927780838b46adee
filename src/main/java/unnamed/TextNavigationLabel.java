package unnamed;

import android.text.TextUtils;

/**
 * One label of the map's sight: the text shown and the station it opens.
 */
public final class TextNavigationLabel {
    public final int kind;
    public boolean active;
    public Object station;
    public Object text;
    public Object lastText;

    public TextNavigationLabel(int kind, boolean active) {
        this.kind = kind;
        this.active = active;
    }

    /**
     * Takes the text and its station; the label is active (and true returned) when the text is
     * not empty.
     */
    public boolean update(String text, Object station) {
        this.text = text;
        this.station = station;
        active = !TextUtils.isEmpty(text);
        return active;
    }
}
