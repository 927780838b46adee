package unnamed;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a server or file XML document into the object. The parser already has the xml as its
 * input.
 */
public interface XmlRegionParser {
    boolean loadFromParser(String xml, XmlPullParser parser);
}
