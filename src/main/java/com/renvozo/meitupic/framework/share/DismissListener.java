/*
 * Cancel callback for TaskDialog, shared as one instance; cancelling the dialog calls
 * cancelDownload on a newly created ShareImageDownloader.
 */
package com.renvozo.meitupic.framework.share;

import android.content.DialogInterface;

import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.view.web.share.ShareImageDownloader;

final class DismissListener implements TaskDialog.OnCancelCallback
{

	/**
	 * One instance serves every dialog because the listener keeps no state.
	 */
	private static final DismissListener INSTANCE = new DismissListener();

	private DismissListener ()
	{

	}

	public static TaskDialog.OnCancelCallback getInstance ()
	{
		return INSTANCE;
	}

	@Override
	public void onDialogCancel (DialogInterface dialog)
	{
		ShareImageDownloader downloader = new ShareImageDownloader();
		downloader.cancelDownload();
	}
}
