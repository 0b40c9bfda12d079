/*
 * Carries one share request (dialog, platform, image path) onto the UI thread. run maps the
 * platform's share id to a channel name and calls the dialog's ShareManager with that channel and
 * the dialog's title, text and link. Meipai instead goes to the dialog's own shareMeipai.
 */
package com.renvozo.meitupic.framework.share;

import com.facebook.FacebookSdk;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.view.web.share.SharePlatform;

final class ShareRunnable implements Runnable
{

	private final ShareDialog dialog;
	private final SharePlatform platform;
	private final String content;

	private ShareRunnable (ShareDialog dialog, SharePlatform platform, String sharePath)
	{
		this.dialog = dialog;
		this.platform = platform;
		this.content = sharePath;
	}

	public static Runnable create (ShareDialog dialog, SharePlatform platform, String sharePath)
	{
		return new ShareRunnable(dialog, platform, sharePath);
	}

	@Override
	public void run ()
	{
		// Nothing is shared when the dialog has no ShareManager, which happens for dialogs not
		// built by create.
		if (dialog.shareHelper != null)
		{
			// Each id picks the channel string passed to shareWithDefaults, and an unknown id does
			// nothing.
			switch (platform.getShareId())
			{
				case "wechat":
					dialog.shareHelper.shareWithDefaults(dialog.activity, "WeChat_Friend", content, dialog.shareTitle, dialog.shareText, dialog.shareLink);
					break;
				case "wechattimeline":
					dialog.shareHelper.shareWithDefaults(dialog.activity, "WeChat_Moments", content, dialog.shareTitle, dialog.shareText, dialog.shareLink);
					break;
				case "qzone":
					dialog.shareHelper.shareWithDefaults(dialog.activity, "QQ_Zone", content, dialog.shareTitle, dialog.shareText, dialog.shareLink);
					break;
				case "qq":
					dialog.shareHelper.shareWithDefaults(dialog.activity, "SHARE_ITEM_QQ", content, dialog.shareTitle, dialog.shareText, dialog.shareLink);
					break;
				case "sina":
					dialog.shareHelper.shareWithDefaults(dialog.activity, "WeiBo", content, dialog.shareTitle, dialog.shareText, dialog.shareLink);
					break;
				case "facebook":
					// When the Facebook SDK is not yet initialized, a PlatformFacebook is built
					// and reset before the share.
					if (!FacebookSdk.isInitialized())
					{
						new PlatformFacebook(dialog.activity).reset();
					}
					dialog.shareHelper.shareWithDefaults(dialog.activity, "Facebook", content, dialog.shareTitle, dialog.shareText, dialog.shareLink);
					break;
				case "line":
					dialog.shareHelper.shareWithDefaults(dialog.activity, "Line", content, dialog.shareTitle, dialog.shareText, dialog.shareLink);
					break;
				case "instagram":
					dialog.shareHelper.shareWithDefaults(dialog.activity, "Instagram", content, dialog.shareTitle, dialog.shareText, dialog.shareLink);
					break;
				case "meipai":
					// Meipai goes through ShareHelper, which first checks that the image file
					// exists.
					dialog.shareMeipai(content);
					break;
				default:
					break;
			}
		}
	}
}
