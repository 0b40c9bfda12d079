/*
 * Draws a white rounded bar behind a row of buttons. The bar grows from a circle into a wider pill
 * when the more button is tapped and shrinks back when the close button is tapped. A ValueAnimator
 * drives the right edge of the drawn rectangle. As the expand animation passes set progress
 * points, the blur and vignette checkboxes each fade in once; the collapse animation hides them
 * and resets their shown flags. Button taps and checkbox changes are forwarded to an optional
 * ExpandableBarListener.
 */
package com.renvozo.meitupic.modularembellish.filter.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.meitupic.modularembellish.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ExpandableBar extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = ExpandableBar.class.getSimpleName();

    /**
     * Corner radius in pixels. 18dp is half the 36dp bar height, so a background 2 * radius wide
     * is drawn as a circle.
     */
    private final int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, getResources().getDisplayMetrics());

    /**
     * Fully expanded background width in pixels. At display density 1 this is 138 px, against a
     * collapsed width of 36 px.
     */
    private final int expandedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 138f, getResources().getDisplayMetrics());

    private final int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, getResources().getDisplayMetrics());

    //展开\收缩动画的持续时间
    private int animDuration = 600;

    /**
     * Background shape. Left, top and bottom stay fixed; only right is animated.
     */
    private RectF rect;
    private Paint paint;

    private ImageView moreButton;//更多按钮
    private ImageView closeButton;//关闭按钮
    private CheckBox blurCheckBox;//虚化Checkbox
    private CheckBox vignetteCheckBox;//晕影Checkbox

    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    private ExpandableBarListener listener;

    /**
     * Per-expansion flags that let each checkbox fade in at most once. They are cleared when
     * collapsing starts.
     */
    private AtomicBoolean blurShown = new AtomicBoolean(false);
    private AtomicBoolean vignetteShown = new AtomicBoolean(false);

    public ExpandableBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default; without this call the rounded background would not be
        // painted.
        setWillNotDraw(false);

        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.meitu_filters__expandable_bar_content_layout, null);
        addView(view);

        moreButton = (ImageView) view.findViewById(R.id.moreBtn);
        moreButton.setOnClickListener(this);
        moreButton.setVisibility(View.VISIBLE);

        closeButton = (ImageView) view.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(View.INVISIBLE);

        blurCheckBox = (CheckBox) view.findViewById(R.id.blurBtn);
        blurCheckBox.setOnCheckedChangeListener(this);
        // Both checkboxes start with the close button's visibility, INVISIBLE, until the bar
        // expands.
        blurCheckBox.setVisibility(closeButton.getVisibility());

        vignetteCheckBox = (CheckBox) view.findViewById(R.id.vignetteBtn);
        vignetteCheckBox.setOnCheckedChangeListener(this);
        vignetteCheckBox.setVisibility(closeButton.getVisibility());

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // Starts at the collapsed size: 2 * radius wide and barHeight tall.
        rect = new RectF();
        rect.left = 0;
        rect.top = 0;
        rect.right = radius * 2;
        rect.bottom = barHeight;
    }


    /**
     * 展开bar
     */
    private void expand() {
        // The animator and its listeners are built once, on first use, and then reused.
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofFloat(0f, 1f);
            expandAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
            expandAnimator.setDuration(animDuration);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // This is interpolated progress from 0 to 1 after the DecelerateInterpolator,
                    // so each threshold below is reached earlier in time than its fraction of 600
                    // ms.
                    Float value = (Float) animation.getAnimatedValue();

                    // Blur appears once progress reaches 0.5 and vignette at 0.75. The flags stop
                    // fadeIn from restarting on every later frame.
                    fadeInWhenReached(blurCheckBox, blurShown, 0.5f, value);
                    fadeInWhenReached(vignetteCheckBox, vignetteShown, 0.75f, value);

                    // The right edge moves linearly with progress from 2 * radius to
                    // expandedWidth. At density 1 and progress 0.5 it is 36 + 0.5 * 102 = 87 px.
                    rect.right = radius * 2 + (int) (value * (expandedWidth - radius * 2));

                    invalidate();
                }
            });
            expandAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The buttons swap as soon as the animation starts, before the bar has visibly
                    // grown.
                    moreButton.setVisibility(View.INVISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                }
            });
        }
        // Cancelling first, then starting, makes the animation restart from its first value.
        expandAnimator.cancel();
        expandAnimator.start();
    }

    /**
     * 收起来
     */
    private void collapse() {
        if (collapseAnimator == null) {
            // Runs from 1 to 0 with the same interpolator and duration, so the width follows the
            // expand formula in reverse.
            collapseAnimator = ValueAnimator.ofFloat(1f, 0f);
            collapseAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
            collapseAnimator.setDuration(animDuration);
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();

                    rect.right = radius * 2 + (int) (value * (expandedWidth - radius * 2));
                    invalidate();
                }
            });
            collapseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Everything switches at the start: the more button returns and both
                    // checkboxes vanish at once, while the background is still shrinking.
                    moreButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);

                    blurCheckBox.setVisibility(View.INVISIBLE);
                    vignetteCheckBox.setVisibility(View.INVISIBLE);

                    // Clearing the flags lets the next expansion fade the checkboxes in again.
                    resetFlag(blurShown);
                    resetFlag(vignetteShown);
                }
            });
        }
        collapseAnimator.cancel();
        collapseAnimator.start();
    }

    private void tryExpand(){
        // A tap is ignored while either animation is running, so an expand and a collapse never
        // play at the same time.
        if((expandAnimator == null || !expandAnimator.isRunning()) && (collapseAnimator == null || !collapseAnimator.isRunning())) {
            expand();
        }
    }

    private void tryCollapse(){
        if((expandAnimator == null || !expandAnimator.isRunning()) && (collapseAnimator == null || !collapseAnimator.isRunning())) {
            collapse();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so the rounded rectangle stays behind the
        // buttons.
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    /**
     * animProgress is the threshold to reach; animValue is the current interpolated progress.
     */
    private void fadeInWhenReached(View view, AtomicBoolean flag, float animProgress, float animValue){
        if(!flag.get() && animValue >= animProgress){
            fadeIn(view);
            flag.set(true);
        }
    }

    private void resetFlag(AtomicBoolean flag){
        flag.set(false);
    }

    /**
     * 渐渐显示视图
     */
    private void fadeIn(final View view) {
        // Alpha goes from 0 to 1 over animDuration / 6, which is 100 ms for 600 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        objectAnimator.setDuration(animDuration / 6);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible only when the fade begins, since it stays INVISIBLE
                // until then.
                view.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.setInterpolator(new DecelerateInterpolator(2.8f));
        objectAnimator.start();

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.moreBtn){
            // The listener is notified even when tryExpand skipped the animation because one was
            // already running.
            tryExpand();
            if(listener != null){
                listener.onMoreClick();
            }
        }else if(viewId == R.id.closeBtn){
            tryCollapse();
            if(listener != null){
                listener.onCloseClick();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        // Dispatches by view id; any other id is ignored.
        if(viewId == R.id.blurBtn){
            if(listener != null){
                listener.onBlurChanged(buttonView, isChecked);
            }
        }else if(viewId == R.id.vignetteBtn){
            if(listener != null){
                listener.onVignetteChanged(buttonView, isChecked);
            }
        }
    }

    public void setListener(ExpandableBarListener listener){
        this.listener = listener;
    }

    /**
     * Bar事件回调接口
     */
    public static interface ExpandableBarListener{
        void onMoreClick();
        void onCloseClick();
        void onBlurChanged(CompoundButton buttonView, boolean isChecked);
        void onVignetteChanged(CompoundButton buttonView, boolean isChecked);
    }


}
