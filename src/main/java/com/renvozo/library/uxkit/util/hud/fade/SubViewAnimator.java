/*
 * Shows one registered sub-view at a time and hides every other entry of the inherited
 * mIdToSubViewIndex collection, either at once or with the quick slide animations. showView()
 * first calls hideOthers(), which clears running animations and returns the longest hide duration.
 * It then starts the target's show animation with that duration as its delay, so the reveal
 * follows the hides. Subclasses can change the animations by overriding animateIn(), used for
 * hiding, and animateOut(), used for showing.
 */
package com.renvozo.library.uxkit.util.hud.fade;

import android.view.View;

import com.renvozo.res.R;
import com.renvozo.library.uxkit.util.anim.VisibilityAnimationUtils;
import com.renvozo.library.uxkit.util.hud.UiWrapper;

/**
 * 赋予子视图 动态 显式/隐藏 动画.
 */

public class SubViewAnimator extends UiWrapper {

	private static final String TAG = SubViewAnimator.class.getSimpleName();

	public SubViewAnimator() {
		super();
	}

	public SubViewAnimator(String name) {
		super(name);
	}

	/**
	 * 如果子类对 默认的 动画实现 不满意, 可以重写 callback
	 */

	protected long animateIn(View view, int animRes, long delay) {
		return VisibilityAnimationUtils.hide(view, animRes, delay);
	}

	protected long animateOut(View view, int animRes, long delay) {
		return VisibilityAnimationUtils.show(view, animRes, delay);
	}

	/* --------------------------------- 无动画跳变显隐 --------------------------------- */

	public void show(View view) {
		if (view != null) {
			showView(view, false);
		} else {
			// A null view hides every registered sub-view, without animation.
			this.hideAll(0L, false);
		}
	}

	/* --------------------------------- 动画过程的显隐 --------------------------------- */

	public long showView(View view, boolean delay) {
		return showView(view, 0L, delay);
	}

	public long showView(View view, long delayMillis, boolean animte) {
		long longestDuration = 0L;
		// A view that is not registered is ignored and 0 is returned.
		if (view != null && this.mIdToSubViewIndex.indexOfValue(view) >= 0) {
			/**
			 * 同一时刻页面上只能显示一个视图，其他视图可能正在播放显示或隐藏动画，
			 * 而此时该View的动画也要开始显示，应该首先停止其他所有视图的动画.
			 */
			longestDuration = hideOthers(view, delayMillis, animte);
			/* 设置参与本次动画的视图播放显示动画 */
			if (animte) {
				longestDuration = animateOut(view, R.anim.uxkit_divideui__anim_bottom_to_top__quick, longestDuration);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
		return longestDuration;
	}

	public long hideAll(long delay, boolean animate) {
		return hideOthers(null, delay, animate);
	}

	private long hideOthers(View view, long delay, boolean animate) {
		long longestDuration = 0L, tempDuration = 0L;
		for (int i = 0; i < mIdToSubViewIndex.size(); i++) {
			View itemView = mIdToSubViewIndex.valueAt(i);
			if (itemView != null && itemView != view) {
				// Cancels any show or hide still playing on this view before its new state is
				// applied.
				itemView.clearAnimation();
				if (animate) {
					tempDuration = animateIn(itemView, R.anim.uxkit_divideui__anim_top_to_bottom__quick, delay);
					// Keeps the maximum; for example, hides of 200 and 300 ms give 300.
					if (tempDuration >= longestDuration) {
						longestDuration = tempDuration;
					}
				} else {
					// INVISIBLE keeps the view's layout space, unlike GONE.
					itemView.setVisibility(View.INVISIBLE);
				}
			}
		}
		return longestDuration;
	}

}
