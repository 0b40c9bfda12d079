/*
 * Plays a view animation resource on a view and ties visibility to it. SHOW makes the view visible
 * before the animation starts, and HIDE makes it invisible when it ends. animate does the work.
 * playAnimation can defer it through a Handler and uses an AnimationState to drop a queued play
 * that a newer call replaces. show and hide are shortcuts with no listener.
 */
package com.renvozo.library.uxkit.util.anim;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 用补间动画显示、隐藏视图
 */
public class VisibilityAnimationUtils {

    /** 动画结束后隐藏视图 */
    public static final int HIDE = 1;
    /** 动画开始时显示视图 */
    public static final int SHOW = 2;

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public static long animate(View view, int animRes, int mode, AnimationListener listener) {
        return animate(view, animRes, mode, listener, 0L);
    }

    /**
     * @param mode  {@link #SHOW} 开始时设为可见，{@link #HIDE} 结束时设为不可见
     * @param delay 延迟开始的毫秒数
     * @return 延迟加动画时长
     */
    public static long animate(final View view, int animRes, final int mode, final AnimationListener listener, long delay) {
        if (view == null) {
            return 0L;
        }
        // A fresh Animation is loaded on each call, so the listener below belongs to this call
        // only.
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        animation.setStartOffset(delay);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (mode == SHOW) {
                    view.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (mode == HIDE) {
                    view.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        // Stops any animation still running on the view before the new one starts.
        view.clearAnimation();
        // Made visible at once as well as in onAnimationStart, so the view is not left hidden
        // during the start offset.
        if (mode == SHOW) {
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(animation);
        // For example, a delay of 200 and a 300 ms animation return 500.
        return delay + animation.getDuration();
    }

    /**
     * 经 handler 延迟播放；同一个 state 上尚未开始的上一次播放被取消
     */
    public static void playAnimation(final View view, final int animRes, final int mode, final AnimationListener listener,
                                     AnimationState state, Handler handler, long delay) {
        // Runs with no start offset, since postDelayed below already applies the delay.
        Runnable play = new Runnable() {
            @Override
            public void run() {
                animate(view, animRes, mode, listener);
            }
        };
        // Without a handler, the delay becomes the animation start offset and state is not used.
        // With a handler, state must be non-null.
        if (handler == null) {
            animate(view, animRes, mode, listener, delay);
            return;
        }
        // Removing the earlier runnable cancels it only if it has not run yet.
        if (state.pending != null) {
            handler.removeCallbacks(state.pending);
        }
        state.pending = play;
        handler.postDelayed(play, delay);
    }

    public static long show(View view, int animRes, long delay) {
        return animate(view, animRes, SHOW, null, delay);
    }

    public static long hide(View view, int animRes, long delay) {
        return animate(view, animRes, HIDE, null, delay);
    }
}
