/*
 * Builds a BorderFrameWorld from FrameInfo.xml in the material's content directory. The root frame
 * element gives the world size and whether edges repeat, and each border child becomes a
 * BorderPatch added to the world. PatchedWorldEntity decides when parsing runs and catches its
 * failures; this class only parses and stores the result in patchedWorld.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;
import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.BorderFrameWorld;
import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.BorderPatch;
import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.BorderPosition;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 简单边框：FrameInfo.xml 给出世界尺寸与四角四边的图片，边可平铺
 * <pre>
 * &lt;frame width="600" height="600" repeat="true"&gt;
 *     &lt;border position="leftTop" src="lt.png" width="40" height="40" borderWidth="0" borderHeight="0"/&gt;
 * &lt;/frame&gt;
 * </pre>
 */
public class NinePatchedFrameEntity extends PatchedWorldEntity {
    public static final String CONFIG_FILE_NAME = "FrameInfo.xml";

    @Override
    protected String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }

    @Override
    protected void parsePatchedWorld(InputStream inputStream) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            parser.nextTag();
            // A root element other than frame throws XmlPullParserException.
            parser.require(XmlPullParser.START_TAG, null, "frame");
            BorderFrameWorld.BorderFrameWorldBuilder builder = new BorderFrameWorld.BorderFrameWorldBuilder();
            // Repeating stays on unless the attribute is exactly "false"; a missing value or
            // "FALSE" both keep it on.
            builder.setRepeatEdges(!"false".equals(parser.getAttributeValue(null, "repeat")));
            builder.setWidth(intAttr(parser, "width")).setHeight(intAttr(parser, "height"));
            BorderFrameWorld world = builder.createBorderFrameWorld();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("border".equals(parser.getName())) {
                    // Each patch is sized against the world just built, which is why the frame
                    // width and height are parsed before any border.
                    BorderPatch.BorderPatchBuilder patchBuilder = new BorderPatch.BorderPatchBuilder(world.getWorldWidth(), world.getWorldHeight());
                    patchBuilder.setBorderPosition(BorderPosition.enumOf(parser.getAttributeValue(null, "position")))
                            .setBorderWidth(intAttr(parser, "borderWidth"))
                            .setBorderHeight(intAttr(parser, "borderHeight"));
                    patchBuilder.setIntrinsicWidth(intAttr(parser, "width")).setIntrinsicHeight(intAttr(parser, "height"));
                    patchBuilder.setBackgroundType(VisualPatch.TYPE_BACKGROUND_IMAGE)
                            .setBackgroundTexturePath(getContentDir() + parser.getAttributeValue(null, "src"));
                    world.addBorderPatch(patchBuilder.buildBorderPatch());
                }
                // Border elements are expected to be empty. This steps to the current element's
                // end tag, so the outer loop resumes at the next sibling; the outer loop itself
                // stops at the frame's end tag.
                while (parser.next() != XmlPullParser.END_TAG) {
                    // 没有子元素
                }
            }
            // Assigned only after the whole file has parsed, so any exception leaves patchedWorld
            // null. The finally block closes the stream either way.
            patchedWorld = world;
        } finally {
            inputStream.close();
        }
    }

    private static int intAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing or empty attribute reads as 0, and a non-numeric value throws
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }
}
