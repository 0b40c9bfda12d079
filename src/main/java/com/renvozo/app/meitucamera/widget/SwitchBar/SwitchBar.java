/*
 * Horizontal tab strip that lays its children out in a row and slides so the selected child's
 * center lands at half the screen width. onMeasure works out a starting offset for the default
 * item, onLayout places children once with that offset, and after that selectItem drives the
 * animator. On each animator update the view scrolls a growing fraction of the distance; at the
 * end the scroll is reset and the children are moved by the same distance for good. Taps, via
 * per-child click listeners, and horizontal flings, via onInterceptTouchEvent and the
 * GestureDetector, both end in selectItem, which reports to an OnItemSelectedListener.
 */
package com.renvozo.app.meitucamera.widget.SwitchBar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.renvozo.library.util.device.DensityUtil;

public class SwitchBar extends ViewGroup implements
        ValueAnimator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {

    /**
     * Drives every slide: runs from 0 to 1, and this view listens both to its updates and to its
     * start and end.
     */
    private ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    /**
     * Set on the first update frame and cleared at the end; while true, selectItem does nothing,
     * so a selection made mid-slide is dropped.
     */
    private boolean animating = false;
    private int currentItem = 0;
    private int lastIndex = 0;
    /**
     * Half the screen width from DensityUtil, not half this view's width, so centering assumes the
     * bar spans the screen.
     */
    private int centerX; // 相对中心位置
    /**
     * Shift added to every child's left in onLayout so the default item starts centered.
     */
    private int scrollOffset; // 用于滑动的偏移量
    private int selectedCenter; // 选中的View的中心点位置
    private float downX; // 按下事件的X位置
    private OnItemSelectedListener itemSelectedListener;
    private boolean touchEnabled = true;
    /**
     * Stays false until the first selectItem; after that onLayout stops placing children, so the
     * shifts made in onAnimationEnd are kept.
     */
    private boolean selectionMade = false;
    private ViewConfiguration viewConfig;
    private PointF downPoint;
    private GestureDetector gestureDetector;
    private int defaultItem = 0;

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.addUpdateListener(this);
        animator.addListener(this);
        viewConfig = ViewConfiguration.get(context);
        gestureDetector = new GestureDetector(context, new SwipeListener());
        downPoint = new PointF();
        centerX = DensityUtil.getScreenWidth() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getChildCount();
        // Children must be measured before getItemCenter below reads their measured widths.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        int height = heightSize;
        int total_leftMargin = 0; // 从最左侧到当前选中子控件, 所有的 leftMargin 的和
        int total_rightMargin = 0; // 从最左侧到当前选中子控件, 所有的 rightMargin 的和
        int last_rightMargin = 0; // 当前选中子控件的 rightMargin

        // 根据设置了默认状态的 currentItem 来计算要 scrollto 的偏移量
        for (int i = 0; i <= currentItem; i++) {
            MarginLayoutParams params = (MarginLayoutParams) getChildAt(i).getLayoutParams();

            total_leftMargin += params.leftMargin;
            total_rightMargin += params.rightMargin;
            last_rightMargin = params.rightMargin;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            height = 0;

            // Each child's vertical margins are added to the running total, and the total is
            // replaced whenever a child is at least as tall as it. So the height for wrap_content
            // is not a plain maximum.
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                if (child.getMeasuredHeight() >= height) {
                    height = child.getMeasuredHeight();
                }

                height += lp.topMargin + lp.bottomMargin;
            }
        }

        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
        selectedCenter = getItemCenter(currentItem);

        // When the item is already centered, scrollOffset keeps its previous value.
        if (selectedCenter != centerX) {
            scrollOffset = centerX - selectedCenter + getChildAt(0).getLeft() - total_leftMargin + total_rightMargin - last_rightMargin - getPaddingLeft();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Once a selection has been made, children are no longer placed here. Their positions are
        // only changed by the shift in onAnimationEnd.
        if (!selectionMade) {
            int childLeft = 0;
            int totalMargin = 0;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                // Each child's left is the offset, plus the widths of earlier children, plus every
                // margin seen so far including its own leftMargin, plus left padding.
                child.layout(scrollOffset + childLeft + params.leftMargin + totalMargin + getPaddingLeft(), params.topMargin + getPaddingTop(),
                        scrollOffset + childLeft + child.getMeasuredWidth() + params.leftMargin + totalMargin + getPaddingLeft() + getPaddingRight(),
                        child.getMeasuredHeight() + params.bottomMargin + params.topMargin + getPaddingTop() + getPaddingBottom());
                childLeft += child.getMeasuredWidth();

                totalMargin += params.leftMargin + params.rightMargin;
            }
        }
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(
            AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Kept apart from the View enabled flag so the touch handlers can read it; when false, all
        // touches are intercepted and swallowed.
        touchEnabled = enabled;
        super.setEnabled(enabled);
    }

    /**
     * 选中上次选中的项
     *
     * @param animated 是否执行动画
     */
    public void selectLastItem(boolean animated) {
        // Returns to the index that was current before the last selection, with no tab-type
        // callback; animated is passed on as isNormalClick.
        selectItem(lastIndex, false, animated);
    }

    /**
     * 保存状态以便下次恢复
     *
     * @param outState
     */
    public void saveState(Bundle outState) {
        // Only the indices are saved. Layout positions are not, so the restored index takes effect
        // through the offset computed in onMeasure.
        outState.putInt("SwitchBar_mCurrentItem", currentItem);
        outState.putInt("SwitchBar_mLastIndex", lastIndex);
    }

    /**
     * 恢复状态
     *
     * @param savedInstanceState
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt("SwitchBar_mCurrentItem");
            lastIndex = savedInstanceState.getInt("SwitchBar_mLastIndex");
        }
    }

    /**
     * 根据状态判断选中哪一项
     *
     * @param state State
     */
    public void selectState(int state, boolean animated) {
        // Converts the external state into a child index using the same table that indexToState
        // reverses.
        int index = stateToIndex(state);
        selectItem(index, animated, true);
    }

    /**
     * 代码层面选中item
     *
     * @param index  索引
     * @param notify 是否需要回调选项卡类型
     */
    public void selectItem(int index, boolean notify, boolean isNormalClick) {
        selectionMade = true;

        // While sliding, the call leaves currentItem and lastIndex unchanged and starts no
        // animation.
        if (!animating) {
            selectedCenter = getItemCenter(index);

            lastIndex = currentItem;
            currentItem = index;

            // Selecting the item that is already current fires no listener callback. The slide can
            // still run if that item is off center.
            if (itemSelectedListener != null && lastIndex != currentItem) {
                {
                    if (notify) {
                        itemSelectedListener.onTabTypeSelected(indexToState(currentItem));
                    }

                    itemSelectedListener.onItemSelected(getChildAt(currentItem), isNormalClick);
                }

            }

            // onSwitchStart and onSwitchEnd come from the animator, so a selection that needs no
            // slide sends neither.
            if (selectedCenter != centerX) {
                animator.start();
            }
        }
    }

    /**
     * index 转 state (state: 0 视频, 1 拍照, 2 相册)
     *
     * @param index index
     * @return state
     */
    public int indexToState(int index) {
        int state = 0;

        // Index 0 gives state 1, index 1 gives state 0, index 2 gives state 2, and any other index
        // gives 0.
        switch (index) {
            case 0:
                state = 1;
                break;
            case 1:
                break;
            case 2:
                state = 2;
                break;
        }

        return state;
    }

    /**
     * state 转 index
     *
     * @param state state
     * @return index
     */
    public int stateToIndex(int state) {
        int index = 0;

        // State 0 gives index 1, state 2 gives index 2, and every other state, including 1, gives
        // index 0.
        switch (state) {
            case 0:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
        }

        return index;
    }

    /**
     * 根据传入的 state 设置默认状态(默认选中项)
     *
     * @param state state
     */
    public void setDefaultState(int state) {
        int index = 0;

        // Only state 0 maps to index 1; every other state gives index 0.
        switch (state) {
            case 0:
                index = 1;
                break;
        }

        this.setDefaultItem(index);
    }

    /**
     * 设置默认项
     *
     * @param index index
     */
    private void setDefaultItem(int index) {
        // An index past the last child falls back to 0. This needs the children to be present
        // already, for example after inflation.
        if (index >= getChildCount()) {
            defaultItem = 0;
        } else {
            defaultItem = index;
        }
        currentItem = defaultItem;
    }

    /**
     * 获取选中项
     */
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            // Touches go to the gesture detector, which reports flings; taps on children reach
            // their own click listeners.
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes, so the whole gesture stream keeps reaching this view even when it is
        // disabled.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // downX is the point the fling direction is measured from, so it must be
                    // recorded here, before any child takes the gesture.
                    downX = event.getX();
                    downPoint.set(event.getX(), event.getY());
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Takes over the gesture once the finger has moved past touch slop, so a drag
                    // becomes a swipe instead of a child click.
                    return distanceFromDown(event) > viewConfig.getScaledTouchSlop();
            }

            return super.onInterceptTouchEvent(event);
        }

        // 不可用时拦截所有触摸事件
        return true;
    }

    /**
     * 动画更新时调用
     *
     * @param animation 动画
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animating = true;
        // Scrolls by the animated fraction of the distance between the selected center and the
        // screen center. For example, with selectedCenter 700 and centerX 540, the scroll is 80 px
        // at 0.5 and 160 px at 1.0.
        scrollTo((int) ((Float) animation.getAnimatedValue() * (selectedCenter - centerX)), 0);
    }

    /**
     * 获取 item 中心坐标
     *
     * @param index item 的索引
     * @return item 中心坐标(以左侧为基准 0)
     */
    private int getItemCenter(int index) {
        // This view's scroll is not included, so the result is only right when the scroll is 0.
        View selectedView = getChildAt(index);

        int totalWidth = 0;

        for (int i = 0; i < index; i++) {
            View child = getChildAt(i);
            totalWidth += child.getMeasuredWidth();
        }

        // Uses only measured widths and child 0's current left and ignores margins. For widths
        // 100, 120 and 100 with child 0 at left 20, index 1 gives 20 + 100 + 60 = 180.
        return getChildAt(0).getLeft() + totalWidth + selectedView.getMeasuredWidth() / 2;
    }

    /**
     * 选中动画开始时调用
     *
     * @param animation 动画
     */
    @Override
    public void onAnimationStart(Animator animation) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onSwitchStart();
        }
    }

    /**
     * 选中动画结束时调用
     *
     * @param animation 动画
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // Turns the finished scroll into real child positions. The scroll goes back to 0 and each
        // child moves by centerX − selectedCenter (−160 in the example above), so nothing jumps on
        // screen and later getLeft-based centers are correct.
        scrollTo(0, 0);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setLeft(centerX - selectedCenter + child.getLeft());
            child.setRight(centerX - selectedCenter + child.getRight());
        }

        if (itemSelectedListener != null) {
            itemSelectedListener.onSwitchEnd();
        }

        animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * 设置选项卡选择监听器
     *
     * @param listener 选项卡选择监听器
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;

        for (int i = 0; i < getChildCount(); i++) {
            // Click listeners go only to children that exist now, and each one keeps its own
            // index.
            getChildAt(i).setOnClickListener(new ItemClickListener(i));
        }
    }

    /**
     * 获取触摸点到按下点的距离
     *
     * @param event 触摸事件
     * @return 触摸点到按下点的距离
     */
    private double distanceFromDown(MotionEvent event) {
        float offsetX = Math.abs(downPoint.x - event.getX());
        float offsetY = Math.abs(downPoint.y - event.getY());
        return Math.sqrt(offsetX * offsetX + offsetY * offsetY);
    }

    /**
     * 内部类 fling 手势监听器
     */
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                // A positive downX − x means the finger moved left, which advances one item. The
                // first and last items stop the move, and vertical-dominant flings are ignored.
                if (downX - e2.getX() > 0 && currentItem != getChildCount() - 1) {
                    selectItem(currentItem + 1, true, true);
                } else if (downX - e2.getX() < 0 && currentItem != 0) {
                    selectItem(currentItem - 1, true, true);
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * 内部类 item 点击监听器
     */
    private class ItemClickListener implements OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            selectItem(position, true, true);
        }
    }

    /**
     * SwitchBar 选择项回调接口
     */
    public interface OnItemSelectedListener {

        void onSwitchStart();

        void onTabTypeSelected(int tabType); // 便于统计而已的回调

        void onItemSelected(View ctrlView, boolean isNormalClick);

        void onSwitchEnd();
    }
}
