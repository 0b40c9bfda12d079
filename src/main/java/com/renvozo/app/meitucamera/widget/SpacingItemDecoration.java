package com.renvozo.app.meitucamera.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.util.device.DensityUtil;

/**
 * Item 每项间距
 *
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

	int spacing;

	/**
	 * 构造方法
	 * 
	 * @param spacing 间距
	 */
	public SpacingItemDecoration(int spacing) {
		// The argument is in dp and stored as pixels.
		this.spacing = DensityUtil.dip2px(spacing);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		outRect.left = spacing;
		outRect.right = spacing;
		outRect.bottom = spacing;

		// Every item gets bottom spacing; top spacing is added only where parent.getChildAdapterPosition(view) returns
		// 0.
		if (parent.getChildAdapterPosition(view) == 0) {
			outRect.top = spacing;
		}
	}
}
