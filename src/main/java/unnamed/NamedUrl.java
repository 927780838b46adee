/*
 * An Id3Frame holding an optional tag and a URL, compared by value. equals requires exactly the
 * same class and matches id, tag and url, with Objects.equals letting two null tags match.
 * hashCode mixes the same three fields and counts a null tag as 0, so equal frames hash alike.
 * toString shows only the id and the url.
 */
package unnamed;

import java.util.Objects;

/**
 * Both id and url must be non-null, because equals, hashCode and toString dereference them. tag may
 * be null.
 */
public final class NamedUrl extends Id3Frame {

    public final String tag;

    public final String url;

    public NamedUrl(String str, String str2, String str3) {
        super(str);
        this.tag = str2;
        this.url = str3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && NamedUrl.class == obj.getClass()) {
            NamedUrl other = (NamedUrl) obj;
            if (!id.equals(other.id) ||
                    !Objects.equals(this.tag, other.tag) ||
                    !this.url.equals(other.url)) return false;
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return (((this.id.hashCode() + 527) * 31) + (this.tag != null ? this.tag.hashCode() : 0)) * 31 + this.url.hashCode();
    }

    public final String toString() {
        String str = this.id;
        int length = str.length();
        String str2 = this.url;
        StringBuilder sb = new StringBuilder(str2.length() + length + 6);
        sb.append(str).append(": url=").append(str2);
        return sb.toString();
    }

}
