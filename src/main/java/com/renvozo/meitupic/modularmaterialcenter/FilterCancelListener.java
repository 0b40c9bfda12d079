/*
 * Dialog cancel listener that passes its activity and the cancelled dialog to
 * ActivityFilterMaterialCenter.access$2600; the private constructor means create is the only way
 * to get one.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.DialogInterface;

/**
 * 滤镜取消监听
 */
final class FilterCancelListener implements DialogInterface.OnCancelListener {
	private final ActivityFilterMaterialCenter activity;

	private FilterCancelListener(ActivityFilterMaterialCenter activity) {
        this.activity = activity;
    }

	public static DialogInterface.OnCancelListener create(
	        ActivityFilterMaterialCenter activity) {
		return new FilterCancelListener(activity);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		ActivityFilterMaterialCenter.access$2600(activity, dialog);
	}
}
