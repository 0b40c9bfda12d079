/*
 * Lets the user drag down from the upper part of the screen to pull a logo into view while the
 * content view fades out. onInterceptTouchEvent records the start point and claims vertical drags
 * that begin in the top half. onTouchEvent then maps doubled finger travel onto the logo's top
 * padding and the content alpha. On release, a pull beyond a third of the screen height animates
 * to maxPullDistance and reports onRevealed to the ScrollListener, while a shorter pull animates
 * back to rest. After a reveal, the gesture stays locked until reset() is called.
 */
package com.renvozo.mtxx.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.mt.mtxx.mtxx.R;

public class ScrollToSelfieLayout extends RelativeLayout{
    private static String TAG = ScrollToSelfieLayout.class.getSimpleName();
    private boolean isAnimating = false;
    /**
     * Set when a release past the threshold starts the reveal; while it is true, touches are
     * consumed without moving anything until reset() or a finished reset animation clears it.
     */
    private boolean isReleased = false;
    private int screenHeight = 0;
    /**
     * Y of the last down, written in onInterceptTouchEvent, which sees the down before
     * onTouchEvent does.
     */
    private int touchStartY = 0;
    private ImageView logoView;
    private ValueAnimator resetAnimator;
    private ValueAnimator pullAnimator;
    private ScrollListener scrollListener;
    private View contentView;
    private ViewGroup.LayoutParams contentLayoutParams;
    private boolean pullEnabled = true;
    private boolean touchable = true;
    /**
     * Largest pull offset in pixels, (60dp + screen height) / 2, recomputed in onLayout.
     */
    private int maxPullDistance;
    private int touchSlop = 0;
    /**
     * Logo top padding at rest, -60dp in pixels, so the logo starts shifted up; pull offsets are
     * added to it.
     */
    private final int hiddenOffset;
    /**
     * Current logo padding; currentOffset - hiddenOffset gives back the pull distance used when a
     * gesture is cancelled.
     */
    private int currentOffset;
    public ScrollToSelfieLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        hiddenOffset = -(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        currentOffset = hiddenOffset;
        // Keeps multi-touch events from being split across children, so one target gets the whole
        // gesture.
        setMotionEventSplittingEnabled(false);
    }

    public ScrollToSelfieLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollToSelfieLayout(Context context) {
        this(context, null, 0);
    }

    private void init() {
        updateBackground();
    }

    public void updateBackground(){
        setBackgroundColor(getResources().getColor(R.color.meitu_app__pull_to_selfie_bg));
    }

    private void addLogoView(){
        logoView = new ImageView(getContext());
        logoView.setImageResource(R.drawable.modular_camera__icon_camera_welcome_logo);
        logoView.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoView.setLayoutParams(layoutParams);
        addView(logoView);
        logoView.setPadding(0, hiddenOffset, 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Adds the logo once, on the first size change that alters the width.
        if(w != oldw && logoView == null){
            addLogoView();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed) {
            screenHeight = ScreenMetrics.getInstance().getScreenHeight();
            // Example: a 1920 px screen at density 3 makes 60dp equal 180 px, giving (180 + 1920)
            // / 2 = 1050.
            maxPullDistance = (int) ((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    getResources().getDisplayMetrics()) + screenHeight) / 2);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    private void setContentAlpha(float alpha){
        if(contentView != null && contentLayoutParams != null) {
            // Alpha is 1 minus the given fraction, so 0 shows the content fully and 1 hides it.
            contentView.setAlpha(1f - alpha * 1f );
        }
    }

    private void setLogoOffset(int offset){
        if(logoView != null){
            // Padding changes only once the logo exists, so currentOffset stays at hiddenOffset
            // before the first size change.
            currentOffset = hiddenOffset + offset;
            logoView.setPadding(0, currentOffset, 0, 0);
        }
    }

    private void animateToRelease(int current){
        if(pullAnimator != null){
            pullAnimator.cancel();
        }
        pullAnimator = ValueAnimator.ofInt(current, maxPullDistance);
        // The run is shorter the closer the logo already is: current 700 of max 1050 runs about
        // 200 ms, and current equal to max runs 0 ms.
        pullAnimator.setDuration((int)((1f - 1f * current / maxPullDistance) * 600));
        pullAnimator.setInterpolator(new DecelerateInterpolator(2f));
        pullAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                setLogoOffset(currentValue);
            }
        });
        pullAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // This animator never clears isAnimating, so after a reveal the layout stays
                // locked until reset().
                isAnimating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A running pullAnimator that is cancelled also gets onAnimationEnd, but onRevealed
                // is only reported when it was not cancelled.
                if(!cancelled && scrollListener != null){
                    scrollListener.onRevealed();
                }
            }
        });
        pullAnimator.start();
    }

    private void animateReset(int current){
        if(resetAnimator != null){
            resetAnimator.cancel();
        }
        resetAnimator = ValueAnimator.ofInt(current, 0);
        resetAnimator.setDuration(600);
        resetAnimator.setInterpolator(new DecelerateInterpolator(2f));
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                setLogoOffset(currentValue);
                // Keeps the content fade in step with the logo, so both are back at rest when the
                // value reaches 0.
                setContentAlpha(currentValue / (screenHeight * (1f / 3)));
            }
        });
        resetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing both flags here lets pulling start again once the logo is back at rest.
                isAnimating = false;
                isReleased = false;
            }
        });
        resetAnimator.start();
    }

    public void setTouchable(boolean touchable){
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!touchable){
            return false;
        }

        if(!isAnimating && !isReleased && pullEnabled) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Gestures that start in the bottom quarter are declined, so no further events
                    // of that stream arrive here.
                    if(touchStartY >= (getHeight() * 3f / 4)){
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    int currentY = (int) ev.getY();
                    // Finger travel is doubled: 100 px down gives an offset of 200.
                    int moveOffset = (int) ((currentY - touchStartY) * 2f);
                    // The release threshold is a third of the screen height; on 1920 px that is
                    // 640 px of offset, or 320 px of finger travel.
                    if (moveOffset <= screenHeight * (1f / 3)) {
                        if (moveOffset >= 0) {
                            animateReset(moveOffset);
                        }else{
                            // An upward release snaps straight back without animation.
                            setContentAlpha(0);
                            setLogoOffset(0);
                            isAnimating = false;
                            isReleased = false;
                        }
                    } else {
                        // Clamped like the move handler, so the reveal starts where the logo
                        // already is.
                        int target = moveOffset >= maxPullDistance ? maxPullDistance : moveOffset;
                        animateToRelease(target);
                        isReleased = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int currentY = (int) ev.getY();
                    int moveOffset = (int) ((currentY - touchStartY) * 2f);
                    // Upward movement leaves the logo and content where they are.
                    if (moveOffset >= 0) {
                        if(moveOffset >= maxPullDistance){
                            moveOffset = maxPullDistance;
                        }
                        // Example: offset 320 on a 1920 px screen gives 320 / 640 = 0.5, so the
                        // content alpha is 0.5.
                        setContentAlpha(moveOffset / (screenHeight * (1f / 3)));
                        setLogoOffset(moveOffset);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    // The pull distance is rebuilt from the logo padding rather than from the
                    // cancel event's position.
                    animateReset(Math.max(currentOffset - hiddenOffset, 0));
                    break;
            }
        }
        return true;
    }

    /**
     * Puts the logo and content back to rest at once and unlocks the gesture; cancelling the pull
     * animator also keeps onRevealed from firing.
     */
    public void reset(){
        if(resetAnimator != null){
            resetAnimator.cancel();
        }
        if(pullAnimator != null){
            pullAnimator.cancel();
        }
        setLogoOffset(0);
        setContentAlpha(0);
        isAnimating = false;
        isReleased = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null) {
            scrollListener.onScrolled(-t, screenHeight);
        }
    }

    public void setLayoutScrollListener(ScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    public void setContentView(View view){
        this.contentView = view;
        // Content fading only takes effect once a view is set here and that view has layout
        // params.
        this.contentLayoutParams = view.getLayoutParams();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchStartY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Claims vertical movement in either direction beyond the touch slop, but only
                // from a touch that began in the top half.
                if(Math.abs(ev.getY() - touchStartY) > touchSlop && touchStartY <= (getHeight() / 2)){
                    //用户试图折叠，不交给子控件处理
                    return true;
                }
                break;
        }
        return false;
    }

    public interface ScrollListener{
        void onScrolled(int distance, int screenHeight);
        void onRevealed();
    }
}
