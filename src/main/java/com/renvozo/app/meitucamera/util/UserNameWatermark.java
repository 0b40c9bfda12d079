/*
 * Draws a name watermark: a scaled icon at the left of a transparent bitmap, followed by "@" and
 * the user name rendered through a TextPatch. All sizes scale with the target image width. An
 * empty name or the fixed missing-name placeholder yields null. The returned bitmap spans the
 * image width minus a 20 pixel right padding.
 */
package com.renvozo.app.meitucamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatch;
import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.TextPatchDrawable;

/**
 * @describe 生成用户名水印图片
 */
public class UserNameWatermark {

    private static final int shadowColor = Color.parseColor("#6D000000");
    private static final int textColor = Color.parseColor("#B4FFFFFF");

    /**
     * 生成 用户名 水印
     *
     * @param context    上下文
     * @param userName   用户名
     * @param imageWidth 图片宽度
     * @return 生成的 用户名 水印，无用户名时为 null
     */
    public static Bitmap createWatermark(Context context, String userName, int imageWidth) {

        //存在用户名才生成用户水印
        if (!TextUtils.isEmpty(userName) && !"_user_name_missing_place_holder_".equals(userName)) {

            // Dividing by 6.25 and then by 400 equals dividing by 2500, so a 2500 pixel wide image
            // uses scale 1.0 and a 1000 pixel one uses 0.4.
            final float watermarkScaleRatio = imageWidth / 6.25f / 400;
            Debug.d("UserNameWatermarkGenerator", "watermarkScaleRatio: " + watermarkScaleRatio);


            // The padding stays in fixed pixels while the margin is later multiplied by the scale.
            // Images 20 pixels wide or narrower give a canvas width of zero or below, which
            // Bitmap.createBitmap rejects.
            int paddingRight = 20;
            int margin = 14;

            //用户水印内部可绘制部分的实际总宽度
            int maxTextDrawableWidth = imageWidth - paddingRight;
            //水印高度
            int textDrawHeight = (int) (127 * watermarkScaleRatio);
            //字体大小
            int textPixelSize = (int) (127 * watermarkScaleRatio * 1.0f);
            //社区图标
            Bitmap sourceCommunity = BitmapFactory.decodeResource(context.getResources(), R.drawable.meitu_camera__mt_community);
            // The icon keeps its proportions at the same scale, and its width decides how much
            // room is left for the text.
            Bitmap communityBitmap = Bitmap.createScaledBitmap(sourceCommunity, (int) (sourceCommunity.getWidth() * watermarkScaleRatio),
                    (int) (sourceCommunity.getHeight() * watermarkScaleRatio), true);
            //水印背景图
            Bitmap proxyBitmap = Bitmap.createBitmap(maxTextDrawableWidth, textDrawHeight, Bitmap.Config.ARGB_8888);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Canvas canvas = new Canvas(proxyBitmap);
            // The icon is drawn at the top-left, so its top lines up with the top of the text
            // strip rather than being centred vertically.
            canvas.drawBitmap(communityBitmap, 0, 0, paint);
            //生产带有用户名的 图片
            if (!TextUtils.isEmpty(userName) && !"_user_name_missing_place_holder_".equals(userName)) {
                // The text area is the full width minus the icon width, at the strip height; at
                // width 1000 and scale 0.4 the height is (int) 50.8 = 50, and the text may shrink
                // from 50 down to 25.
                final TextPatch textPatch = new TextPatch.Builder(maxTextDrawableWidth - communityBitmap.getWidth(), textDrawHeight, maxTextDrawableWidth - communityBitmap.getWidth(), textDrawHeight)
                        .setTextColor(textColor)
                        .setHasShadow(true)
                        .setShadowOffset(new PointF(0f, 1.0f))
                        .setShadowColor(shadowColor)
                        .setHorizontalAlign(TextPatch.HorizontalAlign.LEFT)
                        .setVerticalAlign(TextPatch.VerticalAlign.CENTER)
                        .setTextType(TextPatch.TextType.COMMON)
                        .setMaxTextHeight((float) textPixelSize)
                        .setMinTextHeight(textPixelSize / 2)
                        .create();

                textPatch.setText("@" + userName);
                textPatch.resolveDrawEssential();

                TextPatchDrawable textPatchDrawable = new TextPatchDrawable(textPatch);
                Bitmap usernameBitmap = textPatchDrawable.getBitmap();
                // The text starts after the icon plus a scaled margin (14 × 0.4 = 5.6 at width
                // 1000); because the text size and the strip height come from the same expression,
                // the vertical offset is 0.
                canvas.drawBitmap(usernameBitmap, communityBitmap.getWidth() + margin * watermarkScaleRatio, (textDrawHeight - textPixelSize) * 0.5f, paint);
            }
            return proxyBitmap;
        }
        return null;
    }
}
