/*
 * Drives the home screen's bottom icon row. bindViews looks up the self, world and camera views,
 * loads a looping Lottie animation and sends the clicks of seven views through one listener to a
 * HomeIconListener. As the pager moves, onPageScrolled and setCurrentTab feed an offset from 0 to
 * 1 into updateIconsByOffset. That method blends label and icon colours, moves the self and world
 * containers in mirrored X directions, moves the camera vertically and shrinks all three icons. A
 * Handler shows and plays the Lottie view on message 1, and a listener hides it after three
 * repeats, on cancel or on end. bindViews must run before the other methods touch the views, since
 * they are null until then.
 */
package com.renvozo.mtxx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.UnreadTextView;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.framework.navigation.PageController;
import com.renvozo.mtcommunity.BaseHomeIconController;
import com.mt.mtxx.mtxx.R;

import java.io.File;

public class HomeIconAnimator extends BaseHomeIconController {
    private static final String lottiePath = "lottie" + File.separator + "home_icon_anim.json";
    /**
     * Pixel distances read in bindViews; updateIconsByOffset multiplies each by the page offset,
     * so these are the full displacements reached at offset 1.
     */
    private float cameraTranY;
    private float selfTranX;
    private float selfTranY;
    private RelativeLayout selfContainer;
    private RelativeLayout worldContainer;
    private TextView selfLabel;
    private TextView worldLabel;
    private ImageView cameraIcon;
    private ImageView selfIcon;
    private ImageView worldIcon;
    private LottieAnimationView lottieAnim;
    private UnreadTextView userCenterUnread;
    private PageController homeDataCallback;
    private HomeIconListener callback;
    /**
     * Receiver for the three icon actions; clickListener calls it only once setIconListener has
     * supplied one, so with none set the clicks are dropped.
     */
    public interface HomeIconListener {
        void onSelfClick();

        void onCameraClick();

        void onWorldClick();
    }
    /**
     * Counts loop repeats of the Lottie animation; when it reaches 3 the animation is cancelled
     * and hidden.
     */
    private int repeatCount = 0;
    private View maskView;
    private boolean selected = false;
    /**
     * One shared evaluator that blends packed ARGB colours channel by channel for every frame of
     * updateIconsByOffset.
     */
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    /**
     * Colours resolved in bindViews; until then they are 0, which would blend toward fully
     * transparent black.
     */
    private int watermelonColor;
    private int unselectedColor;
    private int white80Color;

    @Override
    public void onHomeShown() {

    }

    /**
     * A null parent returns at once and leaves every view field null. Otherwise it reads the
     * translation distances and colours that updateIconsByOffset relies on, so it has to run
     * first.
     */
    public void bindViews(View parent) {
        if (parent == null) {
            return;
        }

        Resources resources = parent.getResources();
        cameraTranY = resources.getDimensionPixelOffset(R.dimen.meitu_app__community_home_icon_camera_tran_y);
        selfTranX = resources.getDimensionPixelOffset(R.dimen.meitu_app__community_home_icon_self_tran_x);
        selfTranY = resources.getDimensionPixelOffset(R.dimen.meitu_app__community_home_icon_self_tran_y);

        cameraIcon = parent.findViewById(R.id.lottie_camera);
        maskView = parent.findViewById(R.id.mask_view);

        selfContainer = parent.findViewById(R.id.rl_self);
        worldContainer = parent.findViewById(R.id.rl_world);
        selfIcon = parent.findViewById(R.id.lottie_self);
        worldIcon = parent.findViewById(R.id.lottie_world);
        lottieAnim = parent.findViewById(R.id.lottie_anim);
        selfLabel = parent.findViewById(R.id.tv_self);
        worldLabel = parent.findViewById(R.id.tv_world);
        userCenterUnread = parent.findViewById(R.id.utv_user_center_unread);

        // The Strong cache strategy keeps the parsed composition in memory, and looping is what
        // makes onAnimationRepeat fire so the three-repeat limit can stop it.
        lottieAnim.setAnimation(lottiePath, LottieAnimationView.CacheStrategy.Strong);
        lottieAnim.addAnimatorListener(lottieListener);
        lottieAnim.loop(true);

        // All seven views share one listener, which tells them apart by view id.
        maskView.setOnClickListener(clickListener);
        selfLabel.setOnClickListener(clickListener);
        worldLabel.setOnClickListener(clickListener);
        selfIcon.setOnClickListener(clickListener);
        worldIcon.setOnClickListener(clickListener);
        cameraIcon.setOnClickListener(clickListener);
        lottieAnim.setOnClickListener(clickListener);
        unselectedColor = parent.getResources().getColor(R.color.color_home_tab_unselected);
        watermelonColor = parent.getResources().getColor(R.color.watermelon);
        white80Color = parent.getResources().getColor(R.color.white80);

        // When tips are needed, the unread badge is handed to CommunityBridge and starts
        // INVISIBLE; updateIconsByOffset later fades its alpha as the offset grows.
        if (CommunityBridge.isNeedShowTips()){
            CommunityBridge.setUnreadTextView(userCenterUnread);
            userCenterUnread.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    public void setHomeDataCallback(PageController homeDataCallback) {
        this.homeDataCallback = homeDataCallback;
    }

    /**
     * Each path that ends the animation, whether natural end, cancel or the repeat limit, leaves
     * the Lottie view GONE.
     */
    private Animator.AnimatorListener lottieListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            lottieAnim.setVisibility(View.GONE);
        }

        // Cancelling at the third repeat also reaches onAnimationCancel, which hides the view a
        // second time; hiding twice is harmless.
        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            repeatCount++;
            if (repeatCount >= 3) {
                lottieAnim.clearAnimation();
                lottieAnim.cancelAnimation();
                lottieAnim.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            lottieAnim.setVisibility(View.GONE);
        }
    };

    /**
     * Self-icon bounce animator, built lazily once by playSelfBounce and reused.
     * updateIconsByOffset cancels it so the bounce does not fight the offset-driven scale on
     * selfIcon.
     */
    private ValueAnimator scaleAnimator;

    /**
     * Any tab change resets the self-tap counter. Tab 0 lays the icons out as offset 0 and tab 1
     * as offset 1; any other value is only stored and leaves the views as they are.
     */
    public void setCurrentTab(int currentTab) {
        if (this.currentTab != currentTab) {
            clickCount = 0;
        }

        if (currentTab == 0) {
            updateIconsByOffset(0, true);
        } else if (currentTab == 1) {
            updateIconsByOffset(1, false);
        }
        this.currentTab = currentTab;
    }

    /**
     * Position 1 snaps to the tab-1 layout. On position 0 the layout tracks positionOffset
     * continuously, so 0.5 puts the icons halfway. This branch does not update currentTab, and
     * other positions change nothing.
     */
    public void onPageScrolled(int position, float positionOffset) {
        if (positionOffset != 0) {
            onHomeShown();
        }
        if (position == 1){
            setCurrentTab(1);
        }
        if (position == 0) {
            updateIconsByOffset(positionOffset, position == 0);
        }
    }

    /**
     * Translation and scale follow positionOffset linearly, while colour and the camera background
     * follow the stretched and clamped percent.
     */
    public void updateIconsByOffset(float positionOffset, boolean isToday) {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        // Colour transition completes once 80% of the offset is reached
        float percent = positionOffset / (1.0f - 0.2f);
        if (percent > 1) {
            percent = 1;
        } else if (percent <= 0) {
            percent = 0;
        }

        float v = cameraTranY * positionOffset;

        // The camera background appears only once the blend is complete, that is at an offset of
        // 0.8 or more; below that it is cleared.
        if (percent >= 1) {
            cameraIcon.setBackgroundResource(R.drawable.community_home_camera_bg);
        } else {
            cameraIcon.setBackgroundDrawable(null);
        }

        if (percent <= 1 && percent >= 0) {
            // At percent 0 both labels and icons are white. At 1 self reaches unselectedColor and
            // world reaches watermelonColor, while the badge fades to alpha 0.
            int evaluate = (int) colorEvaluator.evaluate(percent, Color.WHITE, unselectedColor);
            int evaluateWorld = (int) colorEvaluator.evaluate(percent, Color.WHITE, watermelonColor);

            selfLabel.setTextColor(evaluate);
            worldLabel.setTextColor(evaluateWorld);
            selfIcon.setColorFilter(evaluate);
            worldIcon.setColorFilter(evaluateWorld);
            userCenterUnread.setAlpha(1 - percent);
        }

        // Self and world move the same distance in opposite X directions and by the same Y, so the
        // row stays symmetric about the camera.
        float selfX = selfTranX * positionOffset;
        float selfY = selfTranY * positionOffset;
        selfContainer.setTranslationX(selfX);
        worldContainer.setTranslationX(-selfX);
        selfContainer.setTranslationY(selfY);
        worldContainer.setTranslationY(selfY);

        cameraIcon.setTranslationY(v);

        // Scale runs from 1 at offset 0 to 0.8 at offset 1, so 0.5 gives 0.9. Self and world pivot
        // at bottom centre so they shrink toward their base, while the camera keeps its default
        // pivot.
        float radio = 1 - (1 - 0.8f) * positionOffset;
        worldIcon.setPivotX(worldIcon.getWidth() / 2);
        worldIcon.setPivotY(worldIcon.getHeight());
        worldIcon.setScaleX(radio);
        worldIcon.setScaleY(radio);
        selfIcon.setPivotX(selfIcon.getWidth() / 2);
        selfIcon.setPivotY(selfIcon.getHeight());
        selfIcon.setScaleX(radio);
        selfIcon.setScaleY(radio);
        cameraIcon.setScaleX(radio);
        cameraIcon.setScaleY(radio);
    }

    public void onUserVisibleChanged(boolean isVisibleToUser) {
    }

    /**
     * Drops every queued handler message, including a pending Lottie play, then cancels a running
     * Lottie, which also hides it through onAnimationCancel.
     */
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        if (lottieAnim != null && lottieAnim.isAnimating()) {
            lottieAnim.cancelAnimation();
        }
    }

    /**
     * Self taps since the last tab change or resetClickCount; it drives which toast, if any, is
     * shown.
     */
    private int clickCount;
    /**
     * Last tab given to setCurrentTab, starting at 0. Tab 0 enables the self bounce, and a
     * different new tab resets clickCount.
     */
    private int currentTab;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.lottie_camera) {
                // Camera taps that ClickThrottle reports as repeated are dropped before reaching
                // the callback.
                if (!ClickThrottle.isRepeatedClick() && callback != null) {
                    callback.onCameraClick();
                }
            } else if (viewId == R.id.lottie_self || viewId == R.id.tv_self) {
                if (currentTab == 0) {
                    playSelfBounce();
                }
                // Incremented before the checks: tap 1 shows no toast, taps 2 to 6 show the first
                // toast and tap 7 onward show the second.
                clickCount++;
                if (clickCount >= 7) {
                    ToastUtils.show(R.string.meitu_community_click_home_toast1);
                } else if (clickCount >= 2) {
                    ToastUtils.show(R.string.meitu_community_click_home_toast);
                }
                if (callback != null) {
                    callback.onSelfClick();
                }
            } else if (viewId == R.id.lottie_world || viewId == R.id.lottie_anim ||
                    viewId == R.id.tv_world) {
                if (callback != null) {
                    callback.onWorldClick();
                }
            }
        }
    };

    public void resetClickCount() {
        clickCount = 0;
    }

    public void clearPendingMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that constructs
     * this object. Only message what 1 is handled, and it shows and plays the Lottie view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    lottieAnim.setVisibility(View.VISIBLE);
                    lottieAnim.playAnimation();
                    break;
            }
        }
    };


    /**
     * Values run 1 to 0.9 to 1 over 1000 ms and repeat once, so one tap gives two dips across
     * about 2 s. The pivot here is the icon centre, unlike the bottom pivot used by
     * updateIconsByOffset.
     */
    private void playSelfBounce() {
        if (scaleAnimator == null) {
            ValueAnimator bounceAnimator = ObjectAnimator.ofFloat(1, 0.9f, 1);
            scaleAnimator = bounceAnimator;
            bounceAnimator.setDuration(1000);
            bounceAnimator.setRepeatCount(1);

            bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    selfIcon.setPivotX(selfIcon.getWidth() / 2);
                    selfIcon.setPivotY(selfIcon.getHeight() / 2);

                    Float value = (Float) animation.getAnimatedValue();
                    selfIcon.setScaleY(value);
                    selfIcon.setScaleX(value);
                }
            });
        }
        scaleAnimator.start();
    }

    public void setIconListener(HomeIconListener callback) {
        this.callback = callback;
    }
}
