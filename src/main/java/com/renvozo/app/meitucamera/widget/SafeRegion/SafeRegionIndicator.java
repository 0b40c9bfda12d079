/*
 * Overlay layout holding a top and a bottom menu that start just outside its edges and slide in
 * when the caller reports the matching edge strip as unsafe. onSizeChanged sizes those strips from
 * the menu heights, setState maps a state code to show or hide for each menu, and the schedule
 * methods post TopMenuToggle or BottomMenuToggle on the main handler 200 ms later, dropping a
 * quick reversal. Each toggle runs one of two lazily built animators per menu, guarded by topShown
 * or bottomShown so a repeated request does not restart it, and posts a SafeRegionEvent when an
 * animation starts.
 */
package com.renvozo.app.meitucamera.widget.SafeRegion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.util.device.DensityUtil;

import org.greenrobot.eventbus.EventBus;

public class SafeRegionIndicator extends RelativeLayout {
    /**
     * Main-looper handler, so the toggles and the animators they start run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 1: free, 2: top unsafe, 4: bottom unsafe, 6: both unsafe
    private int state = 1;

    private final Paint paint = new Paint();
    private final RectF topDangerousRegion = new RectF();
    private final RectF bottomDangerousRegion = new RectF();
    /**
     * 64 dp converted to pixels; it is the top menu's height, its off-screen offset and the depth
     * of the top danger strip.
     */
    private final int topMenuHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
    /**
     * 176 dp in pixels, used the same three ways for the bottom menu and strip.
     */
    private final int bottomMenuHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 176, getResources().getDisplayMetrics());

    private View topMenu;
    private View bottomMenu;
    private TextView nameText;
    /**
     * Package-private so IndicatorAvatarTarget can set the loaded drawable on it.
     */
    ImageView avatarImage;
    /**
     * Each toggle is one reused Runnable, so removeCallbacks drops every pending post of it and
     * all posts read the same visible flag.
     */
    private final TopMenuToggle topToggle = new TopMenuToggle();
    private final BottomMenuToggle bottomToggle = new BottomMenuToggle();
    /**
     * Time of the last top toggle scheduled outside mode 2; used to spot a reversal within 200 ms.
     */
    public long topToggleTime;
    /**
     * True from the start of the slide-in until the slide-out ends; it keeps a repeated request
     * from restarting either animation.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean topShown;
    private long bottomToggleTime;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean bottomShown;
    private ValueAnimator topShowAnimator;
    private ValueAnimator topHideAnimator;
    private ValueAnimator bottomHideAnimator;
    private ValueAnimator bottomShowAnimator;

    public SafeRegionIndicator(Context context) {
        this(context, null, 0);
    }

    public SafeRegionIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafeRegionIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // ViewGroups skip their own drawing by default; clearing the flag lets this view draw.
        setWillNotDraw(false);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops toggles still pending so none runs after the view is detached.
        handler.removeCallbacks(topToggle);
        handler.removeCallbacks(bottomToggle);
    }

    private void initViews() {
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        paint.setStyle(Paint.Style.STROKE);

        // Inflated with this as root but not attached, so the menu gets RelativeLayout params,
        // which the cast below relies on.
        topMenu = LayoutInflater.from(getContext()).inflate(R.layout.meitu_camera__safe_region_top_menu,
                this, false);
        // Moving it up by its full height puts it just above the top edge, hidden until a toggle
        // slides it in.
        topMenu.setTranslationY(-topMenuHeight);
        addView(topMenu);
        RelativeLayout.LayoutParams params = (LayoutParams) topMenu.getLayoutParams();
        params.width = DensityUtil.getScreenWidth();
        params.height = topMenuHeight;
        params.addRule(ALIGN_PARENT_TOP);
        topMenu.setLayoutParams(params);

        bottomMenu = LayoutInflater.from(getContext()).inflate(R.layout.meitu_camera__safe_region_bottom_menu,
                this, false);
        // The bottom menu starts pushed down by its own height, just below the bottom edge.
        bottomMenu.setTranslationY(bottomMenuHeight);
        nameText = (TextView) bottomMenu.findViewById(R.id.tvName);
        avatarImage = (ImageView) bottomMenu.findViewById(R.id.ivAvatar);
        addView(bottomMenu);
        LayoutParams bottomMenuParams = (LayoutParams) bottomMenu.getLayoutParams();
        bottomMenuParams.width = DensityUtil.getScreenWidth();
        bottomMenuParams.height = bottomMenuHeight;
        bottomMenuParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomMenu.setLayoutParams(bottomMenuParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1920 px tall view at density 3 gives a top strip of 0..192 and a bottom strip
        // of 1392..1920. Until the first size change both rects stay all zero.
        topDangerousRegion.left = 0;
        topDangerousRegion.top = 0;
        topDangerousRegion.right = w;
        topDangerousRegion.bottom = topMenuHeight;

        bottomDangerousRegion.left = 0;
        bottomDangerousRegion.top = h - bottomMenuHeight;
        bottomDangerousRegion.right = w;
        bottomDangerousRegion.bottom = h;
    }

    /**
     * Stores the code and asks each menu to show or hide; codes other than 1, 2, 4 and 6 are
     * stored but schedule nothing.
     */
    public void setState(int interactionMode, int state) {
        this.state = state;

        switch (this.state) {
            case 2: // top unsafe
                scheduleTopMenu(interactionMode,true);
                scheduleBottomMenu(interactionMode, false);
                break;
            case 1: // free
                scheduleTopMenu(interactionMode, false);
                scheduleBottomMenu(interactionMode, false);
                break;
            case 4: // bottom unsafe
                scheduleTopMenu(interactionMode, false);
                scheduleBottomMenu(interactionMode, true);
                break;
            case 6: // both unsafe
                scheduleTopMenu(interactionMode, true);
                scheduleBottomMenu(interactionMode, true);
                break;
        }
    }

    /**
     * Outside mode 2, a request opposite to the last one within 200 ms cancels the pending toggle
     * and leaves visible and the time unchanged. Example: show at t=0 posts a run for t=200, and
     * hide at t=100 removes it, so the menu stays as it was. In mode 2 no time is recorded and
     * earlier posts stay queued.
     */
    private void scheduleTopMenu(int interactionMode, boolean show) {
        // mode 2 always reschedules, other modes drop a quick toggle back
        if(interactionMode == 2) {
            topToggle.visible = show;
            handler.postDelayed(topToggle,200);
        } else if (show != topToggle.visible && System.currentTimeMillis() - topToggleTime < 200) {
            handler.removeCallbacks(topToggle);
        } else {
            // Earlier posts stay queued; since each run reads the same visible flag, a repeated
            // run finds the shown flag already matching and starts nothing.
            topToggle.visible = show;
            handler.postDelayed(topToggle, 200);
            topToggleTime = System.currentTimeMillis();
        }
    }

    /**
     * Mirrors scheduleTopMenu for the bottom menu, with its own toggle and timestamp.
     */
    private void scheduleBottomMenu(int interactionMode, boolean show) {
        if(interactionMode == 2) {
            bottomToggle.visible = show;
            handler.postDelayed(bottomToggle,200);
        } else if (show != bottomToggle.visible && (System.currentTimeMillis() - bottomToggleTime < 200)) {
            handler.removeCallbacks(bottomToggle);
        } else {
            bottomToggle.visible = show;
            handler.postDelayed(bottomToggle,200);
            bottomToggleTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs the bottom menu animation chosen by visible: true slides the menu in, false slides it
     * out.
     */
    private class BottomMenuToggle implements Runnable {
        boolean visible;

        @Override
        public void run() {
            if (visible) {
                if (bottomShowAnimator != null) {
                    // Cancelling a running slide-out also fires its end listener, which clears
                    // bottomShown so the slide-in below can start at once.
                    bottomShowAnimator.cancel();
                }
                if (bottomHideAnimator == null) {
                    // Values from 1 to 0 move the menu from its full offset back to its laid-out
                    // position; the animator is built once and reused.
                    bottomHideAnimator = ValueAnimator.ofFloat(1f, 0f);
                    bottomHideAnimator.setDuration(200);
                    bottomHideAnimator.setInterpolator(new DecelerateInterpolator());
                    bottomHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            bottomMenu.setTranslationY(value * bottomMenuHeight);
                        }
                    });
                }

                // Skipped while a slide-in is running or once the menu counts as shown, so
                // repeated runs do not restart it.
                if(!bottomHideAnimator.isRunning() && !bottomShown) {
                    bottomShown = true;
                    SafeRegionEvent safeRegionEvent = new SafeRegionEvent();
                    safeRegionEvent.bottomHiding = true;
                    EventBus.getDefault().post(safeRegionEvent);
                    bottomHideAnimator.start();
                }
            } else {
                if (bottomHideAnimator != null) {
                    // Stops a slide-in midway; bottomShown stays true, so the slide-out below
                    // still starts.
                    bottomHideAnimator.cancel();
                }

                if (bottomShowAnimator == null) {
                    // 0 to 1 moves the menu from its laid-out position to its full offset outside
                    // the view.
                    bottomShowAnimator = ValueAnimator.ofFloat(0f, 1f);
                    bottomShowAnimator.setDuration(200);
                    bottomShowAnimator.setInterpolator(new DecelerateInterpolator());
                    bottomShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            bottomMenu.setTranslationY(value * bottomMenuHeight);
                        }
                    });

                    bottomShowAnimator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bottomShown = false;
                        }
                    });
                }

                // Only a menu marked shown slides out, and not while a slide-out is already
                // running.
                if(!bottomShowAnimator.isRunning() && bottomShown) {
                    SafeRegionEvent safeRegionEvent = new SafeRegionEvent();
                    safeRegionEvent.bottomShowing = true;
                    EventBus.getDefault().post(safeRegionEvent);
                    bottomShowAnimator.start();
                }
            }
        }
    }

    /**
     * Same sequence as BottomMenuToggle, except that the offset is negative, so the top menu moves
     * above the top edge.
     */
    private class TopMenuToggle implements Runnable {
        boolean visible;

        @Override
        public void run() {
            if (visible) {
                if (topShowAnimator != null) {
                    topShowAnimator.cancel();
                }
                if (topHideAnimator == null) {
                    // 1 to 0 scaled by -topMenuHeight brings the menu from above the edge down to
                    // its laid-out position.
                    topHideAnimator = ValueAnimator.ofFloat(1f, 0f);
                    topHideAnimator.setDuration(200);
                    topHideAnimator.setInterpolator(new DecelerateInterpolator());
                    topHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            topMenu.setTranslationY(value * -topMenuHeight);
                        }
                    });

                    topHideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });
                }

                if(!topHideAnimator.isRunning() &&  !topShown) {
                    topShown = true;
                    SafeRegionEvent safeRegionEvent = new SafeRegionEvent();
                    safeRegionEvent.topHiding = true;
                    EventBus.getDefault().post(safeRegionEvent);
                    topHideAnimator.start();
                }
            } else {
                if (topHideAnimator != null) {
                    topHideAnimator.cancel();
                }

                if (topShowAnimator == null) {
                    topShowAnimator = ValueAnimator.ofFloat(0f, 1f);
                    topShowAnimator.setDuration(200);
                    topShowAnimator.setInterpolator(new DecelerateInterpolator());
                    topShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            topMenu.setTranslationY(value * -topMenuHeight);
                        }
                    });

                    topShowAnimator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            topShown = false;
                        }
                    });
                }

                if(!topShowAnimator.isRunning() && topShown) {
                    SafeRegionEvent safeRegionEvent = new SafeRegionEvent();
                    safeRegionEvent.topShowing = true;
                    EventBus.getDefault().post(safeRegionEvent);
                    topShowAnimator.start();
                }
            }
        }
    }

    /**
     * Returns the rect that onSizeChanged updates rather than a copy, so callers see later
     * resizes.
     */
    public RectF getTopDangerousRegionRectF() {
        return topDangerousRegion;
    }

    public RectF getBottomDangerousRegionRectF() {
        return bottomDangerousRegion;
    }

    public int getState() {
        return state;
    }
}
