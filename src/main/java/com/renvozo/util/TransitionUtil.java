/*
 * Activity transition helpers keyed on two intent extras, the background colour and a drawable
 * resource. On enter, startShareElementAnimation hides the real content behind a coloured overlay,
 * waits for the window's shared-element enter transition to end, then fades the overlay out. On
 * exit, finishWithShareTransition adds a fade to that same transition before finishing. The static
 * transitioning flag and the timestamp from markTimestamp together drive isAnimating.
 */
package com.renvozo.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.common.R;
import com.renvozo.common.CommonInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 转场动画工具类
 */
public class TransitionUtil {
    /** Whether the shared element enter transition is still running */
    private static boolean transitioning = false;
    /**
     * Milliseconds of the last markTimestamp call; it starts at 0, so isAnimating reports false
     * until a mark is made or transitioning is set.
     */
    private static long lastTransitionTime;

    /**
     * @return 当前手机的版本号大于等于 22 则返回 true
     */
    public static boolean isApi22OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Makes a scale-up animation from the given view for starting another activity
     * @param start_obj The view the animation starts from
     * @return bundle, or null below API 21
     */
    public static Bundle makeScaleUpBundle(Activity activity, View start_obj) {
        // Scale-up options are only built from API 21; older callers get null and start the
        // activity without options.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        int width = start_obj.getWidth();
        int height = start_obj.getHeight();
        // The start bounds cover the whole view, from its top-left corner at 0,0 to its full width
        // and height.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(start_obj, 0, 0, width, height);
        return options.toBundle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startShareElementAnimation(final Activity activity, Intent intent, final TransitionCallback callback) {
        // Below API 22 nothing happens and neither callback method is called.
        if (!isApi22OrLater()) {
            return;
        }
        // Both extras must be present for the overlay path; with only the colour, the else branch
        // registers an event instead.
        if (intent != null && intent.hasExtra("ShareElementDrawableRes") && intent.hasExtra("ShareElementColorBg")) {
            //ShareElement动画
            if (callback != null) {callback.onStart();}
            transitioning = true;
            Window window = activity.getWindow();
            final FrameLayout contentLayout =
                    (FrameLayout) window.getDecorView().findViewById(android.R.id.content);
            final View firstChild = contentLayout.getChildAt(0);
            // The real content is hidden until the overlay fades, so only the shared-element views
            // are visible during the enter transition.
            firstChild.setVisibility(View.INVISIBLE);
            final ViewGroup shareLayout = createShareLayout(activity, intent);
            contentLayout.addView(shareLayout);
            // Both end and cancel of the window's enter transition reach onEnd, which clears
            // transitioning before the delayed fade starts.
            addTransitionCallback(window.getSharedElementEnterTransition(), new TransitionCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    transitioning = false;
                    // After a further 300 ms, a 500 ms Fade hides the overlay and shows the
                    // content in one delayed transition; the caller's onEnd fires when that fade
                    // ends or is cancelled.
                    contentLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Transition transition = new Fade();
                            transition.setDuration(500);
                            transition.addListener(new SimpleTransitionListener() {
                                @Override
                                public void onTransitionEnd(Transition transition) {
                                    if (callback != null) {callback.onEnd();}
                                }

                                @Override
                                public void onTransitionCancel(Transition transition) {
                                    if (callback != null) {callback.onEnd();}
                                }
                            });
                            TransitionManager.beginDelayedTransition(contentLayout, transition);
                            shareLayout.setVisibility(View.INVISIBLE);
                            firstChild.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                }
            });
        } else {
            //不是ShareElement动画
            TransitionUtil.markTimestamp();
            // The timestamp above makes isAnimating true for 800 ms; when the colour extra alone
            // is present, a CommonInfo event is posted on the default EventBus once the shared
            // elements reach their end state.
            if (intent != null && intent.hasExtra("ShareElementColorBg")) {
                activity.setEnterSharedElementCallback(new SharedElementCallback() {
                    @Override
                    public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                        EventBus.getDefault().post(new CommonInfo());
                    }
                });
            }
        }
    }

    private static void addTransitionCallback(Transition transition, final TransitionCallback callback) {
        // Without a transition or callback nothing is attached, and the callback's onStart is
        // never called from here.
        if (transition == null || callback == null) {return;}
        transition.addListener(new SimpleTransitionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener removes itself before calling onEnd, so a transition object that
                // runs again does not fire the callback a second time.
                transition.removeListener(this);
                callback.onEnd();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                transition.removeListener(this);
                callback.onEnd();
            }
        });
    }

    private static ViewGroup createShareLayout(Activity activity, Intent intent) {
        FrameLayout parent = new FrameLayout(activity);
        ImageView bgImageView = new ImageView(activity);
        // Defaults to colour 0 when the extra is absent; startShareElementAnimation only calls
        // this after checking that the extra exists.
        bgImageView.setBackgroundColor(intent.getIntExtra("ShareElementColorBg", 0));
        // Shared-element transitions pair views by transition name, so this name and the drawable
        // view's name below are what the enter transition can match.
        ViewCompat.setTransitionName(bgImageView, "transitionNameXiuXiu");
        parent.addView(bgImageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (intent != null && intent.hasExtra("ShareElementDrawableRes")) {
            int ShareElementDrawableRes = intent.getIntExtra("ShareElementDrawableRes", 0);
            ImageView imageView = new ImageView(activity);
            imageView.setBackgroundResource(ShareElementDrawableRes);
            // The drawable view keeps its own size and sits centred over the full-size colour
            // view.
            ViewCompat.setTransitionName(imageView, "transitionDrawable");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            parent.addView(imageView, lp);
        }
        return parent;
    }

    /**
     * 是否正在动画
     */
    public static boolean isAnimating() {
        long animateDuring = System.currentTimeMillis() - lastTransitionTime;
        // True while the enter transition runs or within 800 ms of markTimestamp: a mark at t
        // gives true at t+500 and false at t+800. The check that the duration is not negative
        // keeps a clock set backwards from reporting an animation.
        return TransitionUtil.transitioning || (animateDuring >= 0 && animateDuring < 800);
    }

    /**
     * 记录时间戳，之后 800ms 内 isAnimating 返回 true
     */
    public static void markTimestamp() {
        TransitionUtil.lastTransitionTime = System.currentTimeMillis();
    }

    /**
     * 放入颜色到intent里
     */
    public static void putShareColor (Intent intent, int color) {
        // This extra is what both startShareElementAnimation and finishWithShareTransition check
        // for.
        intent.putExtra("ShareElementColorBg", color);
    }

    /**
     * 实现转场动画并结束 activity，不满足条件时返回 false
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean finishWithShareTransition(final Activity activity,
                                               final View bgView, Intent intent) {
        // Returns false without finishing, so the caller can finish the activity some other way.
        if (intent == null || bgView == null
                || !intent.hasExtra("ShareElementColorBg")) {
            return false;
        }
        final ViewGroup contentLayout = (ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        final Transition transition = activity.getWindow().getSharedElementEnterTransition();
        // The fade can only be added to a TransitionSet; any other transition type returns false
        // and the activity is left running.
        if (transition != null && transition instanceof TransitionSet) {
            TransitionSet transitionSet = (TransitionSet) transition;
            FadeTransition bgTransition = new FadeTransition();
            bgTransition.addTarget(bgView);
            bgTransition.addTarget(contentLayout);
            // Gives the content view a transition name so the shared-element transition can
            // include it with the fade.
            ViewCompat.setTransitionName(contentLayout, "toolsShareElementView");
            transitionSet.addTransition(bgTransition);
            transition.setInterpolator(new DecelerateInterpolator());
            transition.setDuration(450);
            // The toolbar title is hidden only if it exists and is a TextView, so it does not show
            // during the 450 ms decelerating exit.
            final View titleBar = activity.findViewById(R.id.tv_toolbar_title);
            if (titleBar != null && titleBar instanceof TextView) {
                titleBar.setVisibility(View.INVISIBLE);
            }
            activity.finishAfterTransition();
            return true;
        }
        return false;
    }

    /**
     * onStart runs before the overlay appears, and onEnd runs after the overlay has faded out.
     */
    public interface TransitionCallback {
        void onStart();

        void onEnd();
    }

    /**
     * No-op adapter, so the listeners above override only end and cancel.
     */
    private static class SimpleTransitionListener implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }
}
