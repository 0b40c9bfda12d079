/*
 * Holds a text block's content and style, and lays that text out to fit the block's content box.
 * setText and the Builder's create() both end in resolveDrawEssential. That method resets a shared
 * TextPaint, clamps the height bounds, works out a font size and hands off to a horizontal wrapper
 * or a vertical column splitter, both of which may shrink the size. They write lines, lineHeight
 * and ascent into one reused DrawTextEssential, and the paint is applied to it only when layout
 * succeeds. Separately, parseLocationInfoAndSetText builds text from date, location, weather or
 * temperature data, optionally inserted into a "{@}" template, and sends it through setText.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.EssenceEvaluable;
import com.renvozo.library.uxkit.util.codingUtil.EssenceField;
import com.renvozo.library.uxkit.util.weather.Weather;
import com.renvozo.library.uxkit.util.weather.WeatherRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sqrt;

/**
 * 文字素材块
 */
@EssenceEvaluable(value = "content")
public class TextPatch extends VisualPatch{

    /**
     * Displayed text. setText stores it after case conversion and truncation to textMaxCount,
     * while the Builder constructor copies originalText here unchanged.
     */
    @EssenceField(value = "content")
    private String text;

    /**
     * Template for generated text: when it contains "{@}", parseLocationInfoToText puts the parsed
     * value in place of that marker.
     */
    private String originalText;

    protected String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    private String mTranslatedText;

    public void setTranslatedText(String mTranslatedText){
        this.mTranslatedText = mTranslatedText;
    }

    public String getTranslatedText(){
        return mTranslatedText;
    }

    /**
     * Selects the parser used by parseLocationInfoToText. COMMON, TRANSLATE_ORI and
     * TRANSLATED_TEXT match no case there, so they produce null.
     */
    private TextType textType = TextType.COMMON;

    /**
     * For DATE this is a SimpleDateFormat pattern; for QTH it is a template whose c1, c2, c3 and
     * c4 tokens are replaced with place names.
     */
    private String textFormat;

    /**
     * Only the exact value "en_US" counts as English. That enables case conversion, the English
     * place and weather fields, and Locale.ENGLISH for dates.
     */
    private String language;

    private HorizontalAlign horizontalAlign = HorizontalAlign.LEFT;

    private VerticalAlign verticalAlign = VerticalAlign.CENTER;

    private boolean isVertical = false;

    private CaseString caseString = CaseString.KEEP;

    private boolean editable = false;

    /**
     * When true, parseLocationInfoAndSetText leaves the text untouched, so generated content
     * cannot overwrite a user's edit.
     */
    private boolean hasEdit = false;

    /**
     * 字体文件文件名
     */
    @EssenceField(value = "content")
    private String fontType;

    /**
     * Upper bound on line height, in pixels. resolveDrawEssential rewrites it: a value of 0 or
     * less becomes the content height, and it is clamped to the content height (or the width when
     * vertical). Repeated calls therefore keep the clamped value.
     */
    private float maxTextHeight = 0;

    /**
     * When non-zero, this is used directly as the starting text size. When zero, the starting size
     * is derived from maxTextHeight through the metrics ratio.
     */
    private float maxFontSize = 0;

    /**
     * Lower bound on line height. It sets maxTextLine and the shrink floor. If it stays 0, h / 0
     * is positive infinity and the int cast gives Integer.MAX_VALUE, so the line count is not
     * capped.
     */
    private float minTextHeight = 0;

    /**
     * Font-size floor used in both shrink paths. In the horizontal path, only the smaller of this
     * and minTextHeight * ratio applies.
     */
    private float minFontSize = 0;

    private boolean hasShadow = false;

    /**
     * When null, resolveDrawEssential derives the shadow offset and radius from the final text
     * size instead.
     */
    private PointF shadowOffset;

    private int shadowColor = 0;

    @EssenceField(value = "content")
    private int textColor = Color.BLACK;

    /**
     * setText truncates the text to this many chars; 0 or a negative value disables truncation.
     */
    private int textMaxCount = DEFAULT_TEXT_MAX_COUNT;

    /**
     * Written by resolveDrawEssential: the most lines that fit at minTextHeight. The horizontal
     * wrapper stops adding lines at this count.
     */
    public int maxTextLine;

    /**
     * Created lazily and reused across layouts; it receives the wrapped lines, lineHeight, ascent
     * and, on success, the paint.
     */
    private DrawTextEssential drawTextEssential;

    private boolean fakeBold = false;

    public static final int DEFAULT_TEXT_MAX_COUNT = 10000;

    private boolean isOrientationRTL = true;

    /**
     * A null or empty input becomes "". Otherwise the text is case-converted first and then
     * truncated: with textMaxCount 10, "Hello World!" becomes "Hello Worl". Layout always runs
     * again afterwards.
     */
    public TextPatch setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            String s = getCaseStringIfNeed(text);
            this.text = textMaxCount > 0 && s.length() > textMaxCount ? s.substring(0, textMaxCount) : s;
        } else {
            this.text = "";
        }
        resolveDrawEssential();
        return this;
    }

    public String getText() {
        return text;
    }

    public TextPatch setFakeBold(boolean fakeBold) {
        this.fakeBold = fakeBold;
        return this;
    }

    public boolean hasEdit() {
        return hasEdit;
    }

    public TextPatch setHasEdit(boolean hasEdit) {
        this.hasEdit = hasEdit;
        return this;
    }

    public boolean isOrientationRTL() {
        return isOrientationRTL;
    }

    public boolean isFakeBold() {
        return fakeBold;
    }

    public TextType getTextType() {
        return textType;
    }

    public String getTextFormat() {
        return textFormat;
    }

    public String getLanguage() {
        return language;
    }

    public String getFontType() {
        return fontType;
    }

    public float getMaxTextHeight() {
        return maxTextHeight;
    }

    public float getMaxFontSize() {
        return maxFontSize;
    }

    public float getMinTextHeight() {
        return minTextHeight;
    }

    public boolean hasShadow() {
        return hasShadow;
    }

    public PointF getShadowOffset() {
        return shadowOffset;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextMaxCount() {
        return textMaxCount;
    }

    public HorizontalAlign getHorizontalAlign() {
        return horizontalAlign;
    }

    public VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public boolean isEditable() {
        return editable;
    }

    public CaseString getCaseString() {
        return caseString;
    }

    /**
     * Unlike setText, this does not call resolveDrawEssential, so the paint's shadow stays as it
     * was until the next layout.
     */
    public TextPatch setHasShadow(boolean hasShadow){
        this.hasShadow = hasShadow;
        return this;
    }

    /**
     * Does not re-run layout; the paint colour changes only on the next resolveDrawEssential call.
     */
    public TextPatch setTextColor(int textColor){
        this.textColor = textColor;
        return this;
    }
    /**
     * 解析测量以及参数，在应用会话期间调用，文案，尺寸变化时调用即可
     */

    public void resolveDrawEssential() {
        // One instance is kept for the life of the patch, so readers of getDrawTextEssential see
        // each new layout.
        if (drawTextEssential == null) {
            drawTextEssential = new DrawTextEssential();
        }
        TextPaint paint = drawTextEssential.getPaint();
        if (paint == null) {
            paint = new TextPaint();
        }
        // Reset clears the size, alignment and shadow layer left by a previous layout before they
        // are set again.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(false);
        paint.setColor(textColor);
        // Provisional size. For vertical text the paint's alignment comes from horizontalAlign all
        // the same.
        paint.setTextSize(maxFontSize != 0 ? maxFontSize : maxTextHeight);
        Typeface typeface = FontLoader.loadTypeface(BaseApplication.getApplication(), fontType);
        paint.setTypeface(typeface);
        final float contentWidth = getContentWidth();
        final float contentHeight = getContentHeight();
        // With an empty content box this returns before applyPaint, so neither the lines nor the
        // applied paint are rebuilt.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        switch (horizontalAlign) {
            case LEFT:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case CENTER:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case RIGHT:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
        }
        // Defaults the height bound to the full content height when no positive value was given.
        if (maxTextHeight <= 0) {
            maxTextHeight = contentHeight;
        }
        // Sizes the paint to the line height for now, only so the metrics below can be measured at
        // a known size.
        if (maxFontSize == 0) {
            paint.setTextSize(maxTextHeight);
        }
        final float textSize = paint.getTextSize();
        final Paint.FontMetrics fm = paint.getFontMetrics();
        // Converts a line height to a font size. At size 100 with top -95 and bottom 25, a line is
        // 120 tall and ratio is about 0.833, so a 60-pixel line maps to size 50.
        final float ratio = textSize / (fm.bottom - fm.top);
        final float w = contentWidth;
        final float h = contentHeight;
        // Vertical text stacks columns across the width, so its line height is clamped to w rather
        // than h. Example: maxTextHeight 200, h 100, minTextHeight 40 gives maxTextHeight 100 and
        // minTextHeight 20, keeping their proportion.
        if (isVertical) {
            if (maxTextHeight > w) {
                minTextHeight *= w / maxTextHeight;
                maxTextHeight = w;
            }
        } else {
            if (maxTextHeight > h) {
                minTextHeight *= h / maxTextHeight;
                maxTextHeight = h;
            }
        }
        // Keeps min at or below max, so the shrink floor never exceeds the starting size.
        if (minTextHeight > maxTextHeight) {
            minTextHeight = maxTextHeight;
        }
        // The 0.03 tolerance counts nearly whole lines as full: h 100 over minTextHeight 33.5 is
        // 2.985, plus 0.03 gives 3.015, so maxTextLine is 3.
        if (isVertical) {
            maxTextLine = (int) (w / minTextHeight + 0.03f);
        } else {
            maxTextLine = (int) (h / minTextHeight + 0.03f);
        }
        // Turns the clamped line height into the actual font size. An explicit maxFontSize is left
        // as set.
        if (maxFontSize == 0) {
            paint.setTextSize(maxTextHeight * ratio);
        }
        // Any exception from the layout helpers ends the method before the shadow is set and
        // before applyPaint.
        try {
            if (isVertical) {
                resolveVerticalTextLinesAndSize(paint, ratio, drawTextEssential);
            } else {
                resolveTextLinesAndSize(paint, ratio, drawTextEssential);
            }
        } catch (Exception e) {
            return;
        }
        final float adjustedTextSize = paint.getTextSize();
        final float posX = 0;
        // The default shadow scales with the final size: at size 50 it is offset 2 down, with
        // radius 4.5.
        final float posY = 0.04f * adjustedTextSize;
        final float radius = 0.09f * adjustedTextSize;
        if (hasShadow) {
            if (shadowOffset != null) {
                // An explicit offset uses a fixed radius of 3 instead of the size-based one.
                paint.setShadowLayer(3f, shadowOffset.x, shadowOffset.y, shadowColor);
            } else {
                paint.setShadowLayer(radius, posX, posY, shadowColor);
            }
        }
        // Reached only after a successful layout, so the applied paint carries the final, possibly
        // shrunken, size.
        drawTextEssential.applyPaint(paint);
    }

    /**
     * Wraps each logical line greedily to the content width and counts lines. If more lines result
     * than fit the height, it picks a smaller size and calls itself again with the same paint,
     * stopping once the size no longer changes or the text fits.
     */
    private void resolveTextLinesAndSize(TextPaint paint, float ratio, DrawTextEssential output) {
        if (paint == null) {
            return;
        }
        final float textSize = paint.getTextSize();
        // Line height tracks the paint's current size, which changes between recursive passes.
        output.lineHeight = textSize / ratio;
        final float width = getContentWidth();
        final float height = getContentHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Distance from the top of a line to its baseline.
        output.ascent = -fm.top;
        // Fractional number of lines that fit; it is never below 1, so a box shorter than one line
        // still allows one.
        final float floatLineNum = height / output.lineHeight < 1 ? 1 : (height / output.lineHeight);
        int lineNum = 0;
        int logicLineWidth;
        String currentText;
        // Clears the lines of the previous layout or recursive pass before wrapping again.
        if (output.lines != null) {
            output.lines.clear();
        }
        currentText = text;
        if (!TextUtils.isEmpty(currentText)) {
            logicLineWidth = 0;
            final List<String> tempLines = new ArrayList<>();
            // Scanner splits the text on line breaks, so "\r\n" and "\n" both end a logical line.
            final Scanner scanner = new Scanner(currentText);
            while (scanner.hasNextLine()) {
                tempLines.add(scanner.nextLine());
            }
            scanner.close();
            //判断是否有空行，由于scanner 会跳过用户输入的最后一个换行符，故这里需要额外添加一个空白行
            if (currentText.charAt(currentText.length() - 1) == '\n') {
                tempLines.add("");
            }
            loop:
            for (String logicLine : tempLines) {
                if (!TextUtils.isEmpty(logicLine)) {
                    int start = 0;
                    final int length = logicLine.length();
                    while (start < length) {
                        // breakText measures forwards and returns how many chars from start fit
                        // within width.
                        logicLineWidth = paint.breakText(logicLine, start, length, true, width, null);
                        if (logicLineWidth <= 0) {
                            // At least one char per line, even when a single glyph is wider than width.
                            logicLineWidth = Character.charCount(logicLine.codePointAt(start));
                        }
                        String temp = logicLine.substring(start, start + logicLineWidth);
                        // Each wrapped piece gets a trailing space; empty logical lines are added
                        // without one.
                        output.lines.add(temp.concat(" "));
                        start += logicLineWidth;
                        ++lineNum;
                        // Stops once maxTextLine is reached. The overflow check below then only
                        // sees up to that many lines.
                        if (lineNum >= maxTextLine) {
                            break loop;
                        }
                    }
                } else {
                    //空白行也算堆叠数
                    output.lines.add(logicLine);
                    ++lineNum;
                }
                // Also ends the loop after an empty line, which counts toward the limit too.
                if (lineNum >= maxTextLine) {
                    break loop;
                }
            }
            // Lines allowed at the current size. The 0.03 tolerance lets a height of 2.98 lines
            // count as 3.
            final int lineNumAllow = (int) (0.03f + floatLineNum);
            if (lineNum > lineNumAllow) {
                final float minFontSize = 0.5f;
                final int lineNumDiff = lineNum - (int) floatLineNum;
                // lineNumDiff / 3 is integer division. With height 300 and lineHeight 100
                // (floatLineNum 3), 8 lines give a diff of 5, 5 / 3 = 1 and heightAllow 4. A diff
                // of 2 gives 0, raised to 0.5, so heightAllow is 3.5. A diff of 1 gives 3.1.
                float heightAllow = lineNumDiff > 1
                        ? max(min(lineNumDiff / 3, 4), minFontSize) + floatLineNum
                        : 0.1f + floatLineNum; //0.1 容错
                // Height divided by the target line count gives a new line height, and ratio turns
                // it into a font size: heightAllow 4 over height 300 gives 75 * ratio.
                float changeSize = 1.0f * height / heightAllow * ratio;
                // Floors the shrink at the smaller of the field minFontSize and minTextHeight *
                // ratio. Because of that min, a zero in either one removes the floor.
                changeSize = max(changeSize, min(this.minFontSize, minTextHeight * ratio));
                // When the floor is reached, changeSize equals textSize and the recursion stops
                // with the text still overflowing.
                if (changeSize != textSize) {
                    paint.setTextSize(changeSize);
                    resolveTextLinesAndSize(paint, ratio, output);
                }
            }
        }
    }

    /**
     * Lays text out in columns of square cells, one line height on each side. If the padded cell
     * count exceeds the grid, it estimates a size from the area and steps it down until the text
     * fits or the floor is reached, then cuts the text into columns.
     */
    private void resolveVerticalTextLinesAndSize(TextPaint paint, float ratio, DrawTextEssential output) {
        if (paint == null) {
            return;
        }
        final float textSize = paint.getTextSize();
        output.lineHeight = textSize / ratio;
        final float w = getContentWidth();
        final float h = getContentHeight();
        // 加上误差防止字少时放不下
        final float charWidth = output.lineHeight;
        // Despite the names, maxWordsPerLine counts the columns that fit across w, and maxWordsNum
        // counts the chars that fit down one column of height h.
        int maxWordsPerLine = (int) (w / charWidth + 0.03f);
        int maxWordsNum = (int) (h / charWidth + 0.03f);
        if (output.lines != null) {
            output.lines.clear();
        }
        String currentText = text;
        if (!TextUtils.isEmpty(currentText)) {
            // Cell count including the padding that newlines add; see getTextCount.
            int dstTextSize = getTextCount(currentText, maxWordsNum);
            if (dstTextSize > 0) {
                // Shrinks only when the cells overflow the grid and the size is not already at the
                // minTextHeight floor.
                if (dstTextSize > (maxWordsNum * maxWordsPerLine) && textSize != minTextHeight * ratio) {
                    // Starts from square cells that share the whole area: with w 200, h 300 and 24
                    // cells, sqrt(2500) gives a 50-pixel cell, times ratio for the font size. The
                    // start is never below the font floor.
                    float maxTextSize = max((float) (sqrt(h * w / dstTextSize) * ratio),
                            max(minFontSize, minTextHeight * ratio));
                    // Steps the size down by 0.1 and re-measures the grid each time. Once the size
                    // drops to minTextHeight * ratio or below, it is pinned there.
                    while (true) {
                        output.lineHeight = maxTextSize / ratio;
                        maxWordsPerLine = (int) (w / output.lineHeight + 0.03f);
                        maxWordsNum = (int) (h / output.lineHeight + 0.03f);
                        if (getTextCount(currentText, maxWordsNum) > (maxWordsPerLine * maxWordsNum)) {
                            maxTextSize -= 0.1f;
                            if (!(maxTextSize <= minTextHeight * ratio)) {
                                continue;
                            }
                            maxTextSize = minTextHeight * ratio;
                        }
                        paint.setTextSize(maxTextSize);
                        break;
                    }
                }
                output.ascent = -paint.getFontMetrics().top; //竖排ascent算字体自身的
                // Builds the columns. A newline ends the current column, and a full column of
                // maxWordsNum chars also ends it. "AB\n\nC" gives "AB", "" (the repeated newline)
                // and "C". Work stops once the columns fill the width.
                int wordCount = 0;
                int i = 0;
                for (; i < currentText.length(); ++i) {
                    final char ch = currentText.charAt(i);
                    if (ch == '\n') {
                        if (wordCount > 0) {
                            output.lines.add(currentText.substring(i - wordCount, i));
                            wordCount = 0;
                            if (output.lines.size() >= maxWordsPerLine) {
                                break;
                            }
                        }
                        if (i == 0 //第一个就换行 或者最后一个换行 要单独处理，通常导致空一列
                                || i == currentText.length() - 1
                                || (i > 0 && currentText.charAt(i - 1) == '\n')) //连续%n，也需要占列
                        {
                            output.lines.add("");
                            if (output.lines.size() >= maxWordsPerLine) break;
                        }
                        continue;
                    }
                    ++wordCount;
                    // A full column is cut at the current char, and the next char starts a new
                    // column.
                    if (wordCount == maxWordsNum) {
                        output.lines.add(currentText.substring(i + 1 - wordCount, i + 1));
                        if (output.lines.size() >= maxWordsPerLine) {
                            break;
                        }
                        wordCount = 0;
                    }
                }
                // The unfinished last column is kept only if the width still has room.
                if (wordCount > 0 && output.lines.size() < maxWordsPerLine) {
                    output.lines.add(currentText.substring(i - wordCount, i));
                }
            }
        }
    }

    /**
     * 统计包含空白字符在内的字符数
     */
    private static int getTextCount(String text, int wordsPerLine) {
        // Each char counts 1. A newline pads a partly filled column up to wordsPerLine. A leading,
        // trailing or repeated newline adds a whole empty column. With 4 per column, "AB\nCDEFG"
        // counts 2 + 2 padding + 4 + 1 = 9. Null gives 0.
        if (text != null) {
            int count = 0;
            int i = 0;
            int wordCount = 0;
            for (; i < text.length(); ++i) {
                final char ch = text.charAt(i);
                if (ch == '\n') {
                    if (wordCount > 0) {
                        count += wordsPerLine - wordCount;
                        wordCount = 0;
                    }
                    if (i == 0 //第一个就换行
                            || i == text.length() - 1 //最后一个换行
                            || (i > 0 && text.charAt(i - 1) == '\n')) //连续%n
                    {
                        count = count + wordsPerLine; //字数占一列计算
                    }
                    continue;
                }
                ++wordCount;
                if (wordCount == wordsPerLine) {
                    wordCount = 0;
                }
                ++count;
            }
            return count;
        }
        return 0;
    }

    protected TextPatch(Parcel in) {
        // Only the superclass state is restored from the parcel; every text field here keeps its
        // declared default.
        super(in);
    }

    /**
     * 文本内容可能为片外/用户自己输入的内容，此处应该可配是否将文本全部大写/小写等转换操作
     */
    protected String getCaseStringIfNeed(String text) {
        // Converts only English text, and only when a mode other than KEEP is set. FIRST_CAP
        // changes just the first char: "hello world" becomes "Hello world".
        if (!TextUtils.isEmpty(text) && isEnglishText(getLanguage()) && !caseString.equals(CaseString.KEEP)) {
            switch (caseString) {
                case CAPS:
                    text = text.toUpperCase();
                    break;
                case LOWER:
                    text = text.toLowerCase();
                    break;
                case FIRST_CAP:
                    if (text.length() > 0) {
                        text = text.substring(0, 1).toUpperCase() + text.substring(1);
                    }
                    break;
            }
        }
        return text;
    }

    public DrawTextEssential getDrawTextEssential() {
        return drawTextEssential;
    }

    public enum HorizontalAlign {
        LEFT(0),
        CENTER(1),
        RIGHT(2);
        HorizontalAlign(int align) {
            this.alignInt = align;
        }

        final int alignInt;

        /**
         * Linear scan over the values; an unknown code falls back to LEFT.
         */
        public static HorizontalAlign enumOf(int align) {
            HorizontalAlign[] aligns = HorizontalAlign.values();
            for (HorizontalAlign a : aligns) {
                if (a.alignInt == align) {
                    return a;
                }
            }
            return LEFT;
        }
    }

    public enum VerticalAlign {
        TOP(0),
        CENTER(1),
        BOTTOM(2);
        VerticalAlign(int align) {
            this.alignInt = align;
        }

        final int alignInt;

        /**
         * An unknown code falls back to TOP, although the patch and Builder fields default to
         * CENTER.
         */
        public static VerticalAlign enumOf(int align) {
            VerticalAlign[] aligns = VerticalAlign.values();
            for (VerticalAlign a : aligns) {
                if (a.alignInt == align) {
                    return a;
                }
            }
            return TOP;
        }
    }

    public enum CaseString {
        KEEP(0),
        CAPS(1),
        LOWER(2),
        FIRST_CAP(3);

        CaseString(int value) {
            caseInt = value;
        }

        final int caseInt;

        /**
         * An unknown code falls back to KEEP, which disables case conversion.
         */
        public static CaseString enumOf(int value) {
            CaseString[] values = CaseString.values();
            for (CaseString a : values) {
                if (a.caseInt == value) {
                    return a;
                }
            }
            return KEEP;
        }
    }

    public enum TextType {
        COMMON(0),
        DATE(1),
        QTH(2),
        WEATHER(3),
        TEMPERATURE(4),
        TRANSLATE_ORI(5),
        TRANSLATED_TEXT(6),
        ;

        final int typeInt;

        TextType(int type) {
            typeInt = type;
        }

        /**
         * An unknown code falls back to COMMON, which yields no generated text.
         */
        public static TextType enumOf(int type) {
            TextType[] values = TextType.values();
            for (TextType t : values) {
                if (t.typeInt == type) {
                    return t;
                }
            }
            return COMMON;
        }
    }

    protected boolean isEnglishText(String language) {
        // Exact, case-sensitive match, so "en" or "en-US" is not treated as English.
        return LANGUAGE_EN_US.equals(language);
    }

    /**
     * 英文语言标识
     */
    protected static final String LANGUAGE_EN_US = "en_US";

    /**
     * text is copied from originalText without case conversion or truncation, and no layout runs
     * here; create() calls resolveDrawEssential afterwards.
     */
    public TextPatch(Builder builder) {
        super(builder);
        originalText = builder.originalText;
        text = builder.originalText;
        textType = builder.textType;
        textFormat = builder.textFormat;
        language = builder.language;
        horizontalAlign = builder.horizontalAlign;
        verticalAlign = builder.verticalAlign;
        isVertical = builder.vertical;
        caseString = builder.caseString;
        editable = builder.editable;
        fontType = builder.fontType;
        maxTextHeight = builder.maxTextHeight;
        maxFontSize = builder.maxFontSize;
        minTextHeight = builder.minTextHeight;
        minFontSize = builder.minFontSize;
        hasShadow = builder.hasShadow;
        shadowOffset = builder.shadowOffset;
        shadowColor = builder.shadowColor;
        textColor = builder.textColor;
        textMaxCount = builder.textMaxCount;
    }

    public TextPatch(VisualPatch in) {
        // Only the superclass part is copied; the text settings keep their declared defaults.
        super(in);
    }

    /**
     * Collects text settings and hands them to the TextPatch constructor; create() also performs
     * the first layout.
     */
    public static class Builder extends VisualPatchBuilder{

        private String originalText;

        public TextPatch.Builder setOriginalText(String originalText) {
            this.originalText = originalText;
            return this;
        }

        private TextType textType = TextType.COMMON;

        public TextPatch.Builder setTextType(TextType textType) {
            this.textType = textType;
            return this;
        }

        private String textFormat;

        public TextPatch.Builder setTextFormat(String textFormat) {
            this.textFormat = textFormat;
            return this;
        }

        private String language;

        public TextPatch.Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        private HorizontalAlign horizontalAlign = HorizontalAlign.LEFT;

        public TextPatch.Builder setHorizontalAlign(HorizontalAlign horizontalAlign) {
            this.horizontalAlign = horizontalAlign;
            return this;
        }

        private VerticalAlign verticalAlign = VerticalAlign.CENTER;

        public TextPatch.Builder setVerticalAlign(VerticalAlign verticalAlign) {
            this.verticalAlign = verticalAlign;
            return this;
        }

        private boolean vertical = false;

        public TextPatch.Builder setVertical(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        public boolean isVertical() {
            return vertical;
        }

        private CaseString caseString = CaseString.KEEP;

        public TextPatch.Builder setCaseString(CaseString caseString) {
            this.caseString = caseString;
            return this;
        }

        private boolean editable;

        public TextPatch.Builder setEditable(boolean editable) {
            this.editable = editable;
            return this;
        }

        private String fontType;

        public TextPatch.Builder setFontType(String fontType) {
            this.fontType = fontType;
            return this;
        }

        private float maxTextHeight = 0;

        public TextPatch.Builder setMaxTextHeight(float maxTextHeight) {
            this.maxTextHeight = maxTextHeight;
            return this;
        }

        private float maxFontSize = 0;

        public TextPatch.Builder setMaxFontSize(float maxFontSize) {
            this.maxFontSize = maxFontSize;
            return this;
        }

        private float minTextHeight = 0;

        private float minFontSize = 0;

        public float getMinFontSize() {
            return minFontSize;
        }

        public TextPatch.Builder setMinTextHeight(float minTextHeight) {
            this.minTextHeight = minTextHeight;
            return this;
        }

        public TextPatch.Builder setMinFontSize(float minFontSize) {
            this.minFontSize = minFontSize;
            return this;
        }

        private boolean hasShadow = false;

        public TextPatch.Builder setHasShadow(boolean hasShadow) {
            this.hasShadow = hasShadow;
            return this;
        }

        /**
         * Defaults to a non-null (0, 0), so built patches with a shadow use radius 3 and no offset
         * unless null is set explicitly.
         */
        private PointF shadowOffset = new PointF(0, 0);

        public TextPatch.Builder setShadowOffset(PointF shadowOffset) {
            this.shadowOffset = shadowOffset;
            return this;
        }

        private int shadowColor = 0;

        public TextPatch.Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        private int textColor = Color.BLACK;

        public TextPatch.Builder setTextColor(int textColor){
            this.textColor = textColor;
            return this;
        }

        private int textMaxCount = DEFAULT_TEXT_MAX_COUNT;

        public Builder() {
            super();
        }

        public Builder(int width, int height) {
            super(width, height);
        }

        public Builder(int width, int height, int minWidth, int minHeight) {
            super(width, height, minWidth, minHeight);
        }

        public TextPatch create(){
            // Layout must follow construction, because the constructor assigns text directly and
            // skips setText.
            TextPatch textPatch = new TextPatch(this);
            textPatch.resolveDrawEssential();
            return textPatch;
        }

        @Override
        public VisualPatch build() {
            // Routes the generic build through create(), so the first layout also runs there.
            return create();
        }
    }

    /**
     * 匹配替换字符串
     */
    private static final String REPLACEMENT_TAG = "\\{@\\}";

    /**
     * 城市格式化
     */
    private static final String FORMAT_CITY = "c4";
    /**
     * 国家格式化
     */
    private static final String FORMAT_COUNTRY = "c1";
    /**
     * 省份格式化
     */
    private static final String FORMAT_PROVINCE = "c2";
    /**
     * 区域格式化
     */
    private static final String FORMAT_AREA = "c3";

    private static final String TAG = "TextPatch";

    /**
     * 默认文案
     */
    private static final String DEFAULT_TEXT_TRANSLATE = "Life was like a box of chocolates. You never know what you're gonna get.";

    public void parseLocationInfoAndSetText(Context context, Weather weather) {
        // An empty or null parse result leaves the current text unchanged.
        if (!hasEdit) {
            String translateText = parseLocationInfoToText(context, weather);
            if (!TextUtils.isEmpty(translateText)) {
                setText(translateText);
            }
        }
    }

    /**
     * @param context 用于获取默认的位置信息 @see WeatherRequest#getDefaultWeather
     * @param weather 位置信息
     */
    protected String parseLocationInfoToText(Context context, Weather weather) {
        // Types not listed in the switch leave parsedText null, and the method then returns null.
        final boolean isEnglish = isEnglishText(getLanguage());
        String parsedText = null;
        switch (textType) {
            case TEMPERATURE:
                parsedText = parseTemperatureText(context, weather);
                break;
            case DATE:
                parsedText = parseDateTime(weather, isEnglish);
                break;
            case QTH:
                parsedText = parseGeoText(context, weather, isEnglish);
                break;
            case WEATHER:
                parsedText = parseWeatherText(context, weather, isEnglish);
                break;
        }
        if (!TextUtils.isEmpty(parsedText)) {
            String patchedText = getOriginalText();
            // With originalText "Today: {@}" and parsed "Sunny", the result is "Today: Sunny".
            // replaceAll reads the parsed value as a regex replacement, so "$" and "\" in it have
            // special meaning.
            if (!TextUtils.isEmpty(patchedText) && patchedText.contains("{@}")) {
                parsedText = patchedText.replaceAll(REPLACEMENT_TAG, parsedText);
            }
        }
        return parsedText;
    }

    /**
     * Formats the current time with textFormat. It returns null when the format is empty or the
     * pattern is rejected, since that exception is caught and logged.
     */
    private String parseDateTime(Weather weather, boolean isEnglish) {
        String dateTime = null;
        boolean isFormatEmpty = TextUtils.isEmpty(textFormat);
        try {
            if (!isFormatEmpty) {
                SimpleDateFormat sdf = new SimpleDateFormat(textFormat, isEnglish ? Locale.ENGLISH : Locale.CHINESE);
                dateTime = sdf.format(new Date());
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return dateTime;
    }

    protected String parseGeoText(Context context, Weather weather, boolean isEnglish) {
        // Tokens are replaced in the order c1, c2, c4, c3. A place name that itself contains a
        // later token would be replaced again, and a name from getAreaText is case-converted
        // before insertion.
        String geoText = textFormat;
        if (!TextUtils.isEmpty(geoText)) {
            if (geoText.contains(FORMAT_COUNTRY)) {
                String country = getAreaText(context, weather, FORMAT_COUNTRY, isEnglish);
                country = getCaseStringIfNeed(country);
                geoText = geoText.replaceAll(FORMAT_COUNTRY, country);
            }
            if (geoText.contains(FORMAT_PROVINCE)) {
                String province = getAreaText(context, weather, FORMAT_PROVINCE, isEnglish);
                province = getCaseStringIfNeed(province);
                geoText = geoText.replaceAll(FORMAT_PROVINCE, province);
            }
            if (geoText.contains(FORMAT_CITY)) {
                String city = getAreaText(context, weather, FORMAT_CITY, isEnglish);
                city = getCaseStringIfNeed(city);
                geoText = geoText.replaceAll(FORMAT_CITY, city);
            }
            if (geoText.contains(FORMAT_AREA)) {
                String area = getAreaText(context, weather, FORMAT_AREA, isEnglish);
                area = getCaseStringIfNeed(area);
                geoText = geoText.replaceAll(FORMAT_AREA, area);
            }
        }
        // If the result mentions "the earth" in any letter case, the whole text becomes exactly
        // "The Earth".
        if (!TextUtils.isEmpty(geoText) && geoText.toLowerCase().contains("the earth")) {
            geoText = "The Earth";
        }
        return geoText;
    }

    /**
     * Uses the live weather field for the requested level and language. When that is null or empty
     * it takes the same field from WeatherRequest's default weather. A format other than the four
     * tokens returns null.
     */
    private String getAreaText(Context context, Weather weather, String areaFormat, boolean isEnglish) {
        String anchorAreaText = null;
        if (FORMAT_COUNTRY.equals(areaFormat)) {
            if (isEnglish) {
                if (weather != null) {
                    anchorAreaText = weather.getContury_en();
                }
                if (TextUtils.isEmpty(anchorAreaText)) {
                    anchorAreaText = WeatherRequest.getDefaultWeather(context).getContury_en();
                }

            } else {
                if (weather != null) {
                    anchorAreaText = weather.getContury();
                }
                if (TextUtils.isEmpty(anchorAreaText)) {
                    anchorAreaText = WeatherRequest.getDefaultWeather(context).getContury();
                }
            }
        } else if (FORMAT_PROVINCE.equals(areaFormat)) {
            if (isEnglish) {
                if (weather != null) {
                    anchorAreaText = weather.getProvince_en();
                }
                if (TextUtils.isEmpty(anchorAreaText)) {
                    anchorAreaText = WeatherRequest.getDefaultWeather(context).getProvince_en();
                }
            } else {
                if (weather != null) {
                    anchorAreaText = weather.getProvince();
                }
                if (TextUtils.isEmpty(anchorAreaText)) {
                    anchorAreaText = WeatherRequest.getDefaultWeather(context).getProvince();
                }
            }
        } else if (FORMAT_AREA.equals(areaFormat)) {
            if (isEnglish) {
                if (weather != null) {
                    anchorAreaText = weather.getArea_en();
                }
                if (TextUtils.isEmpty(anchorAreaText)) {
                    anchorAreaText = WeatherRequest.getDefaultWeather(context).getArea_en();
                }
            } else {
                if (weather != null) {
                    anchorAreaText = weather.getArea();
                }
                if (TextUtils.isEmpty(anchorAreaText)) {
                    anchorAreaText = WeatherRequest.getDefaultWeather(context).getArea();
                }
            }
        } else if (FORMAT_CITY.equals(areaFormat)) {
            if (isEnglish) {
                if (weather != null) {
                    anchorAreaText = weather.getCity_en();
                }
                if (TextUtils.isEmpty(anchorAreaText)) {
                    anchorAreaText = WeatherRequest.getDefaultWeather(context).getCity_en();
                }
            } else {
                if (weather != null) {
                    anchorAreaText = weather.getCity();
                }
                if (TextUtils.isEmpty(anchorAreaText)) {
                    anchorAreaText = WeatherRequest.getDefaultWeather(context).getCity();
                }
            }
        }
        return anchorAreaText;
    }

    /**
     * Uses the live weather description in English or the other language, falling back to the
     * default weather when it is missing or empty.
     */
    private String parseWeatherText(Context context, Weather weather, boolean isEnglish) {
        String weatherText = null;
        if (isEnglish) {
            if (weather != null) {
                weatherText = weather.getWeather_en();
            }
            if (TextUtils.isEmpty(weatherText)) {
                weatherText = WeatherRequest.getDefaultWeather(context).getWeather_en();
            }
        } else {
            if (weather != null) {
                weatherText = weather.getWeather();
            }
            if (TextUtils.isEmpty(weatherText)) {
                weatherText = WeatherRequest.getDefaultWeather(context).getWeather();
            }
        }
        return weatherText;
    }

    /**
     * Temperature has a single field for all languages, with the same fallback to the default
     * weather.
     */
    private String parseTemperatureText(Context context, Weather weather) {
        String temperatureText = null;
        if (weather != null) {
            temperatureText = weather.getTemp();
        }
        if (TextUtils.isEmpty(temperatureText)) {
            temperatureText = WeatherRequest.getDefaultWeather(context).getTemp();
        }
        return temperatureText;
    }

    /**
     * 是否为扫描到的文本素材块(动态位置),除了翻译素材被判定为非文扫文本
     *
     * @return 文本是否可能包含位置信息
     */
    public boolean isTextMayContainsLocationInfo() {
        // True only for DATE, QTH, WEATHER and TEMPERATURE, the types that parseLocationInfoToText
        // fills.
        return textType != TextType.COMMON && textType != TextType.TRANSLATE_ORI && textType != TextType.TRANSLATED_TEXT;
    }

    public interface TextPatchPredicate{

        /**
         * Returns whether the given patch matches.
         */
        boolean test(TextPatch patch);

    }

}
