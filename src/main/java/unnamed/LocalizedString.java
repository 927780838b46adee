/*
 * Pairs a language code with a text. The code is normalized through MediaUtil when the object is
 * built, so two objects whose raw codes normalize to the same value compare equal if their texts
 * match.
 */
package unnamed;

import java.util.Objects;

public final class LocalizedString {

    static {
        String tag = MediaUtil.TAG;
        Integer.toString(0, 36);
        Integer.toString(1, 36);
    }

    public final String lang;
    public final String text;

    public LocalizedString(String lang, String text) {
        this.lang = MediaUtil.normalizeLanguage(lang);
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && LocalizedString.class == obj.getClass()) {
            LocalizedString that = (LocalizedString) obj;
            return Objects.equals(this.lang, that.lang) && Objects.equals(this.text, that.text);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // text must be non-null here, while equals accepts null in either field. A null lang adds
        // 0 to the hash.
        return (31 * text.hashCode()) + (lang != null ? lang.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "{ lang=" + lang + ", '" + text + "' }";
    }

}
