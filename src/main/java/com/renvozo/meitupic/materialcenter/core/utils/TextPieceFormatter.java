/*
 * Singleton that works out the display text of a text piece, replacing a date piece's text with
 * today's date in a chosen pattern and locale before applying case, and draws a plain round
 * weather icon.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文字素材块的默认显示文字（日期按格式取当天）与天气图标
 */
public class TextPieceFormatter {
    private static final int WEATHER_ICON_SIZE = 64;

    private static final TextPieceFormatter instance = new TextPieceFormatter();

    public static TextPieceFormatter getInstance() {
        return instance;
    }

    /**
     * @param textCase 1 大写，2 小写，其它不变
     */
    public String format(int contentType, String defaultText, String format, String language, int textCase) {
        String text = defaultText;
        if (contentType == StickerEntity.InnerPiece.PIECE_CONTENT_TYPE_TEXT__DATE) {
            // An empty language falls back to the device's default locale.
            Locale locale = TextUtils.isEmpty(language) ? Locale.getDefault() : new Locale(language);
            try {
                // An empty pattern uses yyyy.MM.dd; an invalid pattern throws
                // IllegalArgumentException and the same fallback pattern is used instead.
                text = new SimpleDateFormat(TextUtils.isEmpty(format) ? "yyyy.MM.dd" : format, locale).format(new Date());
            } catch (IllegalArgumentException e) {
                text = new SimpleDateFormat("yyyy.MM.dd", locale).format(new Date());
            }
        }
        // A null default text on a non-date piece comes back as null; case conversion uses the
        // default locale, not the piece's language.
        if (text != null) {
            if (textCase == 1) {
                text = text.toUpperCase();
            } else if (textCase == 2) {
                text = text.toLowerCase();
            }
        }
        return text;
    }

    /**
     * 天气图标：给定颜色的实心圆
     */
    public Bitmap createWeatherIconBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(WEATHER_ICON_SIZE, WEATHER_ICON_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The circle is centered with radius half the 64-pixel side, so it touches all four edges
        // and the corners stay transparent.
        new Canvas(bitmap).drawCircle(WEATHER_ICON_SIZE / 2f, WEATHER_ICON_SIZE / 2f, WEATHER_ICON_SIZE / 2f, paint);
        return bitmap;
    }
}
