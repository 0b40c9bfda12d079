package com.renvozo.core.parse;

import android.content.res.AssetManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the maker's plist parser (image SDK): reads an XML property list from the assets
 * (when an AssetManager is given and holds the name) or from a file, and returns its root
 * array or dict as an MteDict, or null when it can't be read.
 */
public class MtePlistParser {

    public MteDict parse(String path, AssetManager assetManager) {
        try (InputStream in = open(path, assetManager)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && !"plist".equals(parser.getName())) {
                    Object root = readValue(parser);
                    return root instanceof MteDict ? (MteDict) root : null;
                }
            }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static InputStream open(String path, AssetManager assetManager) throws IOException {
        if (assetManager != null) {
            try {
                return assetManager.open(path);
            } catch (IOException e) {
                // not an asset: read it as a file
            }
        }
        return new FileInputStream(path);
    }

    /** Reads the value whose start tag the parser stands on, up to its end tag. */
    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String tag = parser.getName();
        switch (tag) {
            case "dict":
            case "array": {
                MteDict dict = new MteDict();
                String key = null;
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else {
                        dict.put(key, readValue(parser));
                        key = null;
                    }
                }
                return dict;
            }
            case "true":
            case "false":
                parser.nextTag();
                return "true".equals(tag);
            case "integer":
                return Integer.valueOf(parser.nextText().trim());
            case "real":
                return Float.valueOf(parser.nextText().trim());
            default:
                return parser.nextText();
        }
    }
}
