/*
 * Color frame material whose ColorFrameInfo.xml is parsed into a SimpleFrame stored as
 * patchedWorld. parsePatchedWorld reads the stream into one string, requires a root frame element,
 * and handles its child elements in document order. Width and height feed a SimpleFrame.Factory,
 * and the height element creates the frame and points its patch at the "material" image in the
 * content dir. filterMaterialId, filterPath and supportRotate then adjust that frame, and the
 * entity counts as fully initialized once a frame exists.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.meitupic.materialcenter.core.frame.simple_frame.SimpleFrame;
import com.renvozo.meitupic.materialcenter.core.utils.XmlTypedValueParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 彩色边框素材实体类
 */
public class ColorFrameEntity extends PatchedWorldEntity {
    /** 调试用 TAG */
    private static final String TAG = ColorFrameEntity.class.getSimpleName();
    /** 配置文件名字 */
    public static final String CONFIG_FILE_NAME = "ColorFrameInfo.xml";
    /** 素材图片文件名 */
    private static final String MATERIAL_FILE_NAME = "material";
    /** 手动配置支持旋转的特征值 */
    private static final String CONFIG_TAG__SUPPORT_ROTATE = "supportRotate";
    /** 配置文件 tag */
    private static final String CONFIG_TAG__ROOT = "frame";
    private static final String CONFIG_TAG__WIDTH = "width";
    private static final String CONFIG_TAG__HEIGHT = "height";
    private static final String CONFIG_TAG__FILTER_MATERIAL_ID = "filterMaterialId";
    private static final String CONFIG_TAG__FILTER_PATH = "filterPath";

    /** 如果需要就旋转图片*/
    public static final int ROTATE_IF_NEED = 1;

    /** 不需要旋转*/
    public static final int DO_NOT_ROTATE = 2;

    @Override
    public boolean isFullyInitialized() {
        // True once a parse has reached a height element.
        return patchedWorld != null;
    }

    @Override
    protected void parsePatchedWorld(InputStream inputStream) throws IOException, XmlPullParserException {
        // A null stream leaves patchedWorld unchanged.
        if (inputStream != null) {
            try {
                final XmlPullParser parser = Xml.newPullParser();
                // 先按行读入并拼接成一个字符串，再交给解析器
                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder total = new StringBuilder();
                String line;
                // Lines are joined without separators, so line breaks inside text content are
                // lost.
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }

                StringReader sr = new StringReader(total.toString());
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(sr);
                parser.nextTag();
                parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG__ROOT);
                SimpleFrame.Factory frameFactory = new SimpleFrame.Factory();
                // Only START_TAG events are dispatched; the loop ends at the first END_TAG it
                // reads itself.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String attr = parser.getName();
                        if (attr.equals(CONFIG_TAG__WIDTH)) {
                            frameFactory.setWidth(XmlTypedValueParser.readInt(parser, CONFIG_TAG__WIDTH));
                        } else if (attr.equals(CONFIG_TAG__HEIGHT)) {
                            frameFactory.setHeight(XmlTypedValueParser.readInt(parser, CONFIG_TAG__HEIGHT));
                            // The frame exists only from this point, so width has to come before
                            // height, and filterMaterialId, filterPath and supportRotate are
                            // expected after it; the branches below cast and use patchedWorld
                            // directly.
                            patchedWorld = frameFactory.create();
                            ((SimpleFrame) patchedWorld).getPatch().setMultiplyImagePath(getContentDir() + MATERIAL_FILE_NAME);
                        } else if (attr.equals(CONFIG_TAG__FILTER_MATERIAL_ID)) {
                            long patchId = XmlTypedValueParser.readLong(parser, CONFIG_TAG__FILTER_MATERIAL_ID);
                            // An id of 0 leaves the frame's patch id untouched.
                            if (patchId != 0) {
                                ((SimpleFrame) patchedWorld).setPatchId(patchId);
                            }
                        } else if (attr.equals(CONFIG_TAG__FILTER_PATH)) {
                            String label = XmlTypedValueParser.readText(parser, CONFIG_TAG__FILTER_PATH);
                            // The configured path is appended directly to the content dir, like
                            // the material image path; an empty value is ignored.
                            if (!TextUtils.isEmpty(label)) {
                                ((SimpleFrame) patchedWorld).setLabel(getContentDir() + label);
                            }
                        }else if (attr.equals(CONFIG_TAG__SUPPORT_ROTATE)) {
                            ((SimpleFrame) patchedWorld).getPatch().setRotateMultiplyImageIfNeed(XmlTypedValueParser.readInt(parser,CONFIG_TAG__SUPPORT_ROTATE)== 1);
                        } else {
                            // Unknown elements are skipped whole so their children don't end the
                            // loop early.
                            XmlTypedValueParser.skip(parser);
                        }
                    }
                }
            } finally {
                // The stream is closed here even when parsing throws, so the caller can't read it
                // again.
                inputStream.close();
            }
        }
    }

    @Override
    protected String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }


}
