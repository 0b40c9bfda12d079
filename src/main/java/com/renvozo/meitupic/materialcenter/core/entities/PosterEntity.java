/*
 * Parses PosterInfo.xml into a PatchedWorld for poster-style materials; the puzzle poster,
 * template, joint and free entities inherit this parsing. The poster root element sets the world
 * size, the extend mode and a root patch with a background image or color. Each photo, image or
 * text child becomes a patch through createPatch and is added in file order. setWorldWidth,
 * setWorldHeight and setBackgroundImagePath then edit the root patch, and they do nothing until a
 * world exists.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.ImagePatchDrawable;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorld;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PosterPhotoPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatchDrawable;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.VisualPatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 海报素材：PosterInfo.xml 描述世界尺寸、背景以及照片、图片与文字的位置
 * <pre>
 * &lt;poster width="600" height="800" extendMode="0" background="background.png" backgroundColor="#FFFFFF"&gt;
 *     &lt;photo index="0" photoIndex="0" left="40" top="40" width="520" height="400" indent="true"/&gt;
 *     &lt;image index="1" src="image.png" left="0" top="700" width="600" height="100"/&gt;
 *     &lt;text index="2" text="..." color="#000000" left="40" top="460" width="520" height="60"/&gt;
 * &lt;/poster&gt;
 * </pre>
 */
public class PosterEntity extends PatchedWorldEntity {
    public static final String CONFIG_FILE_NAME = "PosterInfo.xml";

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
            // A root element other than poster throws XmlPullParserException; a missing width or
            // height defaults to 0.
            parser.require(XmlPullParser.START_TAG, null, "poster");
            final int width = intAttr(parser, "width", 0);
            final int height = intAttr(parser, "height", 0);
            // The root patch covers the whole world, so it gets the world width and height for
            // both size pairs.
            VisualPatch root = new VisualPatch.VisualPatchBuilder(width, height, width, height).build();
            String background = parser.getAttributeValue(null, "background");
            // A background file takes precedence over backgroundColor; with neither attribute, the
            // root is filled white.
            if (!TextUtils.isEmpty(background)) {
                root.setBackgroundType(VisualPatch.TYPE_BACKGROUND_IMAGE).setBackgroundTexturePath(getContentDir() + background);
            } else {
                root.setBackgroundType(VisualPatch.TYPE_BACKGROUND_COLOR)
                        .setBackgroundColor(colorAttr(parser, "backgroundColor", Color.WHITE));
            }
            // extendMode falls back to PatchedWorld.EXTEND_MODE_FIXED when absent.
            PatchedWorld world = new PatchedWorld.Builder().setWidth(width).setHeight(height)
                    .setWorldExtendMode(intAttr(parser, "extendMode", PatchedWorld.EXTEND_MODE_FIXED))
                    .setRootPatch(root).build();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                VisualPatch patch = createPatch(parser, width, height);
                // An unrecognized element name yields null and is skipped rather than failing the
                // parse.
                if (patch != null) {
                    world.addPatch(patch);
                }
                // 跳到当前元素结束
                while (parser.next() != XmlPullParser.END_TAG) {
                    // Patch elements must be empty; any nested start tag aborts the whole parse.
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        throw new XmlPullParserException("nested element in " + parser.getName());
                    }
                }
            }
            // Set only after a complete parse, so a failure leaves the world unset; the stream is
            // still closed in finally.
            patchedWorld = world;
        } finally {
            inputStream.close();
        }
    }

    private VisualPatch createPatch(XmlPullParser parser, int worldWidth, int worldHeight) {
        final String name = parser.getName();
        final int left = intAttr(parser, "left", 0);
        final int top = intAttr(parser, "top", 0);
        final int w = intAttr(parser, "width", 0);
        final int h = intAttr(parser, "height", 0);
        // index defaults to -1 when absent; the position and size attributes default to 0.
        final int index = intAttr(parser, "index", -1);
        VisualPatch patch;
        if ("photo".equals(name) || "image".equals(name)) {
            ImagePatch.ImagePatchBuilder builder = new ImagePatch.ImagePatchBuilder(worldWidth, worldHeight);
            builder.setIntrinsicWidth(w).setIntrinsicHeight(h).setPosition(left, top).setPatchIndex(index);
            ImagePatch imagePatch;
            if ("photo".equals(name)) {
                // 模板的照片位可留边框：贴着世界边缘的一边没有相邻的照片位
                if (Boolean.parseBoolean(parser.getAttributeValue(null, "indent"))) {
                    // A side has a neighbor only when the slot stops short of that world edge. For
                    // example, in a 600x800 world, a slot at left 0, top 40, width 520, height 400
                    // gets left false, top true, right true (520 < 600) and bottom true (440 <
                    // 800).
                    builder.setHasIndent(true).setNeighborDistribution(left > 0, top > 0,
                            left + w < worldWidth, top + h < worldHeight);
                }
                // Photo slots stay fixed in the world, while their content can be translated and
                // scaled with keep-viewport-filled set.
                builder.setMovable(false).setRepresentWithViewWhenVisualize(true);
                builder.setContentTranslatable(true).setContentScalable(true).setKeepViewportFilled(true);
                imagePatch = new PosterPhotoPatch(builder, intAttr(parser, "photoIndex", 0));
            } else {
                imagePatch = builder.create();
                // Decorative images use their src file from the content directory as their
                // background.
                imagePatch.setBackgroundType(VisualPatch.TYPE_BACKGROUND_IMAGE)
                        .setBackgroundTexturePath(getContentDir() + parser.getAttributeValue(null, "src"));
            }
            // Photo and image patches alike get an ImagePatchDrawable as their non-background
            // drawable.
            imagePatch.addNonBackgroundPatchDrawable(new ImagePatchDrawable(imagePatch));
            patch = imagePatch;
        } else if ("text".equals(name)) {
            TextPatch.Builder builder = new TextPatch.Builder(worldWidth, worldHeight);
            builder.setOriginalText(parser.getAttributeValue(null, "text"))
                    .setTextColor(colorAttr(parser, "color", Color.BLACK))
                    .setEditable(true);
            builder.setIntrinsicWidth(w).setIntrinsicHeight(h).setPosition(left, top).setPatchIndex(index);
            TextPatch textPatch = new TextPatch(builder);
            textPatch.addNonBackgroundPatchDrawable(new TextPatchDrawable(textPatch));
            patch = textPatch;
        } else {
            return null;
        }
        return patch;
    }

    private static int intAttr(XmlPullParser parser, String name, int defaultValue) {
        String value = parser.getAttributeValue(null, name);
        // A non-numeric value throws NumberFormatException, which aborts the parse.
        return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value);
    }

    private static int colorAttr(XmlPullParser parser, String name, int defaultValue) {
        String value = parser.getAttributeValue(null, name);
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException on anything else; PatchedWorldEntity catches that as a
        // RuntimeException.
        return TextUtils.isEmpty(value) ? defaultValue : Color.parseColor(value);
    }

    public void setWorldWidth(int width) {
        if (patchedWorld != null) {
            VisualPatch root = patchedWorld.getRootPatch();
            // Passes the difference from the current intrinsic width: going from 600 to 720 passes
            // +120, and going from 600 to 500 passes -100.
            root.extendOrCutOnEnd(width - root.getIntrinsicWidth(), 0);
        }
    }

    public void setWorldHeight(int height) {
        if (patchedWorld != null) {
            VisualPatch root = patchedWorld.getRootPatch();
            // Works like setWorldWidth but changes only the height, and does nothing until a world
            // has been parsed or set.
            root.extendOrCutOnEnd(0, height - root.getIntrinsicHeight());
        }
    }

    public void setBackgroundImagePath(String path) {
        if (patchedWorld != null) {
            // The path is used as given, not prefixed with the content directory the way the
            // background attribute is.
            patchedWorld.getRootPatch().setBackgroundType(VisualPatch.TYPE_BACKGROUND_IMAGE).setBackgroundTexturePath(path);
        }
    }
}
