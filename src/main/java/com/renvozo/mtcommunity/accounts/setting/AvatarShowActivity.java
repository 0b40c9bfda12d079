/*
 * Full-screen avatar viewer that grows out of the tapped thumbnail's on-screen rectangle and
 * shrinks back into it on close. launch stores the thumbnail's window position and size as extras.
 * onCreate reads them, stretches that rectangle to the screen's aspect ratio, sets up
 * PhotoViewAttacher for zoom and tap handling, loads the image and runs a 250 ms enter animation.
 * finish is overridden to play the reverse animation and really closes only when that animation
 * ends or is cancelled. The animating flag is shared by both animations, so neither can start
 * while the other runs.
 */
package com.renvozo.mtcommunity.accounts.setting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.mtcommunity.common.base.CommonCommunityBaseActivity;
import com.renvozo.mtcommunity.widget.PhotoScaleListener;
import com.renvozo.resource.R;

import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AvatarShowActivity extends CommonCommunityBaseActivity {
    /**
     * Stays "" when the launch intent carries no url.
     */
    private String avatarUrl = "";
    private ImageView avatarImage;
    private View backgroundView;
    private int viewX; // 查看大图时缩略图的左上角X坐标
    private int viewY; // 查看大图时缩略图的左上角Y坐标
    private int viewWidth; // 查看大图时缩略图的宽度
    private int viewHeight; // 查看大图时缩略图的高度
    private PhotoViewAttacher photoViewAttacher;
    /**
     * True while either animation runs; finish and startEnterAnimation ignore calls made in that
     * time, so a tap during the enter animation does nothing.
     */
    private boolean animating = false;
    // 是否使用简单的图片加载方式
    private static boolean useSimpleLoad = true;
    // 是否启用手势缩在小
    private static boolean enableGestureDismiss = true;
    // 屏幕宽高比
    private float screenRatio = (float) DensityUtil.getScreenHeight() / DensityUtil.getScreenWidth();

    public static void launch(ImageView from, Activity activity, String url) {
        // Skips launching from a finishing activity and, on API 17 and later, from a destroyed
        // one.
        if (from != null && activity != null && !activity.isFinishing()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if(activity.isDestroyed()) {
                    return;
                }
            }
            Intent i = new Intent(activity, AvatarShowActivity.class);
            int[] location = new int[2];
            // Window coordinates give the thumbnail's top-left, which is where the enlarged image
            // starts and ends.
            from.getLocationInWindow(location);
            i.putExtra("url", url);
            i.putExtra("VIEW_X", location[0]);
            i.putExtra("VIEW_Y", location[1]);
            i.putExtra("VIEW_WIDTH", from.getWidth());
            i.putExtra("VIEW_HEIGHT", from.getHeight());

            activity.startActivity(i);
            // Turns off the system transition so only this class's scale animation is seen.
            activity.overridePendingTransition(0, 0);

            // Static, so this value is seen by the next AvatarShowActivity instance that is
            // created.
            enableGestureDismiss = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_avatar_show);

        // Without extras the rectangle stays 0 by 0 at the origin and the URL stays "".
        if (getIntent() != null && getIntent().getExtras() != null) {
            avatarUrl = getIntent().getExtras().getString("url", avatarUrl);
            viewX = getIntent().getExtras().getInt("VIEW_X");
            viewY = getIntent().getExtras().getInt("VIEW_Y");
            viewWidth = getIntent().getExtras().getInt("VIEW_WIDTH");
            viewHeight = getIntent().getExtras().getInt("VIEW_HEIGHT");
        }

        // Must run before the enter animation, which reads the adjusted viewX and viewY.
        fitViewRectToScreenRatio();
        // Must precede startEnterAnimation, whose update listener uses avatarImage and
        // backgroundView.
        initImageAndGesture();
        startEnterAnimation();
    }

    /**
     * The image is later scaled uniformly by width, so a thumbnail whose shape differs from the
     * screen's is widened or heightened about its center. Only viewX or viewY moves; viewWidth and
     * viewHeight stay as given.
     */
    private void fitViewRectToScreenRatio() {
        float ratio = (float) DensityUtil.getScreenHeight() / DensityUtil.getScreenWidth();
        float threshold = 0.01f;

        // 如果是等比的
        float viewRatio = (float) viewHeight / viewWidth;

        // True when the two ratios differ by at least 0.01 in either direction.
        if (!(ratio - viewRatio < threshold) || !(viewRatio - ratio < threshold)) {
            // 缩略图不等比
            if (ratio > viewRatio) {
                // Example: screen 1920/1080 = 1.778 and a 120 by 120 thumbnail at y 500 give
                // scaleHeight 213.3, so viewY becomes 500 - 46.7 = 453.
                float scaleHeight = ratio * viewWidth;
                viewY = (int) (viewY - (scaleHeight - viewHeight) / 2);
            } else {
                // The thumbnail is taller than the screen's shape, so it is widened to viewHeight
                // / ratio and shifted left by half the extra width.
                float scaleWidth = viewHeight / ratio;
                viewX = (int) (viewX - (scaleWidth - viewWidth) / 2);
            }
        }
    }

    private void startEnterAnimation() {
        if (!animating) {

            animating = true;

            // Thumbnail width as a fraction of screen width; a 120 px thumbnail on a 1080 px
            // screen starts at 0.111.
            float startScale = viewWidth == 0 ? 0 : (float) viewWidth / DensityUtil.getScreenWidth();
            ValueAnimator animator = ValueAnimator.ofFloat(startScale, 1.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 字提当前动画进度
                    avatarImage.setScaleX((float) animation.getAnimatedValue());
                    avatarImage.setScaleY((float) animation.getAnimatedValue());

                    // Progress runs from 1 at the thumbnail to 0 at full screen; with startScale
                    // 0.111, a value of 0.555 gives 0.5. Checking equality first returns 1 at the
                    // start value, which also avoids dividing by zero when startScale is 1.
                    float radio = (float) animation.getAnimatedValue() == startScale ? 1 : 1 - ((float) animation.getAnimatedValue() - startScale) / (1 - startScale);

                    // With the pivot at 0,0 the scaled image's top-left is at X/Y, so it slides
                    // from the thumbnail corner to the screen origin.
                    avatarImage.setX(radio * viewX);
                    avatarImage.setY(radio * viewY);
                    // The black backdrop fades in as the progress falls, reaching alpha 255 at
                    // full screen.
                    backgroundView.setBackgroundColor(Color.argb((int) ((1 - radio) * 255), 0, 0, 0));

                    Debug.log("Animation", "radio = " + radio + " percent = " + animation.getAnimatedValue());
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Pivot 0,0 ties scaling to the top-left corner, which the X/Y math relies on.
                    avatarImage.setPivotX(0);
                    avatarImage.setPivotY(0);
                    backgroundView.setBackgroundColor(0x00000000);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Forces fully opaque black whatever the last frame left, and clears animating
                    // so finish can run.
                    backgroundView.setBackgroundColor(0xFF000000);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    backgroundView.setBackgroundColor(0xFF000000);
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(250);
            animator.start();
        }
    }

    private void initImageAndGesture() {
        avatarImage = (ImageView) findViewById(R.id.img_user_avatar);
        backgroundView = findViewById(R.id.rl_color);
        photoViewAttacher = new PhotoViewAttacher(avatarImage);
        photoViewAttacher.setZoomTransitionDuration(50);
        // Zooming is on only while enableGestureDismiss is set; otherwise the click listener below
        // closes the viewer.
        photoViewAttacher.setZoomable(enableGestureDismiss);
        // The scale listener gets the attacher and the value 6.
        photoViewAttacher.setOnScaleChangeListener(new PhotoScaleListener(photoViewAttacher, 6));
        SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                avatarImage.setImageDrawable(resource);

                // The attacher must recompute its matrix for the new drawable's size, or zoom and
                // taps use stale bounds.
                photoViewAttacher.update();
            }

            @Override
            public void onLoadFailed(Drawable placeHolder) {
                super.onLoadFailed(placeHolder);
                // Shows the drawable passed on failure, so the viewer is not left blank.
                avatarImage.setImageDrawable(placeHolder);
                photoViewAttacher.update();
            }
        };

        // The simple load uses normal caching; the other branch skips the memory and disk caches
        // and adds a random signature, so every open fetches the image again.
        if (useSimpleLoad) {
            ImageLoader.with(this)
                    .load(avatarUrl).error(R.drawable.icon_default_header)
                    .into(target);
        } else {

            ImageLoader.with(this)
                    .load(avatarUrl)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new ObjectKey(UUID.randomUUID().toString()))
                    .error(R.drawable.icon_default_header)
                    .into(target);
        }

        // 为ImageView设置Touch事件监听
        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });

        // Taps on the view or on the photo both go through the overridden finish, so closing is
        // animated.
        photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }

            public void onOutsidePhotoTap() {

            }
        });

        // Without gesture zoom the attacher is not zoomable, so a plain click listener handles
        // closing.
        if (!enableGestureDismiss) {
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void finish() {
        // Calls made while an animation runs are dropped, so repeated back presses start only one
        // exit.
        if (!animating) {
            // Views not set up yet means there is nothing to animate, so the activity closes at
            // once.
            if (avatarImage == null) {
                super.finish();
                return;
            }
            animating = true;

            // 开启动画
            float endScale = viewWidth == 0 ? 0 : (float) viewWidth / DensityUtil.getScreenWidth();

            // The pinch-zoom scale at close time, eased back to 1 during the exit.
            float savedScale = photoViewAttacher.getScale();
            // Runs the enter animation in reverse: scale goes from 1 to the thumbnail fraction,
            // and progress goes from 0 to 1.
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, endScale);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 字提当前动画进度
                    avatarImage.setScaleX((float) animation.getAnimatedValue());
                    avatarImage.setScaleY((float) animation.getAnimatedValue());

                    // Same progress formula as the enter animation, with endScale in place of
                    // startScale, so the image slides back to the thumbnail corner.
                    float radio = (float) animation.getAnimatedValue() == endScale ? 1 : 1 - ((float) animation.getAnimatedValue() - endScale) / (1 - endScale);

                    avatarImage.setX(radio * viewX);
                    avatarImage.setY(radio * viewY);
                    backgroundView.setBackgroundColor(Color.argb((int) ((1 - radio) * 255), 0, 0, 0));
                    // The image fades out as it shrinks, reaching full transparency at the
                    // thumbnail position.
                    avatarImage.setAlpha(1 - radio);

                    // Example: savedScale 2 at progress 0.5 gives attacher scale 1.5, reaching 1
                    // when the image lands on the thumbnail.
                    if (savedScale != 1f && photoViewAttacher != null) {
                        photoViewAttacher.setScale(((savedScale - 1f) * (1f - radio)) + 1f, false);
                    }

                    Debug.log("Animation", "radio = " + radio + " percent = " + animation.getAnimatedValue());
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    avatarImage.setPivotX(0);
                    avatarImage.setPivotY(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    backgroundView.setBackgroundColor(0x00000000);
                    // The qualified super call closes the activity without re-entering this
                    // override, which would start another animation.
                    AvatarShowActivity.super.finish();
                    overridePendingTransition(0, 0);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    backgroundView.setBackgroundColor(0x00000000);
                    AvatarShowActivity.super.finish();
                    overridePendingTransition(0, 0);
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(250);
            animator.start();

        }
    }
}
