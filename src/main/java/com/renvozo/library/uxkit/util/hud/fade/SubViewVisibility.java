package com.renvozo.library.uxkit.util.hud.fade;

import android.view.View;

import com.renvozo.library.uxkit.util.hud.UiWrapper;

/**
 * 赋予子视图 固定的 显式/隐藏 显示.
 */

public class SubViewVisibility extends UiWrapper {

	/**
	 * 设置子视图 显式/隐藏 显示.
	 *
	 * @param visible true=全部显示, false=全部隐藏
	 * @return 当前实例.
	 */
	public SubViewVisibility setSubViewsVisible(boolean visible) {
		// Hidden views use GONE, so they give up their layout space, unlike the INVISIBLE used by
		// SubViewAnimator.
		for (int i = 0; i < mIdToSubViewIndex.size(); i++) {
			View subView = mIdToSubViewIndex.valueAt(i);
			if (subView != null) {
				subView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
		return this;
	}
}
