/*
 * Lays out and draws text stickers described by a TextEntity: prepareEntity sets up paints and
 * fonts for each text piece, applyTextLayout fits a piece's text into its contentFrame by choosing
 * a text size and splitting the text into rows or columns, and drawScaled and drawContent render
 * the background, image pieces and text pieces onto a Canvas. One shared instance carries state
 * between these calls: the default text and the pinyin flag set in prepareEntity, and a reused
 * flip matrix. For entities without a background bitmap, layoutText sizes a frame 900 units wide
 * and writes the entity's width and height. drawScaled, computeRects and flipped drawing later
 * read that width and height. In pinyin mode a single line of text is drawn with its pinyin
 * beneath it.
 */
package com.renvozo.meitupic.materialcenter.core.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.fonts.FontListLoader;
import com.renvozo.meitupic.materialcenter.core.fonts.FontLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class TextStickerRenderer {
    /**
     * Text put into an empty first editable piece. prepareEntity sets it only when the given text
     * is non-empty or forceApplyText is true, so other calls keep the previous value.
     */
    private String defaultText;
    /**
     * Copied from the entity in prepareEntity. layoutText computes pinyin only when this is true
     * and the text has exactly one line.
     */
    private boolean showPinyin = false;
    /**
     * Created on first use by drawScaled and reused to mirror the background bitmap. reset clears
     * it.
     */
    protected Matrix flipMatrix = null;

    private TextStickerRenderer() {
    }

    private static TextStickerRenderer instance;

    /**
     * Creates the single shared instance on first call and returns it. Its fields carry state
     * between prepareEntity, the layout methods and drawing.
     */
    public static TextStickerRenderer getInstance() {
        if (instance == null) {
            instance = new TextStickerRenderer();
        }
        return instance;
    }

    /**
     * @param keepText
     *         是否保持当前文字不被替换
     * @param forceApplyText
     *         是否强行替换文字
     *
     * @return 无背景图且无可编辑文字时返回 false
     */
    public boolean prepareEntity(TextEntity entity, String text, boolean keepText, boolean forceApplyText) {
        // The pinyin flag is stored first because layoutText reads it when it is reached through
        // layoutWithDefaults near the end of this method.
        showPinyin = entity.isUserOptShowPinyin;
        // An empty text without forceApplyText leaves defaultText unchanged. With forceApplyText,
        // an empty or null text replaces it.
        if (!TextUtils.isEmpty(text) || forceApplyText) {
            defaultText = text;
        }

        if (entity.uneditableTextPieces != null) {
            for (TextEntity.AreaTextEntity textPiece : entity.userOptUneditableTextPieces) {
                // Each piece gets a new or reset paint so that no earlier size, alpha or shadow
                // carries over. Colour, fake bold and typeface are then set, and the typeface
                // comes from fontPath if set, otherwise from the system font named by fontName.
                if (textPiece.mTextPaint == null) {
                    textPiece.mTextPaint = new TextPaint();
                } else {
                    textPiece.mTextPaint.reset();
                }
                textPiece.mTextPaint.setAntiAlias(true);
                textPiece.mTextPaint.setDither(false);
                // A serif default is set first, and the font branch below replaces it.
                textPiece.mTextPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                textPiece.mTextPaint.setFakeBoldText(textPiece.isBold);
                textPiece.mTextPaint.setColor(textPiece.textColor);
                if (!TextUtils.isEmpty(textPiece.fontPath)) {
                    textPiece.mTextPaint.setTypeface(FontLoader.loadTypeface(textPiece.fontPath));
                } else {
                    textPiece.mTextPaint.setTypeface(FontLoader.getSystemTypeface(textPiece.fontName));
                }
                // A shadow colour of zero is treated as unset and replaced with the default.
                if (textPiece.shadowColor == 0) {
                    textPiece.shadowColor = TextEntity.AreaTextEntity.DEFAULT_TEXT_SHADOW_COLOR;
                }
                // Fitting must come after the paint is configured because applyTextLayout measures
                // with this typeface and colour.
                applyTextLayout(textPiece);
            }
        }

        if (entity.editableTextPieces != null) {
            for (TextEntity.AreaTextEntity textPiece : entity.userOptEditableTextPieces) {
                if (textPiece.shadowColor == 0) {
                    textPiece.shadowColor = TextEntity.AreaTextEntity.DEFAULT_TEXT_SHADOW_COLOR;
                }
                if (textPiece.mTextPaint == null) {
                    textPiece.mTextPaint = new TextPaint();
                } else {
                    textPiece.mTextPaint.reset();
                }
                textPiece.mTextPaint.setAntiAlias(true);
                textPiece.mTextPaint.setDither(false);
                textPiece.mTextPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                textPiece.mTextPaint.setFakeBoldText(textPiece.isBold);
                textPiece.mTextPaint.setColor(textPiece.textColor);
                // Editable pieces load their own font file only when FontListLoader reports the
                // font as available. Otherwise they fall back to the system typeface by name, even
                // if fontPath is set.
                if (FontListLoader.isFontAvailable(textPiece.fontName)) {
                    if (!TextUtils.isEmpty(textPiece.fontPath)) {
                        textPiece.mTextPaint.setTypeface(FontLoader.loadTypeface(textPiece.fontPath));
                    } else {
                        textPiece.mTextPaint.setTypeface(FontLoader.getSystemTypeface(textPiece.fontName));
                    }
                } else {
                    textPiece.mTextPaint.setTypeface(FontLoader.getSystemTypeface(textPiece.fontName));
                }
                // textAlpha is a percentage. Values 0 to 99 scale text alpha to 0..255 and shadow
                // alpha to 0..143: for 50, text alpha is 127 and shadow alpha is 71. The shadow's
                // RGB bits are kept and only its top byte is replaced. Other values leave the
                // alpha that setColor gave.
                if (textPiece.textAlpha >= 0 && textPiece.textAlpha < 100) {
                    int alphaC = (int) (textPiece.textAlpha * 1.0f / 100 * 255);
                    textPiece.mTextPaint.setAlpha(alphaC);
                    int shaodwAlphaC = (int) (textPiece.textAlpha * 1.0f / 100 * 143);//143阴影参考的最大透明度
                    textPiece.shadowColor = (textPiece.shadowColor & 0xffffff) | (shaodwAlphaC << 24);
                }
                applyTextLayout(textPiece);
            }
            // The default text goes only into the first editable piece, and only when that piece's
            // text is empty, a default exists and keepText is false. The piece is laid out again
            // because its text changed.
            if (entity.userOptEditableTextPieces.size() > 0 && TextUtils.isEmpty(entity.userOptEditableTextPieces.get(0)
                    .text) && !TextUtils.isEmpty(this.defaultText) && !keepText) {//当首个文字内容为空，且不需要”保持文字“功能，填充默认文字
                entity.userOptEditableTextPieces.get(0).text = this.defaultText;
                applyTextLayout(entity.userOptEditableTextPieces.get(0));
            }
        }

        // Without a background bitmap, the first editable piece decides the sticker size through
        // layoutWithDefaults, and the method returns false if there is no such piece. With a
        // background bitmap it returns true and skips that step.
        if (entity.backgroundBitmap == null) {

            if (entity.userOptEditableTextPieces != null && entity.userOptEditableTextPieces.size() > 0) {//首个可用文字为主布局
                layoutWithDefaults(entity, entity.userOptEditableTextPieces.get(0));
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Chooses a text size and line list so that the piece's text, or its default text, fits
     * contentFrame. Results are stored in mTextPaint, mTextHeight, mTextBaseLine, mMaxTextLine and
     * mDrawTextList. A null frame leaves the piece untouched, and a zero-sized frame returns after
     * only making sure a paint exists.
     */
    public void applyTextLayout(TextEntity.AreaTextEntity areaText) {
        if (areaText != null && areaText.contentFrame != null) {
            if (areaText.mTextPaint == null) {
                areaText.mTextPaint = new TextPaint();
            }
            float boundWidth = areaText.contentFrame.width();
            float boundHeight = areaText.contentFrame.height();
            if (boundWidth <= 0 || boundHeight <= 0) {
                return;
            }

            // align 0, 1 and 2 map to left, centre and right. Any other value keeps the paint's
            // current alignment.
            switch (areaText.align) {
                case 0:
                    areaText.mTextPaint.setTextAlign(Paint.Align.LEFT);
                    break;
                case 1:
                    areaText.mTextPaint.setTextAlign(Paint.Align.CENTER);
                    break;
                case 2:
                    areaText.mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    break;
            }

            // Values of zero or below mean unset. The max line height then defaults to the frame
            // height, and the min line height to half the max.
            if (areaText.maxTextHeight <= 0) {
                areaText.maxTextHeight = boundHeight;
            }

            if (areaText.minTextHeight <= 0) {
                areaText.minTextHeight = (areaText.maxTextHeight / 2f);
            }

            float preTextSize = areaText.mTextPaint.getTextSize();
            Paint.FontMetrics baseMetrics = areaText.mTextPaint.getFontMetrics();

            // lineSpaceR converts between a line height (font metrics bottom minus top) and a text
            // size. It is measured once at the current size and reused as a fixed ratio: if top is
            // -93 and bottom is 24 at size 100, lineSpaceR is 100/117, about 0.855.
            float lineSpaceR = (preTextSize / (baseMetrics.bottom - baseMetrics.top));//系统字体排版用文字高度（底部到顶部的距离的倍数）

            // The max line height may not exceed the frame's cross dimension: width for vertical
            // columns, height for horizontal rows. The min is scaled by the same factor, so max
            // 200 and min 100 in a frame 150 high become 150 and 75.
            if (areaText.isVerticalText) {
                if (areaText.maxTextHeight > boundWidth) {
                    areaText.minTextHeight = areaText.minTextHeight * (boundWidth / areaText.maxTextHeight);
                    areaText.maxTextHeight = boundWidth;
                }
            } else {
                if (areaText.maxTextHeight > boundHeight) {
                    areaText.minTextHeight = areaText.minTextHeight * (boundHeight / areaText.maxTextHeight);
                    areaText.maxTextHeight = boundHeight;
                }
            }
            if (areaText.minTextHeight > areaText.maxTextHeight) {
                areaText.minTextHeight = areaText.maxTextHeight;
            }

            // The line limit is the number of min-height lines that fit, counted as columns for
            // vertical text. The 0.03 tolerance makes a ratio of 2.98 count as 3.
            if (areaText.isVerticalText) {
                areaText.mMaxTextLine = (int) (boundWidth / areaText.minTextHeight + 0.03f);
            } else {
                areaText.mMaxTextLine = (int) (boundHeight / areaText.minTextHeight + 0.03f);
            }

            // Layout starts at the largest size, and the layout routines shrink it toward the min.
            preTextSize = areaText.maxTextHeight * lineSpaceR;//转化为文字大小

            areaText.mTextPaint.setTextSize(preTextSize);

            long time = System.currentTimeMillis();
            // If layout throws, the paint keeps its trial size and the shadow setup below is
            // skipped.
            try {
                if (areaText.isVerticalText) {
                    layoutVertical(lineSpaceR, areaText);
                } else {
                    layoutHorizontal(lineSpaceR, areaText);
                }
            } catch (Exception e) {
                Debug.e("gwtest", e);
                return;
            }
            float textSize = areaText.mTextPaint.getTextSize();

            // The shadow scales with the final text size: the blur is 9% of the size and the
            // downward offset is 4%. Without showShadow, a fixed shadow layer is set instead.
            if (areaText.showShadow) {
                areaText.mTextPaint.setShadowLayer(0.09f * textSize, 0, 0.04f * textSize, areaText.shadowColor);
            } else {
                areaText.mTextPaint.setShadowLayer(3, 2, 2, 16711935);
            }
            Debug.d("gwtest", "total Time:" + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Lays out a piece with no animation and no context. prepareEntity uses it for entities that
     * have no background bitmap.
     */
    public void layoutWithDefaults(TextEntity entity, TextEntity.AreaTextEntity textPiece) {
        layoutText(entity, textPiece, false, null);
    }

    private void layoutText(TextEntity entity, TextEntity.AreaTextEntity textPiece, boolean animateLayout, Context
            context) {
        // Returns early when the piece is null or has neither text nor default text.
        if (textPiece == null || textPiece.getDefaultShowText() == null && textPiece.text == null) {
            return;
        }
        String content = "";
        if (TextUtils.isEmpty(textPiece.text)) {
            content = textPiece.getDefaultShowText();
        } else {
            content = textPiece.text;
        }
        List<String> contentList = new ArrayList<String>();
        // Scanner drops a trailing empty line, so one is added back when the text ends in a
        // newline: "a\n" gives ["a", ""].
        final Scanner scanner = new Scanner(content);
        while (scanner.hasNextLine()) {
            String lineStr = scanner.nextLine();
            contentList.add(lineStr);
        }
        scanner.close();
        if (content.length() > 0 && content.charAt(content.length() - 1) == '\n') {
            contentList.add("");
        }
        // Pinyin mode needs the showPinyin flag and a single line. It turns on only if the
        // conversion changed the trimmed text, so text with no characters to convert is laid out
        // normally.
        if (showPinyin && contentList.size() == 1) {
            textPiece.mPinyinWords = TextStickerRenderer.toPinyin(content);
            if (!TextUtils.isEmpty(textPiece.mPinyinWords) && !textPiece.mPinyinWords.equals(content.trim())) {
                textPiece.mIsNeedShowPinyin = true;
            } else {
                textPiece.mIsNeedShowPinyin = false;
            }
        } else {
            textPiece.mIsNeedShowPinyin = false;
        }
        if (textPiece.mIsNeedShowPinyin) {
            layoutPinyin(entity, textPiece);
        } else {//正常做布局
            // Normal layout uses a fixed 900x900 frame holding nine lines. This gives a max line
            // height of 100, a min of 50 and a line span of 25.
            textPiece.contentFrame = new RectF(0, 0, 900, 900);
            textPiece.maxTextHeight = textPiece.contentFrame.height() / 9f;
            textPiece.minTextHeight = textPiece.maxTextHeight / 2f;
            int lineSpan = (int) (0.25f * (textPiece.maxTextHeight));//文字行间距=0.25*最大文字高度
            applyTextLayout(textPiece);
            // The line count is clamped to 1..9. With fewer than nine lines, the frame bottom
            // shrinks to the lines used: for 2 lines it is 25*2 + 900*2/9 = 250.
            int maxTextLines = 9;
            int textLines = textPiece.mDrawTextList.size();
            textLines = Math.max(1, Math.min(maxTextLines, textLines));
            if (textLines != maxTextLines) {
                textPiece.contentFrame.bottom = lineSpan * 2 + 900 * (textLines * 1f / maxTextLines);
            }
            // The entity size comes from this frame, and later scaling, flipping and computeRects
            // read it.
            entity.width = textPiece.contentFrame.width();
            entity.height = textPiece.contentFrame.height();
        }
    }

    /**
     * 垂直布局
     *
     * @param lineSpaceR
     *         行间距因子
     * @param areaText
     *         文字框
     */
    private void layoutVertical(float lineSpaceR, TextEntity.AreaTextEntity areaText) {
        if (areaText.mTextPaint == null) {
            areaText.mTextPaint = new TextPaint();
        }
        // Columns are sized from the current line height. maxCharH is how many columns fit across
        // the width, and maxCharV is how many characters fit down one column.
        float textSize = areaText.mTextPaint.getTextSize();
        areaText.mTextHeight = textSize / lineSpaceR;

        float textWidth = areaText.contentFrame.width();
        float textHeight = areaText.contentFrame.height();
        int maxCharH = (int) (textWidth / areaText.mTextHeight + 0.03f);
        int maxCharV = (int) (textHeight / areaText.mTextHeight + 0.03f);
        // The list is cleared only if it exists. It then receives one string per column.
        if (areaText.mDrawTextList != null) {
            areaText.mDrawTextList.clear();
        }
        String strText = "";
        if (TextUtils.isEmpty(areaText.text)) {
            strText = areaText.getDefaultShowText();
        } else {
            strText = areaText.text;
        }
        if (!TextUtils.isEmpty(strText)) {
            // countLines includes padding for short and empty columns, so its result is compared
            // with the total number of cells in the grid.
            int charCount = countLines(strText, maxCharV);
            if (charCount > 0) {
                // The size is kept if the text already fits or the size is already the minimum.
                // Otherwise the first guess makes each cell sqrt(area / cells): a 300x600 frame
                // with 50 cells gives cells of 60. The size then drops by 0.1 until the grid holds
                // the text or the minimum is reached.
                if (charCount <= maxCharV * maxCharH || textSize == areaText.minTextHeight * lineSpaceR) {
                } else {
                    textSize = (float) (Math.sqrt((textWidth * textHeight) / charCount) * lineSpaceR);
                    textSize = Math.max(textSize, areaText.minTextHeight * lineSpaceR);
                    while (true) {
                        areaText.mTextHeight = textSize / lineSpaceR;
                        maxCharH = (int) (textWidth / areaText.mTextHeight + 0.03f);
                        maxCharV = (int) (textHeight / areaText.mTextHeight + 0.03f);

                        charCount = countLines(strText, maxCharV);
                        if (charCount > maxCharV * maxCharH) {
                            textSize -= 0.1f;
                            if (textSize <= (areaText.minTextHeight * lineSpaceR)) {
                                textSize = (areaText.minTextHeight * lineSpaceR);
                                break;
                            }
                            continue;
                        } else {
                            break;
                        }
                    }
                    areaText.mTextPaint.setTextSize(textSize);
                }

                // The baseline offset is the distance from the top of a line to its baseline, read
                // after the final size is set.
                areaText.mTextBaseLine = -areaText.mTextPaint.getFontMetrics().top;

                // A column is cut at each newline and whenever maxCharV characters have built up.
                // Cutting stops once mMaxTextLine columns exist, and any remaining text is
                // dropped.
                int lineCount = 0;
                for (int i = 0; i < strText.length(); i++) {
                    char c = strText.charAt(i);

                    if (c == '\n') {
                        if (lineCount > 0) {
                            areaText.mDrawTextList.add(strText.substring(i - lineCount, i));
                            lineCount = 0;
                            if (areaText.mDrawTextList.size() >= areaText.mMaxTextLine) {
                                break;
                            }
                        }

                        // add empty line
                        if (i == 0 || i == strText.length() - 1 || (i > 0 && strText.charAt(i - 1) == '\n')) {
                            // An empty column is added for a newline at the start or end of the
                            // text, or right after another newline: "a\n\nb" yields "a", "", "b".
                            areaText.mDrawTextList.add("");
                            if (areaText.mDrawTextList.size() >= areaText.mMaxTextLine) {
                                break;
                            }
                        }
                    } else {
                        lineCount++;
                        if (lineCount == maxCharV) {
                            areaText.mDrawTextList.add(strText.substring(i + 1 - lineCount, i + 1));
                            lineCount = 0;
                            if (areaText.mDrawTextList.size() >= areaText.mMaxTextLine) {
                                break;
                            }
                        }
                    }
                }

                // Characters left after the last cut form one more column if there is room.
                if (lineCount > 0 && areaText.mDrawTextList.size() < areaText.mMaxTextLine) {
                    areaText.mDrawTextList.add(strText.substring(strText.length() - lineCount, strText.length()));
                }
            }
        }
    }

    /**
     * 水平对齐
     */
    private void layoutHorizontal(float lineSpaceR, TextEntity.AreaTextEntity areaText) {
        if (areaText.mTextPaint == null) {
            areaText.mTextPaint = new TextPaint();
        }
        // Rows use the current size. maxRatio is how many rows of this height fit the frame
        // height, and it decides below whether to shrink.
        float textSize = areaText.mTextPaint.getTextSize();
        areaText.mTextHeight = textSize / lineSpaceR;
        areaText.mTextBaseLine = -areaText.mTextPaint.getFontMetrics().top;
        float maxRatio = areaText.contentFrame.height() / areaText.mTextHeight;

        if (areaText.mDrawTextList != null) {
            areaText.mDrawTextList.clear();
        }
        String strText = "";
        if (TextUtils.isEmpty(areaText.text)) {
            strText = areaText.getDefaultShowText();
        } else {
            strText = areaText.text;
        }
        if (TextUtils.isEmpty(strText)) {
            return;
        }

        // The text is split the same way as in layoutText, keeping a final empty line when the
        // text ends in a newline.
        List<String> originLines = new ArrayList<String>();
        final Scanner scanner = new Scanner(strText);
        while (scanner.hasNextLine()) {
            final String lineStr = scanner.nextLine();
            originLines.add(lineStr);
        }
        scanner.close();
        if (strText.charAt(strText.length() - 1) == '\n') {
            originLines.add("");
        }

        int realCurLines = 0;

        // Empty source lines become empty rows, and other lines are wrapped at the frame width.
        // Processing stops at mMaxTextLine rows.
        for (String originStr : originLines) {
            if (TextUtils.isEmpty(originStr)) {
                areaText.mDrawTextList.add(originStr);
                realCurLines++;
                if (realCurLines >= areaText.mMaxTextLine) {
                    break;
                }
                continue;
            }

            int charsCount = originStr.length();
            int splitOffset = 0;
            while (splitOffset < charsCount) {
                // breakText measures forward from splitOffset and returns how many characters fit
                // the frame width, and that slice becomes one row.
                final int excessChar = areaText.mTextPaint.breakText(originStr, splitOffset, charsCount, true,
                        areaText.contentFrame.width(), null);
                areaText.mDrawTextList.add(originStr.substring(splitOffset, splitOffset + excessChar));
                splitOffset += excessChar;
                realCurLines++;
                if (realCurLines >= areaText.mMaxTextLine) {
                    break;
                }
            }
            if (realCurLines >= areaText.mMaxTextLine) {
                break;
            }
        }

        Debug.d("gwtest", "textSize:" + textSize + ",textTotalWidth:" + areaText.mTextPaint.measureText(strText) +
                ",textHeight:" + areaText.mTextHeight + ",realTextLine:" + realCurLines + ",maxTextLine:" + maxRatio);

        // When more rows were made than fit, the row ratio is raised and the size recomputed. One
        // extra row adds 0.1. A larger excess adds offset/3 by integer division, kept within
        // 0.5..4, so 2 extra rows add 0.5 and 7 add 2. For example, a frame 900 high with line
        // height 100 gives 9; 12 rows make it 10, so the new line height is 90.
        if (realCurLines > (int) (0.03f + maxRatio)) {
            int offset = realCurLines - (int) maxRatio;
            float nextRatio;
            if (offset > 1) {
                nextRatio = maxRatio + Math.max(Math.min(offset / 3, 4), 0.5f);
            } else {
                nextRatio = maxRatio + 0.1f;
            }

            float curTextSize = areaText.contentFrame.height() * 1.0f / nextRatio * lineSpaceR;
            curTextSize = Math.max(curTextSize, areaText.minTextHeight * lineSpaceR);
            Debug.d("gwtest", "currentTextSize:" + textSize + "nextTextSize:" + curTextSize);
            // The recursion repeats layout at the new size. It ends when the rows fit or when the
            // computed size equals the current one, which happens once both sit at the minimum.
            if (curTextSize != textSize) {
                areaText.mTextPaint.setTextSize(curTextSize);

                layoutHorizontal(lineSpaceR, areaText);
            }
        }
    }

    /**
     * Returns how many grid cells the text fills in columns of maxH cells. Each character counts
     * one, a column closed early by a newline adds its unused cells, and an empty column adds
     * maxH. "ab\nc" with maxH 4 counts 2, plus 2 padding, plus 1, giving 5. Null gives 0.
     */
    private int countLines(String strText, int maxH) {
        int num = 0;

        if (strText == null) {
            return num;
        }
        int lineCount = 0;
        for (int i = 0; i < strText.length(); i++) {
            char c = strText.charAt(i);

            if (c == '\n') {
                if (lineCount > 0) {
                    num += maxH - lineCount;
                    lineCount = 0;
                }

                // add empty line
                if ((i == 0) || (i == strText.length() - 1) || (i > 0 && strText.charAt(i - 1) == '\n')) {
                    num += maxH;
                }
            } else {
                lineCount++;
                num++;
                if (lineCount == maxH) {
                    lineCount = 0;
                }
            }
        }

        return num;
    }

    private void layoutPinyin(TextEntity entity, TextEntity.AreaTextEntity textPiece) {
        if (textPiece == null || (TextUtils.isEmpty(textPiece.getDefaultShowText()) && TextUtils.isEmpty(textPiece
                .text)) || TextUtils.isEmpty(textPiece.mPinyinWords)) {
            return;
        }
        // Pinyin layout works on a fixed frame 900 wide. The text and its pinyin are first
        // measured at size 100.
        textPiece.contentFrame = new RectF(0, 0, 900, 200);
        String mWords = "";
        if (TextUtils.isEmpty(textPiece.text)) {
            mWords = textPiece.getDefaultShowText();
        } else {
            mWords = textPiece.text;
        }

        if (TextUtils.isEmpty(mWords)) {
            return;
        }
        if (textPiece.mTextPaint == null) {
            textPiece.mTextPaint = new TextPaint();
        }
        float realTextWidth;
        float realTextHeight;

        textPiece.mTextPaint.setTextSize(100);
        float textSize = textPiece.mTextPaint.getTextSize();
        Paint.FontMetrics baseMetrics = textPiece.mTextPaint.getFontMetrics();

        float lineSpaceR = (textSize / (baseMetrics.bottom - baseMetrics.top));//系统字体排版用文字高度（底部到顶部的距离的倍数）

        realTextWidth = textPiece.mTextPaint.measureText(mWords);
        realTextHeight = textSize / lineSpaceR;

        float pinyinTextWidth = textPiece.mTextPaint.measureText(textPiece.mPinyinWords);
        float pinyinTextHeight = textSize / lineSpaceR;

        // fitW is how many times the text overflows a 900x100 box, so a text 1800 wide gives 2.
        // fitPinyinW and fitPinyinH do the same for 80% of the pinyin's width and height.
        float fitW = Math.max(realTextWidth / 900, realTextHeight / 100);
        float fitPinyinW = 0.8f * pinyinTextWidth / 900;
        float fitPinyinH = 0.8f * pinyinTextHeight / 100;
        float finalTextSize = 1;
        // When the pinyin needs more room than the text, the size is taken from the pinyin. It
        // then shrinks in 0.1 steps until the pinyin is at most 900 wide.
        if (fitW < fitPinyinW || fitW < fitPinyinH) {//字体显著小于拼音字体情况，以拼音字体大小为准
            //使用条件：字体宽<拼音宽*系数||字体宽<拼音高*系数
            finalTextSize = 0.8f * pinyinTextHeight / (Math.max(fitPinyinW, fitPinyinH)) * lineSpaceR;
            while (true) {
                textPiece.mTextPaint.setTextSize(finalTextSize);
                if (textPiece.mTextPaint.measureText(textPiece.mPinyinWords) <= 900) {
                    break;
                }
                finalTextSize -= 0.1f;
            }
            finalTextSize = finalTextSize / 0.8f;//为什么要除以0.8f?因为接下来还会乘0.8f
            textPiece.mTextPaint.setTextAlign(Paint.Align.CENTER);
            textPiece.mTextPaint.setTextSize(finalTextSize);
        } else {//通常情况
            // In the usual case the size works out to 100/fitW, so fitW 2 gives 50. It then
            // shrinks in 0.1 steps until the text is at most 900 wide.
            finalTextSize = realTextHeight / fitW * lineSpaceR;
            while (true) {
                textPiece.mTextPaint.setTextSize(finalTextSize);
                realTextWidth = textPiece.mTextPaint.measureText(mWords);
                if (realTextWidth <= 900) {
                    break;
                }
                finalTextSize -= 0.1f;
            }
            textPiece.mTextPaint.setTextAlign(Paint.Align.CENTER);
            textPiece.mTextPaint.setTextSize(finalTextSize);
        }
        if (textPiece.showShadow) {
            textPiece.mTextPaint.setShadowLayer(0.09f * finalTextSize, 0, 0.04f * finalTextSize,
                    textPiece.shadowColor);
        } else {
            textPiece.mTextPaint.setShadowLayer(3, 2, 2, 16711935);
        }

        // The final frame is 1.9 line heights tall, which holds the text line and the smaller
        // pinyin line below it. The entity takes this size.
        textPiece.contentFrame = new RectF(0, 0, 900, finalTextSize / lineSpaceR * 1.9f);

        entity.width = textPiece.contentFrame.width();
        entity.height = textPiece.contentFrame.height();
    }

    /**
     * 只负责绘制文字，所有可能调整文字边框的逻辑操作都放在外层处理。
     */
    public void drawContent(TextEntity entity, Canvas canvas) {
        // Drawing is layered: image pieces first, then uneditable text, then editable text on top.
        // With a horizontal flip, image and text frames are mirrored across entity.width.
        if (entity.userOptImagePieces != null) {
            for (TextEntity.AreaStickerEntity stickerEntity : entity.userOptImagePieces) {
                // Image pieces without a bitmap or frame are skipped.
                if (stickerEntity.stickerBitmap != null && stickerEntity.contentFrame != null) {
                    RectF drawFrame = entity.isUserOptHorizontalFlip ? flipRect(stickerEntity.contentFrame, entity
                            .width) : stickerEntity.contentFrame;
                    canvas.drawBitmap(stickerEntity.stickerBitmap, null,
                            drawFrame, null);
                }
            }
        }

        if (entity.userOptUneditableTextPieces != null) {
            for (TextEntity.AreaTextEntity uneditableTextPiece : entity.userOptUneditableTextPieces) {
                drawTextPiece(canvas, entity, uneditableTextPiece);
            }
        }
        if (entity.userOptEditableTextPieces != null) {
            for (TextEntity.AreaTextEntity textPiece : entity.userOptEditableTextPieces) {
                if (textPiece.mIsNeedShowPinyin) {
                    drawPinyin(canvas, textPiece);
                } else {
                    drawTextPiece(canvas, entity, textPiece);
                }
            }
        }
    }

    public void drawPinyin(Canvas canvas, TextEntity.AreaTextEntity areaText) {
        // The text comes from the piece or, if empty, its default text. Nothing is drawn without
        // text or a frame.
        String mWords = "";
        if (TextUtils.isEmpty(areaText.text)) {
            mWords = areaText.getDefaultShowText();
        } else {
            mWords = areaText.text;
        }

        if (TextUtils.isEmpty(mWords)) {
            return;
        }

        if (areaText.contentFrame == null) {
            return;
        }
        if (areaText.mTextPaint == null) {
            areaText.mTextPaint = new TextPaint();
        }
        float finalTextSize = areaText.mTextPaint.getTextSize();
        float finalPinyinSize = finalTextSize * 0.8f;
        Paint.FontMetrics baseMetrics = areaText.mTextPaint.getFontMetrics();

        float lineSpaceR = (finalTextSize / (baseMetrics.bottom - baseMetrics.top));//系统字体排版用文字高度（底部到顶部的距离的倍数）

        // The main text is centred on the frame's centre X. Its baseline is one line height below
        // y 0, minus the font's bottom descent.
        float baseline = finalTextSize / lineSpaceR;

        //文字排版高度减去底部留白即为文字基线
        baseline -= Math.abs(areaText.mTextPaint.getFontMetrics().bottom);

        float pinyinX = areaText.contentFrame.centerX();
        float pinyinY = baseline;

        canvas.drawText(mWords, pinyinX, pinyinY, areaText.mTextPaint);

        // A copied paint keeps the pinyin's smaller size and its shadow off the piece's own paint.
        TextPaint pinyinTextPaint = new TextPaint(areaText.mTextPaint);
        pinyinTextPaint.setTextSize(finalPinyinSize);

        if (areaText.showShadow) {
            pinyinTextPaint.setShadowLayer(0.09f * finalPinyinSize, 0, 0.04f * finalPinyinSize,
                    areaText.shadowColor);
        } else {
            pinyinTextPaint.setShadowLayer(3, 2, 2, 16711935);
        }
        Paint.FontMetrics pinyinPaintM = pinyinTextPaint.getFontMetrics();
        // The pinyin line is drawn at 0.8 of the text size, with its top placed on the main text's
        // baseline.
        pinyinY = baseline + Math.abs(pinyinPaintM.top);

        // A null pinyin string is drawn as empty text.
        if (areaText.mPinyinWords == null) {
            areaText.mPinyinWords = "";
        }
        canvas.drawText(areaText.mPinyinWords, pinyinX, pinyinY, pinyinTextPaint);
    }

    public void drawTextPiece(Canvas canvas, TextEntity entity, TextEntity.AreaTextEntity areaText) {
        // Returns when the canvas, piece, frame or paint is missing. The frame is mirrored across
        // entity.width when flipped.
        if (canvas == null || areaText == null || areaText.contentFrame == null || areaText.mTextPaint == null) {
            return;
        }
        RectF originFrame = entity.isUserOptHorizontalFlip ? flipRect(areaText.contentFrame, entity.width)
                : areaText.contentFrame;
        float textWidth = originFrame.width();
        float textHeight = originFrame.height();
        float textLeft = originFrame.left;
        float textTop = originFrame.top;

        // Vertical text draws one column per mDrawTextList entry, each mTextHeight wide, and draws
        // each character downward. RTL starts at the right edge and steps left.
        if (areaText.isVerticalText) {
            float textStartX;
            if (areaText.isOrientationRTL) {
                textStartX = textLeft + textWidth;
            } else {
                textStartX = textLeft;
            }
            // The start X is an anchor on the first column that matches the paint alignment set in
            // applyTextLayout: left edge for 0, centre for 1, right edge for 2. For example,
            // left-to-right with align 1, width 300 and 2 columns of 50 gives 0 + (300-100)/2 + 25
            // = 125, the first column's centre.
            float vTextTotalW = areaText.mDrawTextList.size() * areaText.mTextHeight;
            switch (areaText.align) {
                case 0:
                    if (areaText.isOrientationRTL) {
                        textStartX = textLeft + vTextTotalW - areaText.mTextHeight;
                    }
                    break;
                case 1:
                    if (areaText.isOrientationRTL) {
                        textStartX = (textWidth + vTextTotalW) / 2.0f + textLeft - areaText.mTextHeight / 2.0f;
                    } else {
                        textStartX += (textWidth - vTextTotalW) / 2.0f + areaText.mTextHeight / 2.0f;
                    }
                    break;
                case 2:
                    if (!areaText.isOrientationRTL) {
                        textStartX += textWidth - vTextTotalW + areaText.mTextHeight;
                    }
                    break;
            }
            // This clamp stops the first column from starting outside the frame's start edge.
            if (areaText.isOrientationRTL) {
                if (textStartX > textLeft + textWidth) {
                    textStartX = textLeft + textWidth;
                }
            } else {
                if (textStartX < textLeft) {
                    textStartX = textLeft;
                }
            }
            float col = 0;
            Iterator<String> iterator = areaText.mDrawTextList.iterator();
            float startY = textTop;
            while (iterator.hasNext()) {
                String words = iterator.next();
                if (words == null) {
                    words = "";
                }
                // verticalAlign 1 centres each column by its own character count, and 2 aligns it
                // to the bottom. Other values keep the frame top.
                switch (areaText.verticalAlign) {
                    case 1:
                        startY = textTop + (textHeight - words.length() * areaText.mTextHeight) / 2.0f;
                        break;
                    case 2:
                        startY = textTop + textHeight - words.length() * areaText.mTextHeight;
                        break;
                }
                if (startY < textTop) {
                    startY = textTop;
                }
                float posY = 0;
                for (int i = 0; i < words.length(); i++) {
                    final char character = words.charAt(i);
                    float posX;
                    if (areaText.isOrientationRTL) {
                        posX = textStartX - col;
                    } else {
                        posX = textStartX + col;
                    }

                    canvas.drawText(String.valueOf(character), posX, startY + posY + areaText
                            .mTextBaseLine, areaText.mTextPaint);
                    posY += areaText.mTextHeight;
                }

                col += areaText.mTextHeight;
            }
        } else {
            // Rows are stacked mTextHeight apart. The block is placed at the top, centre (1) or
            // bottom (2) and never starts above the frame, and each row's baseline is offset by
            // mTextBaseLine.
            float row = 0;
            int textTotalH = (int) (areaText.mDrawTextList.size() * areaText.mTextHeight);
            float startY;
            switch (areaText.verticalAlign) {
                case 1:
                    startY = (textHeight - textTotalH) / 2.0f + textTop;
                    break;
                case 2:
                    startY = textHeight - textTotalH + textTop;
                    break;
                default:
                    startY = textTop;
                    break;
            }

            if (startY < textTop) {
                startY = textTop;
            }

            // startX is the left, centre or right of the frame, matching the paint alignment.
            float startX = textLeft;
            switch (areaText.align) {
                case 1:
                    startX += textWidth / 2.0f;
                    break;
                case 2:
                    startX += textWidth;
                    break;
                default:
                    break;
            }

            for (String words : areaText.mDrawTextList) {
                if (words == null) {
                    words = "";
                }
                canvas.drawText(words, startX, row + startY + areaText.mTextBaseLine, areaText.mTextPaint);

                row += areaText.mTextHeight;
            }
        }
    }

    public void drawScaled(TextEntity entity, Canvas canvas, int viewW, int viewH) {
        if (entity == null) {
            return;
        }
        // The entity is first centred in the view, then scaled about the view centre by the
        // smaller axis ratio, so it fits with its aspect ratio kept. An entity 900x250 in a
        // 450x450 view is drawn 450x125, centred. Save and restore keep these transforms off the
        // caller's canvas.
        final int saveCount = canvas.save();
        float scaleX = viewW * 1.0f / entity.width;
        float scaleY = viewH * 1.0f / entity.height;
        float scale = Math.min(scaleX, scaleY);
        canvas.scale(scale, scale, viewW / 2.0f, viewH / 2.0f);
        Debug.d("gwtest", "viewWidth:" + viewW + ",viewHeight:" + viewH);
        canvas.translate((viewW - entity.width) / 2.0f, (viewH - entity.height) / 2.0f);
        // A flipped background is mirrored with scale -1 and then shifted right by its width, so
        // it stays within 0..width.
        if (entity.backgroundBitmap != null) {
            if (entity.isUserOptHorizontalFlip) {
                if (flipMatrix == null) {
                    flipMatrix = new Matrix();
                }
                flipMatrix.reset();
                flipMatrix.setScale(-1, 1);
                flipMatrix.postTranslate(entity.backgroundBitmap.getWidth(), 0);
                canvas.drawBitmap(entity.backgroundBitmap, flipMatrix, null);
            } else {
                canvas.drawBitmap(entity.backgroundBitmap, 0, 0, null);
            }
        }
        drawContent(entity, canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Mirrors a rect across the vertical line at baseWidth/2 and returns a new RectF. Left 100 and
     * right 300 in width 900 become 600..800.
     */
    public RectF flipRect(RectF orizontalRect, float baseWidth) {
        float flipLeft = baseWidth - orizontalRect.right;
        float flipRight = baseWidth - orizontalRect.left;
        return new RectF(flipLeft, orizontalRect.top, flipRight, orizontalRect.bottom);
    }

    /**
     * Maps each editable frame from entity units to a bitmap of the given size, using the same
     * fit-and-centre as drawScaled. For entity 900x250 on 450x450, pw is 0.5 and ph is 1.8, so
     * frames scale by 0.5 and shift down (450-125)/2 = 162.5. Returns null for a null entity, no
     * editable pieces or a non-positive size. Missing frames become empty rects.
     */
    public RectF[] computeRects(TextEntity entity, int bitmapWidth, int bitmapHeight) {
        RectF[] rects = null;
        if (entity != null && entity.userOptEditableTextPieces != null && entity.userOptEditableTextPieces.size() >
                0 && bitmapWidth > 0 && bitmapHeight > 0) {
            rects = new RectF[entity.userOptEditableTextPieces.size()];
            for (int i = 0; i < rects.length; i++) {
                RectF ori = entity.userOptEditableTextPieces.get(i).contentFrame;
                if (ori == null) {
                    ori = new RectF();
                }
                RectF rect = entity.isUserOptHorizontalFlip ? flipRect(ori, entity.width) : new RectF(ori);
                float pw = bitmapWidth * 1.0f / entity.width;
                float ph = bitmapHeight * 1.0f / entity.height;
                if (pw < ph) {
                    rect.left *= pw;
                    rect.top *= pw;
                    rect.right *= pw;
                    rect.bottom *= pw;
                    float offsetY = (bitmapHeight - entity.height * pw) / 2;
                    rect.offset(0, offsetY);
                } else {
                    rect.left *= ph;
                    rect.top *= ph;
                    rect.right *= ph;
                    rect.bottom *= ph;
                    float offsetX = (bitmapWidth - entity.width * ph) / 2;
                    rect.offset(offsetX, 0);
                }
                rects[i] = rect;
            }
        }
        return rects;
    }

    /**
     * Turns each character matching the regex range into its first uppercase pinyin reading with a
     * tone number, padded by single spaces, and copies other characters unchanged. The trailing
     * space is removed. Any exception stops the conversion and returns what was built so far.
     */
    public static String toPinyin(String src) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
        char[] strChar = src.trim().toCharArray();
        StringBuilder result = new StringBuilder("");
        try {
            for (char aStrChar : strChar) {
                if (Character.toString(aStrChar).matches("[\u4e00-\u9fa5]+")) {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(aStrChar, format);
                    if (result.length() > 0 && result.charAt(result.length() - 1) != ' ') {
                        result.append(" ");
                    }
                    result.append(pinyins[0]);
                    result.append(" ");
                } else {
                    result.append(Character.toString(aStrChar));
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result.length() > 0 && result.charAt(result.length() - 1) == ' ') {
            result.deleteCharAt(result.length() - 1);
        }
        return result.toString();
    }

    /**
     * Clears the shared state so the next prepareEntity starts fresh. The flip matrix is recreated
     * on demand.
     */
    public void reset() {
        defaultText = null;
        showPinyin = false;
        flipMatrix = null;
    }
}
