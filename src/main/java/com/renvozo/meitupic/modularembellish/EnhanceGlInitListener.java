/*
 * Finishes the enhance screen's start-up once the GL effect reports that initialisation is done.
 * On the UI thread it fits the image into mainPreview and copies that fit into the GL projection
 * matrix. 200 ms later it hides the static cover view and the loading dialog.
 */
package com.renvozo.meitupic.modularembellish;

import android.graphics.Matrix;
import android.view.View;

import com.renvozo.library.opengl.GLRenderer;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.ProjectionMatrixUtil;
import com.renvozo.util.MatrixHelper;

class EnhanceGlInitListener implements GLRenderer.GLStateListener {

	final ActivityEnhanceGL activity;

	EnhanceGlInitListener(ActivityEnhanceGL activity) {
		this.activity = activity;
	}

	@Override
	public void onGLCreated() {

	}

	@Override
	public void onGLChanged() {

	}

	@Override
	public void onInitGLFinish() {
		activity.runOnUiThread(() -> {
			Debug.d("enhanceGl", "onInitGLFinish");
			Matrix matrix = MatrixHelper.getInstance().computeScaledMatrix(activity.mainPreview.getWidth(),
					activity.mainPreview.getHeight(), activity.imageWidth, activity.imageHeight);
			if (matrix != null) {
				float baseScale = MatrixHelper.getInstance().getScale();
				float[] values = new float[9];
				matrix.getValues(values);
				// 将图片在视图中的偏移换算为 GL 坐标
				float translateX = (Math.abs((activity.imageWidth * values[0] - activity.mainPreview.getWidth()) / 2.0F)
						- Math.abs(values[2])) * 2.0F / activity.mainPreview.getWidth();
				float translateY = -(Math.abs((activity.imageHeight * values[4] - activity.mainPreview.getHeight()) / 2.0F)
						- Math.abs(values[5])) * 2.0F / activity.mainPreview.getHeight();
				// Scale is set relative to MatrixHelper's current scale.
				ProjectionMatrixUtil.setScaleX(activity.mainPreview.getProjectionMatrix(), values[0] / baseScale);
				ProjectionMatrixUtil.setScaleY(activity.mainPreview.getProjectionMatrix(), values[4] / baseScale);
				ProjectionMatrixUtil.setTranslateX(activity.mainPreview.getProjectionMatrix(), translateX);
				ProjectionMatrixUtil.setTranslateY(activity.mainPreview.getProjectionMatrix(), translateY);
				activity.mainPreview.refresh();
			}
			activity.coverPreview.postDelayed(() -> {
				activity.coverPreview.setOpenDrawMethod(false);
				activity.coverPreview.setVisibility(View.GONE);
				activity.showLoading(false);
			}, 200L);
		});
	}
}
