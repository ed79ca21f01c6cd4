package com.CYNEREN.SABAH;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML parsing utility methods.
 */
public final class XmlUtils {

    /**
     * Reads the text value from the parser.
     *
     * @param parser
     *            The pull parser
     * @return The value of the <tag>value<tag> element
     */
    public static String readText(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // The caller expects the parser to rest on an END_TAG afterwards, so if it is anywhere
        // else it is moved on to the next tag.
        String text = parser.nextText();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return text;
    }

    /**
     * Matches attribute names ignoring case and returns the first match. Returns "" when attr is
     * null or empty, or when no attribute matches.
     */
    public static String findAttributeValue(XmlPullParser p, String attr) {
        String result = "";
        if (attr != null && !"".equals(attr)) {
            int size = p.getAttributeCount();
            for (int i = 0; i < size; i++) {
                String name = p.getAttributeName(i);
                if (attr.equalsIgnoreCase(name)) {
                    return p.getAttributeValue(i);
                }
            }
        }
        return result;
    }
}
