/*
 * Loads a sticker or text-bubble description from an XML file, either on local storage or in the
 * app's assets, and fills a StickerEntity with its fields, image pieces and text pieces.
 * loadSticker picks the file and its source, and parseEntity records the base directory that
 * relative paths are resolved against. parseStream decodes the bytes and starts a pull parser, and
 * parseEntityFields walks the root element, handing each array element to a piece reader, which in
 * turn uses readRect and readPoint. The single shared instance keeps isAssetSource and
 * contentBaseDir between calls, so parseEntity must set them before any reader prefixes a path.
 * Exceptions raised while parsing are logged and become a false result.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.content.res.AssetManager;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontInfo;
import com.renvozo.meitupic.materialcenter.core.utils.StreamUtil;
import com.renvozo.meitupic.materialcenter.core.utils.XmlValueParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StickerXmlParser {

    private static final String TAG = StickerXmlParser.class.getSimpleName();

    /**
     * Created lazily by getInstance; volatile so a thread that skips the lock still sees a fully
     * constructed object.
     */
    private static volatile StickerXmlParser instance = null;

    /**
     * Set anew for each parse by parseEntity from the source type, where 1 means the XML was
     * opened from assets.
     */
    private boolean isAssetSource = false;

    /**
     * Prefix put in front of every relative path read from the XML. For storage files it ends with
     * a separator; for assets it is the content dir exactly as given, so asset dirs must already
     * end with one.
     */
    private String contentBaseDir = null;

    /**
     * Double-checked locking: the unsynchronized check avoids the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from both creating one.
     */
    public static StickerXmlParser getInstance() {
        if (null == instance) {
            synchronized (StickerXmlParser.class) {
                if (null == instance) {
                    instance = new StickerXmlParser();
                }
            }
        }
        return instance;
    }

    /**
     * 解析Xml文件
     */
    public boolean loadSticker(StickerEntity entity) {
        InputStream inputStream = null;
        String contentPath = null;

        // Online entities read from the file system; the others are opened through the
        // application's AssetManager.
        if (entity.isOnline()) {
            String xmlParentPath = entity.getContentDir();
            if (TextUtils.isEmpty(xmlParentPath)) {
                return false;
            }

            // The content dir may name the XML file itself or its folder. For a file, its parent
            // becomes the base, e.g. /a/b/StickerInfo.xml gives /a/b.
            File file = new File(xmlParentPath);
            if (file.isFile()) {
                contentPath = file.getParentFile().getAbsolutePath();
            } else {
                contentPath = entity.getContentDir();
            }

            try {
                // The category id is compared as decimal text, so the test behaves the same
                // whatever numeric type getCategoryId returns. That one category reads
                // StickerInfo.xml, and every other category reads TextBubbleInfo.xml.
                if (String.valueOf(1012L).equals(String.valueOf(entity.getCategoryId()))) {
                    inputStream = new FileInputStream(contentPath + "/StickerInfo.xml");
                } else {
                    inputStream = new FileInputStream(contentPath + "/TextBubbleInfo.xml");
                }
            } catch (IOException e) {
                // A missing or unreadable file ends the load with false before anything on the
                // entity has been changed.
                e.printStackTrace();
                return false;
            }
        } else {
            AssetManager assetManager = BaseApplication.getApplication().getAssets();
            try {
                if (String.valueOf(1012L).equals(String.valueOf(entity.getCategoryId()))) {
                    // Asset paths are joined without a separator, e.g. "stickers/a/" plus
                    // "StickerInfo.xml", so the content dir has to end with "/".
                    inputStream = assetManager.open(entity.getContentDir() + "StickerInfo.xml");
                } else {
                    inputStream = assetManager.open(entity.getContentDir() + "TextBubbleInfo.xml");
                }
                contentPath = entity.getContentDir();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // source type: 2 = online file, 1 = asset; entity type: 1 = sticker, 2 = text bubble
        boolean parsed;
        // The same category test picks the entity type, which later decides the required root tag:
        // 1 expects <sticker>, 2 expects <textBubble>.
        if (String.valueOf(1012L).equals(String.valueOf(entity.getCategoryId()))) {
            parsed = parseEntity(entity, inputStream, entity.isOnline() ? 2 : 1, contentPath, 1);
        } else {
            parsed = parseEntity(entity, inputStream, entity.isOnline() ? 2 : 1, contentPath, 2);
        }

        // The statistics id is set whether parsing succeeded or not, but not when the file could
        // not be opened, since those paths return earlier.
        entity.mStatisticsId = String.valueOf(entity.getMaterialId());
        return parsed;
    }

    /**
     * 解析Xml文件
     */
    private boolean parseEntity(StickerEntity entity, InputStream inputStream, int sourceType, String xmlPath, int type) {
        // The type must be stored before parsing because parseEntityFields reads it to choose the
        // root tag it requires.
        entity.type = type;
        isAssetSource = sourceType == 1;
        // Example: online dir "/data/st" gives "/data/st/", so thumbPath "t.png" becomes
        // "/data/st/t.png"; an asset dir "stickers/a/" is used unchanged.
        contentBaseDir = isAssetSource ? xmlPath : xmlPath + File.separator;
        boolean parseSuccess = true;
        try {
            // Any exception from reading, decoding or parsing, including number format errors in
            // the field readers, lands in this catch and turns the result into false.
            parseStream(entity, inputStream);
        } catch (Exception e) {
            parseSuccess = false;
            e.printStackTrace();
        }
        return parseSuccess;
    }

    /**
     * 分析数据流中的Xml数据生成贴纸组对象
     * @param entity 贴纸对象
     * @param inputStream Xml文件输入流
     */
    private boolean parseStream(StickerEntity entity, InputStream inputStream) throws IOException, XmlPullParserException {
        boolean parseSuccess = false;
        if (null == inputStream) {
            Debug.error(TAG, "failed to load sticker, inputStream is null!");
        } else {
            try {
                // 自行读出字节并进行URL解码
                byte[] dataBytes = StreamUtil.readBytes(inputStream);
                // The whole stream is read into memory, and new String uses the platform default
                // charset. URL decoding then turns %xx sequences into characters and '+' into
                // spaces, so those characters in the XML change, and a malformed % sequence throws
                // IllegalArgumentException.
                String xmlData = new String(dataBytes);
                xmlData = URLDecoder.decode(xmlData, "utf-8");
                if (null != xmlData) {
                    // 去除可能存在的UTF-8的BOM
                    if (xmlData.startsWith("\uFEFF")) {
                        xmlData = xmlData.substring(1);
                    }
                    StringReader sr = new StringReader(xmlData);
                    XmlPullParser parser = Xml.newPullParser();
                    // With namespaces off, tag names are matched exactly as written, including any
                    // prefix.
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(sr);
                    // nextTag skips the XML declaration and whitespace and leaves the parser on
                    // the root start tag that parseEntityFields requires.
                    parser.nextTag();
                    parseSuccess = parseEntityFields(parser, entity);
                }
            } finally {
                // Closed in finally so the stream is released whether parsing succeeds or throws.
                inputStream.close();
            }
        }
        return parseSuccess;
    }

    /**
     * 从XML文件中读取贴纸组对象属性字段
     */
    private boolean parseEntityFields(XmlPullParser parser, StickerEntity entity) throws IOException, XmlPullParserException {
        boolean parseSuccess;
        if (parser == null) {
            Debug.error(TAG, "failed to parse XML:parser is null!");
            parseSuccess = false;
        } else {
            // require throws XmlPullParserException when the root tag does not match the entity
            // type, e.g. a <sticker> root in a text-bubble file.
            parser.require(XmlPullParser.START_TAG, null, entity.type == 1 ? "sticker" : "textBubble");
            // Each branch below consumes its element through its own end tag, so the next END_TAG
            // seen at this level is the root's, and that stops the loop.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the "resId" tag
                if (name.equals("resId")) {
                    // Long.parseLong throws on empty or non-numeric text, which fails the whole
                    // parse rather than just this field.
                    entity.resID = Long.parseLong(XmlValueParser.readText(parser, "resId"));
                }
                // Starts by looking for the "version" tag
                else if (name.equals("version")) {
                    entity.version = XmlValueParser.readInt(parser, "version");
                }
                // Reads and discards the "name" tag
                else if (name.equals("name")) {
                    XmlValueParser.readText(parser, "name");
                }
                // Starts by looking for the "thumbPath" tag
                else if(name.equals("thumbPath")){
                    // thumbPath and iconPath both fill thumbnailPath, so whichever element comes
                    // later in the XML wins.
                    entity.thumbnailPath = XmlValueParser.readText(parser, "thumbPath");
                    if (null != entity.thumbnailPath)
                        entity.thumbnailPath = contentBaseDir + entity.thumbnailPath;
                }
                // Starts by looking for the "iconPath" tag
                else if (name.equals("iconPath")) {
                    entity.thumbnailPath = XmlValueParser.readText(parser, "iconPath");
                    if (null != entity.thumbnailPath)
                        entity.thumbnailPath = contentBaseDir + entity.thumbnailPath;
                }
                // Starts by looking for the "width" tag
                else if (name.equals("width")) {
                    entity.srcWidth = XmlValueParser.readInt(parser, "width");
                }
                // Starts by looking for the "height" tag
                else if (name.equals("height")) {
                    entity.srcHeight = XmlValueParser.readInt(parser, "height");
                }
                // Starts by looking for the "backgroundImagePath" tag
                else if (name.equals("backgroundImagePath")) {
                    // Relative to contentBaseDir, like every other path read from the XML.
                    entity.backgroundImagePath = contentBaseDir + XmlValueParser.readText(parser, "backgroundImagePath");
                }
                // Gets stick position type
                else if (name.equals("posFaceType")) {
                    // posFaceType and posLeftOrRight are stored as raw integers without any range
                    // check.
                    entity.stickPosition = XmlValueParser.readInt(parser, "posFaceType");
                }
                // Gets stick left or right
                else if (name.equals("posLeftOrRight")) {
                    entity.stickLeftOrRight = XmlValueParser.readInt(parser, "posLeftOrRight");
                }
                // Looks for the "ImagePieces" tag
                else if (name.equals("imagePieceArray")) {
                    // Array elements are handed to dedicated readers that consume them up to their
                    // closing tag.
                    readImagePieces(parser, entity);
                }
                // Looks for the "TextPieces" tag
                else if (name.equals("textPieceArray")) {
                    readTextPieces(parser, entity);
                }
                // Otherwise, skips this XML element
                else {
                    // Unknown elements are skipped whole, including their children, so the loop
                    // stays at the root's depth.
                    XmlValueParser.skip(parser);
                }
            }
            parseSuccess = true;
        }
        return parseSuccess;
    }

    /**
     * 将imagePieces的数据从XML文件中读入
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void readImagePieces(XmlPullParser parser, StickerEntity entity) throws IOException, XmlPullParserException {
        if (parser == null) {
            Debug.error(TAG, "failed to readImageInnerPieces:parser is null!");
        } else {
            // A fresh list on each call means a second imagePieceArray replaces the pieces read
            // from the first.
            entity.imagePieces = new ArrayList<StickerEntity.InnerPiece>();
            parser.require(XmlPullParser.START_TAG, null, "imagePieceArray");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // 查找imagePiece的标签
                if (name.equals("imagePiece")) {
                    StickerEntity.InnerPiece piece = readImagePiece(parser);
                    if (null != piece)
                        entity.imagePieces.add(piece);
                } else {
                    XmlValueParser.skip(parser);
                }
            }
            // Confirms that the loop ended on this array's own closing tag; any other position
            // throws.
            parser.require(XmlPullParser.END_TAG, null, "imagePieceArray");
        }
    }

    /**
     * 从XML文件读出imagePiece中的每个字段
     */
    private StickerEntity.InnerPiece readImagePiece(XmlPullParser parser) throws IOException, XmlPullParserException {
        StickerEntity.InnerPiece piece = null;
        if (parser == null) {
            Debug.error(TAG, "failed to readImageInnerPiece:parser is null!");
        } else {
            piece = new StickerEntity.InnerPiece(10);
            parser.require(XmlPullParser.START_TAG, null, "imagePiece");
            // Fields not present in the XML keep whatever values the InnerPiece constructor gave
            // them.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Looks for the "contentType" tag
                if (name.equals("type")) {
                    piece.contentType = XmlValueParser.readInt(parser, "type");
                }
                // Looks for the "image" cell type
                else if (name.equals("imagePath")) {
                    String value = XmlValueParser.readText(parser, "imagePath");
                    // When the element has no text, imagePath is left as constructed instead of
                    // being set to the bare base dir.
                    if (null != value)
                        piece.imagePath = contentBaseDir + value;
                }
                // Looks for the "weatherIconColor" cell type
                else if (name.equals("weatherColor")) {
                    piece.weatherIconColor = XmlValueParser.readColor(parser, "weatherColor");
                } else if (name.equals("frameRect")) {
                    // The rect text uses the origin-and-size form handled by parseRect; a null
                    // result leaves contentFrame null.
                    piece.contentFrame = readRect(parser, "frameRect");
                }
                // Otherwise, skips this XML element
                else {
                    XmlValueParser.skip(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, null, "imagePiece");
        }
        return piece;
    }

    /**
     * 将TextPieces的数据从XML文件中读入
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void readTextPieces(XmlPullParser parser, StickerEntity entity) throws IOException, XmlPullParserException {
        if (parser == null) {
            Debug.error(TAG, "failed to readTextInnerPieces:parser is null!");
        } else {
            // Both lists are recreated here, so a later textPieceArray discards the text pieces
            // from an earlier one.
            entity.uneditableTextPieces = new ArrayList<StickerEntity.InnerPiece>();
            entity.editableTextPieces = new ArrayList<StickerEntity.InnerPiece>();
            parser.require(XmlPullParser.START_TAG, null, "textPieceArray");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                // 查找textPiece的标签
                if (name.equals("textPiece")) {
                    StickerEntity.InnerPiece piece = readTextPiece(parser, entity);
                    if (null != piece) {
                        // Pieces are split by their editable flag; a piece without an editable
                        // element goes by the constructor's default.
                        if (piece.editable)
                            entity.editableTextPieces.add(piece);
                        else
                            entity.uneditableTextPieces.add(piece);
                    }
                } else {
                    XmlValueParser.skip(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, null, "textPieceArray");
        }
    }

    /**
     * 从XML文件读出TextPiece中的每个字段
     */
    private StickerEntity.InnerPiece readTextPiece(XmlPullParser parser, StickerEntity entity) throws IOException, XmlPullParserException {
        StickerEntity.InnerPiece piece = null;
        if (parser == null) {
            Debug.error(TAG, "failed to readTextInnerPiece:parser is null!");
        } else {
            piece = new StickerEntity.InnerPiece(20);
            parser.require(XmlPullParser.START_TAG, null, "textPiece");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                // Looks for the "contentType" tag
                if (name.equals("type")) {
                    piece.contentType = XmlValueParser.readInt(parser, "type");
                }
                // Looks for the "text" cell type
                else if (name.equals("text")) {
                    String value = XmlValueParser.readText(parser, "text");
                    if (null != value)
                        piece.defaultText = value;
                }
                // Looks for the "format" cell type
                else if (name.equals("format")) {
                    piece.format = XmlValueParser.readText(parser, "format");
                }
                // Looks for the "language" cell type
                else if (name.equals("language")) {
                    piece.language = XmlValueParser.readText(parser, "language");
                }
                // Looks for the "alignment" cell type
                else if (name.equals("align")) {
                    piece.align = XmlValueParser.readInt(parser, "align");
                }
                // Looks for the "case" cell type
                else if (name.equals("caseString")) {
                    piece.textCase = XmlValueParser.readInt(parser, "caseString");
                }
                // Looks for the "editable" cell type
                else if (name.equals("editable")) {
                    piece.editable = XmlValueParser.readBoolean(parser, "editable");
                }
                // Looks for the "color" cell type
                else if (name.equals("color")) {
                    piece.textColor = XmlValueParser.readColor(parser, "color");
                }
                // Looks for the "font" cell type
                else if (name.equals("font")) {
                    piece.fontName = XmlValueParser.readText(parser, "font");
                    // A font matches when its name equals the piece's font name, when its
                    // description contains that name ignoring case, or when its key equals it. The
                    // first match in list order supplies fontPath.
                    List<FontInfo> fontList = FontDownloadManager.getInstance().getFontList();
                    if (null != fontList && fontList.size() > 0) {
                        for (FontInfo font : fontList) {
                            // With an empty font name every font is skipped, so the loop sets
                            // nothing and the fallback below does not apply either.
                            if (TextUtils.isEmpty(piece.fontName))
                                continue;
                            if (!piece.fontName.equals(font.getFontName()) &&
                                !font.getFontDescription().toLowerCase().contains(piece.fontName.toLowerCase()) &&
                                !font.getFontKey().equals(piece.fontName))
                                continue;
                            piece.fontPath = font.getFontPath();
                            break;
                        }
                    }
                    // Fallback when no listed font matched, e.g. font "Hei" gives "fonts/Hei.ttf"
                    // relative path.
                    if (TextUtils.isEmpty(piece.fontPath) && !TextUtils.isEmpty(piece.fontName))
                        piece.fontPath = "fonts" + File.separator + piece.fontName + ".ttf";
                }
                // Looks for the "isBold" cell type
                else if (name.equals("isBold")) {
                    piece.isBold = XmlValueParser.readBoolean(parser, "isBold");
                }
                // Looks for the "show shadow" cell type
                else if (name.equals("showShadow")) {
                    piece.showShadow = XmlValueParser.readBoolean(parser, "showShadow");
                }
                // Looks for the "shadow offset" cell type
                else if (name.equals("shadowOffset")) {
                    // The offset is stored as a fraction of the sticker size, so the width and
                    // height elements must come before textPieceArray in the XML for the division
                    // to use real values.
                    piece.shadowOffset = readPoint(parser, entity, "shadowOffset");
                }
                // Looks for the "shadow color" cell type
                else if (name.equals("shadowColor")) {
                    piece.shadowColor = XmlValueParser.readColor(parser, "shadowColor", -1895825408);
                }
                // Looks for then "frameRect" tag
                else if (name.equals("frameRect")) {
                    // Same origin-and-size rect form as image pieces.
                    piece.contentFrame = readRect(parser, "frameRect");
                }
                // Looks for the "is vertical text" cell type
                else if (name.equals("isVerticalText")) {
                    piece.isVerticalText = XmlValueParser.readBoolean(parser, "isVerticalText");
                }
                // Looks for the "is text orientation right to left" cell type
                else if (name.equals("isOrientationRTL")) {
                    piece.isOrientationRTL = XmlValueParser.readBoolean(parser, "isOrientationRTL");
                }
                // Looks for the "verticalAlign" cell type
                else if (name.equals("verticalAlign")) {
                    piece.verticalAlign = XmlValueParser.readInt(parser, "verticalAlign");
                }
                // Looks for the "maxTextHeight" cell type
                else if (name.equals("maxTextHeight")) {
                    // maxTextHeight and minTextHeight are read as floats and not checked against
                    // each other.
                    piece.maxTextHeight = XmlValueParser.readFloat(parser, "maxTextHeight");
                }
                // Looks for the "minTextHeight" cell type
                else if (name.equals("minTextHeight")) {
                    piece.minTextHeight = XmlValueParser.readFloat(parser, "minTextHeight");
                }
                // Otherwise, skips this XML element
                else {
                    XmlValueParser.skip(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, null, "textPiece");
        }
        return piece;
    }

    /**
     * Reads the data of text shadow offset
     * 读取阴影偏移量
     * @return A PointF relative to the sticker size on success; otherwise, null
     * @throws IOException
     * @throws XmlPullParserException
     */
    public PointF readPoint(XmlPullParser parser, StickerEntity entity, String tag) throws IOException, XmlPullParserException {
        // Stays null when the parser is null, the text is missing, or fewer than two numbers are
        // found.
        PointF point = null;
        if (null != parser) {
            // 在选项值中查找
            String value = XmlValueParser.readText(parser, tag);
            if (null != value) {
                try {
                    // Example: "{6, -4}" becomes "6,-4". With srcWidth 300 and srcHeight 200, x is
                    // 0.02 and y is -0.02.
                    value = value.replace("{", "");
                    value = value.replace("}", "");
                    value = value.replace(" ", "");
                    String[] parts = value.split(",");
                    if (null != parts && parts.length >= 2) {
                        // The point is created before the numbers are parsed, so a bad number is
                        // logged and the point is returned with the unparsed coordinates left at
                        // 0.
                        point = new PointF();
                        // Float division by a zero size yields infinity or NaN rather than an
                        // exception.
                        point.x = Float.parseFloat(parts[0]) / entity.srcWidth;
                        point.y = Float.parseFloat(parts[1]) / entity.srcHeight;
                    }
                } catch (Exception e) {
                    Debug.error(TAG, "Failed to load point");
                }
            }
        }
        return point;
    }

    /**
     * 将由左上角和宽高传递的两个坐标转换成矩形的四个坐标点
     */
    private RectF parseRect(String tag) {
        RectF rect = null;
        if (null != tag) {
            // Drops the first and last characters, then all remaining braces and spaces. Example:
            // "{{10, 20}, {100, 50}}" gives "10,20,100,50", i.e. left 10, top 20, right 110,
            // bottom 70.
            String[] stringArray = tag.substring(1, tag.length() - 1)
                    .replace("{", "").replace("}", "").replace(" ", "").split(",");
            if (null != stringArray && stringArray.length >= 4) {
                // The rect is allocated before the numbers are parsed, so a bad number is logged
                // and a partly filled rect is returned instead of null.
                rect = new RectF();
                try {
                    // Integer.parseInt accepts whole numbers only, so a value such as "10.5" lands
                    // in the catch.
                    rect.left = Integer.parseInt(stringArray[0]);
                    rect.top = Integer.parseInt(stringArray[1]);
                    // The XML gives width and height, so right and bottom are computed by adding
                    // them to left and top.
                    rect.right = rect.left + Integer.parseInt(stringArray[2]);
                    rect.bottom = rect.top + Integer.parseInt(stringArray[3]);
                } catch (Exception e) {
                    Debug.error(TAG, "failed to parse String to rect!!!");
                }
            } else {
                Debug.error(TAG, "failed to parse String to rect!!!");
            }
        }
        return rect;
    }

    /**
     * 从XML文件中转换由左上角坐标和宽高构成的矩形坐标数据
     * @throws IOException
     * @throws XmlPullParserException
     */
    private RectF readRect(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        RectF rect = null;
        if (null != parser) {
            // Returns null when there is no parser or the element has no text; otherwise the
            // result is whatever parseRect produces.
            String value = XmlValueParser.readText(parser, tag);
            if (null != value)
                rect = parseRect(value);
        }
        return rect;
    }
}
