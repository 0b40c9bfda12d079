/*
 * Places a full-screen transparent overlay over an Activity's content view to block touches while
 * work is pending, with a centered loading layout and an optional message. Holders are reference
 * counted: show, reserve and dismissDelayed each add one, and release and dismiss each remove one.
 * The overlay fades in when attached and fades out and is detached once the count reaches 0.
 * Delayed steps go through one main-thread Handler, whose pending posts are all dropped on
 * removal. The type arguments are only written to the log.
 */
package com.renvozo.library.uxkit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.resources.R;
import com.renvozo.library.util.Debug.Debug;

import java.lang.ref.WeakReference;

/**
 * 进度展示视图，可展示文本信息。立刻展示时使用{@link #show()}，需要延时展示loading图标时，
 * 可采用{@link #showWithDelay(long)}<br/>
 * 通过{@link #reserve(int)}和{@link #release(int)}增减待关闭类型数，全部释放后移除loadingView
 */
public class WaitingBarrier {
    /**
     * Set to true once the overlay is attached. It goes back to false when the fade-out
     * animation starts.
     */
    private boolean added = false;
    private WeakReference<Activity> activityRef;

    /**
     * Outstanding holders; never below 0, and reset to 0 when the overlay starts fading out.
     */
    private int refCount = 0;
    /**
     * The currently attached overlay; replaced on each attach, and the old one may still be fading
     * out when a new one is added.
     */
    private RelativeLayout barrierContainer;
    private View loadingView;
    private Handler handler;
    /**
     * Applied only when the overlay is attached; false leaves the loading layout INVISIBLE until
     * showWithDelay's reveal runs.
     */
    private boolean visible = true;

    public WaitingBarrier(Activity activity) {
        Debug.log("WaitingBarrier", "Dialog waiting create:[" + this + "]");
        activityRef = new WeakReference<>(activity);
        handler = new Handler(Looper.getMainLooper());
        refCount = 0;
    }

    /**
     * 获取宿主Activity
     */
    private Activity getActivity() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                // isDestroyed exists only from API 17, so older versions rely on isFinishing
                // alone.
                if (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * 设置是否展示loadingView，设置{@link #visible}后调用{@link #show()}才会生效。<br/>
     * 如果想直接过一段时间后loadingView，使用{@link #showWithDelay(long)}<br/>
     * 调用{@link #show()}后再调用此方法不会生效
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 立刻展示loadingView
     */
    public void show() {
        showBarrier(true);
    }

    /**
     * 延时展示loadingView
     */
    public void showWithDelay(long mills) {
        // visible stays false afterwards, so later attaches also start with the loading layout
        // hidden; the overlay itself is attached at once and blocks touches during the delay.
        setVisible(false);
        show();
        if (mills > 0) {
            // Cancelled by removeBarrier's removeCallbacksAndMessages if the barrier is removed
            // first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            }, mills);
        }
    }

    /**
     * 保持黑幕时使用，加入待关闭的类型
     *
     * @param type 待关闭的类型
     */
    public void reserve(int type) {
        Debug.log("WaitingBarrier", "Dialog waiting show reserveOnce:[fromType:" + type + "][" + this + "]");
        // Only counts and never attaches; a holder that reserves keeps an attached overlay from
        // being removed by another holder's release.
        refCount++;
    }

    /**
     * 保持黑幕时使用，详见{@link #reserve(int)}<br/>
     * 所有类型都释放之后，会移除loadingView
     *
     * @param type 待关闭的类型
     */
    public void release(int type) {
        releaseOnce(type, true);
    }

    private void releaseOnce(int type, boolean needDismiss) {
        Debug.log("WaitingBarrier", "Dialog waiting show releaseOnce:[fromType:" + type + "][" + this + "]");
        if (refCount > 0) {
            // Example: show() then reserve(1) gives 2; release gives 1 and the overlay stays; a
            // second release gives 0 and removes it.
            refCount--;
        }
        // The count does not go below 0. Removal happens once it reaches 0.
        if (needDismiss && refCount <= 0) {
            removeBarrier();
        }
    }

    /**
     * 展示loadingView
     *
     * @param justShow 设置为true的话会将待关闭类型数+1
     */
    private void showBarrier(boolean justShow) {
        Debug.log("WaitingBarrier", "Dialog waiting show:[increaseRefCount:" + justShow + "][isAdded:" + added + "][mRefCount:" + refCount + "][" + this + "]");
        if (justShow) {
            reserve(2);
        }
        // Attaching needs at least one holder and no current overlay, so repeated shows only add
        // to the count.
        if (!added && refCount > 0) {
            try {
                Activity activity = getActivity();
                if (activity != null) {
                    final ViewGroup content = activity.findViewById(android.R.id.content);
                    barrierContainer = new RelativeLayout(activity);
                    // Clickable with an empty listener, so taps are consumed here instead of
                    // reaching the views beneath.
                    barrierContainer.setClickable(true);
                    barrierContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    barrierContainer.setBackgroundResource(android.R.color.transparent);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    barrierContainer.setLayoutParams(params);
                    // Starts at alpha 0 and fades to 1 over 100 ms; the container's background
                    // stays transparent.
                    barrierContainer.setAlpha(0f);
                    content.addView(barrierContainer);
                    barrierContainer.animate().setDuration(100).alpha(1.0f).setInterpolator(new DecelerateInterpolator()).start();
                    if (loadingView == null) {
                        loadingView = View.inflate(activity, R.layout.uxkit_dialog__spinning_balls_wait_dialog_layout, null);
                    } else {
                        // The reused view may still belong to a previous container that is fading
                        // out; a View can have only one parent, so it is detached first.
                        ViewGroup vp = (ViewGroup) loadingView.getParent();
                        if (vp != null) {
                            vp.removeView(loadingView);
                        }
                    }
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    loadingView.setLayoutParams(lp);
                    barrierContainer.addView(loadingView);
                    if (!visible) {
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                    // Set only after a successful attach; if the Activity is gone, a later show or
                    // delayed attach tries again while the count is above 0.
                    added = true;
                    Debug.log("WaitingBarrier", "Dialog show[" + this + "]");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 待关闭类型数加一，延时后展示loadingView
     */
    public void dismissDelayed(long delayedTime) {
        // Adds a holder now and attaches after delayedTime without adding another; a removal
        // before then cancels the post.
        reserve(3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBarrier(false);
            }
        }, delayedTime);
    }

    /**
     * 判断是否正在展示loadingView
     */
    public boolean isShowing() {
        // Turns false as soon as the fade-out starts, before the container is detached.
        return added;
    }

    /**
     * 待关闭数减1，当待关闭数小于等于0时，清理loadingView
     */
    public void dismiss() {
        // Passing false defers removal to the check below, which also runs when the count was
        // already 0.
        releaseOnce(3, false);
        Debug.log("WaitingBarrier", "Dialog waiting dismiss:[mRefCount:" + refCount + "][" + this + "]");
        if (refCount <= 0) {
            removeBarrier();
        }
    }

    /**
     * 移除loadingView
     */
    public void removeBarrier() {
        // Drops every pending post from this handler, including delayed reveals, delayed attaches
        // and queued setMessage calls.
        handler.removeCallbacksAndMessages(null);
        try {
            Activity activity = getActivity();
            // When the Activity is gone, nothing is detached and added and refCount keep their
            // values.
            if (activity != null) {
                Debug.log("WaitingBarrier", "Dialog waiting dismiss:[activity:" + activity + "][mBarrierContainer:" + barrierContainer + "][" + this + "]");
                final ViewGroup content = activity.findViewById(android.R.id.content);
                if (barrierContainer != null) {
                    // Captured locally so the end callback detaches this container even if a new
                    // attach replaces barrierContainer during the fade.
                    final RelativeLayout fadingContainer = barrierContainer;
                    // These reset before the 100 ms fade, so a show() during the fade attaches
                    // a new overlay.
                    added = false;
                    refCount = 0;
                    fadingContainer.animate().alpha(0.0f).setDuration(100).setInterpolator(new DecelerateInterpolator()).
                            setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Debug.log("WaitingBarrier", "Dialog dismiss[" + this + "]");
                            content.removeView(fadingContainer);
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置loadingView 展示的文本
     */
    public void setMessage(final String message) {
        // Views must be changed on the main thread, so calls from other threads post the update to
        // the handler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            applyMessage(message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyMessage(message);
                }
            });
        }
    }

    private void applyMessage(String message) {
        // Looks in the current container only; before the first attach the message is dropped, not
        // stored.
        if (barrierContainer != null) {
            TextView text = barrierContainer.findViewById(R.id.title);
            if (text != null) {
                if (!TextUtils.isEmpty(message)) {
                    text.setVisibility(View.VISIBLE);
                    text.setText(message);
                } else {
                    // INVISIBLE keeps the title's layout space, whereas LoadingDialog uses GONE.
                    text.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
