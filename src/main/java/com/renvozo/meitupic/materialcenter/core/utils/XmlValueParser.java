/*
 * Reads int, float, boolean and color values from leaf XML elements with an XmlPullParser,
 * following the same steps as the typed reader above. readText checks the start tag, takes the
 * text and leaves the parser on the end tag, and each converter logs a failed parse and returns
 * its default. skip walks past an element together with all its children.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.graphics.Color;

import com.renvozo.library.util.Debug.Debug;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlValueParser {

    private static final String TAG = XmlValueParser.class.getSimpleName();

    /**
     * Leaves the parser on the element's end tag; an empty element gives null, and a child element
     * makes the final require throw.
     */
    public static String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String text = null;
        if (parser != null) {
            parser.require(XmlPullParser.START_TAG, null, tag);
            if (parser.next() == XmlPullParser.TEXT) {
                text = parser.getText();
                parser.nextTag();
            }
            parser.require(XmlPullParser.END_TAG, null, tag);
        }
        return text;
    }

    public static int readInt(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        int ret = 0;
        if (parser != null) {
            String tvFlagVal = readText(parser, tag);
            if (tvFlagVal != null) {
                try {
                    // Integer.parseInt takes only an optional sign and digits, so "3.7", "1e3" or
                    // " 5" all fall back to 0.
                    ret = Integer.parseInt(tvFlagVal);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read int val!!!");
                }
            }
        }
        return ret;
    }

    public static float readFloat(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        float ret = 0f;
        if (parser != null) {
            String tvFlagVal = readText(parser, tag);
            if (tvFlagVal != null) {
                try {
                    ret = Float.parseFloat(tvFlagVal);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read int val!!!");
                }
            }
        }
        return ret;
    }

    public static boolean readBoolean(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        boolean ret = false;
        if (parser != null) {
            String tvFlagVal = readText(parser, tag);
            if (tvFlagVal != null) {
                try {
                    // Never throws; only case-insensitive "true" gives true.
                    ret = Boolean.parseBoolean(tvFlagVal);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read boolean val!!!");
                }
            }
        }
        return ret;
    }

    /**
     * Defaults to opaque white.
     */
    public static int readColor(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        return readColor(parser, tag, 0xFFFFFFFF);
    }

    /**
     * Returns defaultVal for a null parser, an empty element or text that Color.parseColor
     * rejects.
     */
    public static int readColor(XmlPullParser parser, String tag, int defaultVal) throws IOException, XmlPullParserException {
        int ret = defaultVal;
        if (parser != null) {
            String tvFlagVal = readText(parser, tag);
            if (tvFlagVal != null) {
                try {
                    String tvColor = tvFlagVal;
                    // A 9-character "#11223344" is reordered to "#44112233" before parsing, while
                    // "#112233" is used as is.
                    if (tvColor.length() > 8) {
                        // moves a trailing alpha pair to the front: #RRGGBBAA -> #AARRGGBB
                        tvColor = "#" + tvColor.substring(7, 9) + tvColor.substring(1, 7);
                    }
                    // The log line always runs, but the substrings are added only for text of 7 or
                    // more characters so that they stay in range.
                    Debug.info("readColor tvColor = " + tvColor + " text = " + tvFlagVal
                            + (tvFlagVal.length() >= 7 ? " " + tvFlagVal.substring(0, 5) + " " + tvFlagVal.substring(6, 7) : ""));
                    ret = Color.parseColor(tvColor);
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to read Color val!!!");
                }
            }
        }
        return ret;
    }

    /**
     * Throws IllegalStateException unless the parser is on a START_TAG; it counts nesting depth
     * and returns with the parser on the element's matching END_TAG.
     */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;

                case XmlPullParser.START_TAG:
                    depth++;
                    break;

                default:
                    break;
            }
        }
    }

}
