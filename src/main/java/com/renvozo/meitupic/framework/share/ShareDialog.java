/*
 * Bottom-sheet share chooser that shows up to nine platform slots and starts a share when one is
 * tapped. create() fills the content, share texts, platform order and exclusions, and onCreate
 * then binds the list to the fixed slot views. A tap runs shareTo, which reports analytics, closes
 * the sheet, checks the network and runs a TaskDialog. That task turns the content into a local
 * image path (an existing file, decoded Base64, or ShareImageDownloader) and posts a ShareRunnable
 * to the UI thread, which reads this dialog's package-private fields. handleIntent,
 * handleActivityResult and release forward the host activity's callbacks to static ShareManager
 * methods.
 */
package com.renvozo.meitupic.framework.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.resources.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.codingUtil.ScreenMetrics;
import com.renvozo.library.uxkit.widget.TaskDialog;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.view.web.share.ShareImageDownloader;
import com.renvozo.view.web.share.SharePlatform;
import com.mt.mtxx.mtxx.share.ShareHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareDialog extends AlertDialog implements View.OnClickListener
{

	/**
	 * These fields are package-private so ShareRunnable can read the activity, the helper and the
	 * share texts when the share starts.
	 */
	Activity activity;
	ShareManager shareHelper;
	String shareTitle;
	String shareText;
	String shareLink;

	private String content;
	/**
	 * 1 is a URL, 2 is Base64 image data and 3 is a local file path; shareTo treats any other
	 * value like 1.
	 */
	private int contentType = 1;
	private int eventSource;
	/**
	 * Filled in order by create; entry i backs slot i in onCreate and in onClick.
	 */
	private List<SharePlatform> platforms = new ArrayList<>();
	private ShareHelper shareManager;
	/**
	 * Slots are shown from the first one up to this count, and the rest of the nine are hidden.
	 */
	private int maxPlatforms = 9;

	public ShareDialog (Context context)
	{
		this(context, R.style.material_style_scrollable_dialog);
	}

	public ShareDialog (Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_window_share_view, null);

		final View scrollView = view.findViewById(R.id.sv_share_board);
		ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
		// On a phone the board takes the height left below a 4:3 area, minus 48dp. For example, on
		// a 1080x2160 screen, 2160 - 1080*4/3 = 720, and if dip2px(48) gives 144 the height is
		// 576. Tablets use a fixed dimension minus the same 48dp.
		layoutParams.height = ScreenMetrics.isPad ? BaseApplication.getApplication().getResources()
				.getDimensionPixelSize(R.dimen.meitu_framework__share_popupwindow_height) - DensityUtil
				.dip2px(48.0F)
				: (int) (ScreenMetrics.getInstance().getScreenHeight() - ScreenMetrics.getInstance().getScreenWidth() * 4
				/ 3f - DensityUtil.dip2px(48.0F));
		scrollView.setLayoutParams(layoutParams);
		scrollView.requestLayout();

		Window window = getWindow();
		// getWindow can return null, so the window is only placed at the bottom, full width and
		// animated when one exists.
		if (window != null)
		{
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.uxkit_dialog__common_items_dialog_animation_style);
		}
		setContentView(view);
		setCanceledOnTouchOutside(true);

		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.setBackgroundColor(Color.WHITE);

		// Slot i shows the name and icon of platforms.get(i) and gets this click listener. For
		// example, with two platforms excluded maxPlatforms is 7, so slots a to g show and h and i
		// are GONE.
		final int[] ids = new int[]{R.id.share_platform_a, R.id.share_platform_b, R.id.share_platform_c, R.id.share_platform_d, R.id.share_platform_e, R.id.share_platform_f, R.id.share_platform_g, R.id.share_platform_h, R.id.share_platform_i};
		for (int i = 0; i < ids.length; i++)
		{
			final View v = view.findViewById(ids[i]);
			if (i < maxPlatforms)
			{
				((TextView) v.findViewById(R.id.pop_window_view_zone_item_content))
						.setText(platforms.get(i).getPlatformNameId());
				((ImageView) v.findViewById(R.id.pop_window_view_zone_item_image))
						.setImageResource(platforms.get(i).getShareIcon());
				v.setOnClickListener(this);
			} else
			{
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @param activity    Activity
	 * @param isDomestic  是不是国内版本
	 * @param content     分享的内容，可以是url也可以是file path等，根据contentType定
	 * @param contentType 1->url 2->base64 3->local file
	 * @param exclude     需要排除的平台到
	 * @return ShareDialog
	 */
	public static ShareDialog create (Activity activity, boolean isDomestic, String content, int contentType, String shareTitle, String shareText, String shareLink, int eventSource, SharePlatform[] exclude)
	{
		// Fills every field that onCreate and shareTo read, so this runs before the dialog is
		// shown.
		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.eventSource = eventSource;
		shareDialog.activity = activity;
		shareDialog.shareHelper = new ShareManager();
		shareDialog.shareTitle = shareTitle;
		shareDialog.shareText = shareText;
		shareDialog.shareLink = shareLink;
		shareDialog.content = content;
		shareDialog.contentType = contentType;
		if (exclude == null)
		{
			shareDialog.maxPlatforms = 9;
		} else
		{
			// Each excluded entry takes one slot off the end. For example, 9 - 2 = 7 visible
			// slots.
			shareDialog.maxPlatforms = 9 - exclude.length;
		}

		// Both branches add the same nine platforms and differ only in order, which sets the slot
		// order on screen.
		if (isDomestic)
		{
			shareDialog.platforms.add(SharePlatform.WEIXIN_CIRCLE);
			shareDialog.platforms.add(SharePlatform.WEIXIN_FRIEND);
			shareDialog.platforms.add(SharePlatform.SINA);
			shareDialog.platforms.add(SharePlatform.QQ_ZONE);
			shareDialog.platforms.add(SharePlatform.QQ);
			shareDialog.platforms.add(SharePlatform.MEI_PAI);
			shareDialog.platforms.add(SharePlatform.INSTAGRAM);
			shareDialog.platforms.add(SharePlatform.FACEBOOK);
			shareDialog.platforms.add(SharePlatform.LINE);
		} else
		{
			shareDialog.platforms.add(SharePlatform.INSTAGRAM);
			shareDialog.platforms.add(SharePlatform.FACEBOOK);
			shareDialog.platforms.add(SharePlatform.LINE);
			shareDialog.platforms.add(SharePlatform.WEIXIN_CIRCLE);
			shareDialog.platforms.add(SharePlatform.WEIXIN_FRIEND);
			shareDialog.platforms.add(SharePlatform.SINA);
			shareDialog.platforms.add(SharePlatform.MEI_PAI);
			shareDialog.platforms.add(SharePlatform.QQ_ZONE);
			shareDialog.platforms.add(SharePlatform.QQ);
		}

		if (exclude != null)
		{
			// removeAll drops each excluded platform wherever it sits, and the entries after it
			// shift forward so the visible slots stay contiguous.
			shareDialog.platforms.removeAll(Arrays.asList(exclude));
		}
		return shareDialog;
	}

	/**
	 * 把activity收到的intent交给ShareManager处理
	 */
	public void handleIntent (Intent intent)
	{
		// Forwards to the static ShareManager dispatcher together with the stored activity.
		ShareManager.dispatchIntent(activity, intent);
	}

	/**
	 * 处理activity的onActivityResult的结果
	 */
	public void handleActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Passes the activity result straight to ShareManager, with no check on the request code.
		ShareManager.onActivityResult(requestCode, resultCode, data);
	}

	public void release ()
	{
		// Asks ShareManager to cancel the platforms tied to the stored activity.
		ShareManager.cancelAllPlatforms(activity);
	}

	@Override
	public void onClick (View v)
	{
		int id = v.getId();
		// Each slot id maps to the same index in platforms that onCreate used to bind it, and the
		// cancel button only closes the sheet.
		if (id == R.id.share_platform_a)
		{
			shareTo(platforms.get(0));
		} else if (id == R.id.share_platform_b)
		{
			shareTo(platforms.get(1));
		} else if (id == R.id.share_platform_c)
		{
			shareTo(platforms.get(2));
		} else if (id == R.id.share_platform_d)
		{
			shareTo(platforms.get(3));
		} else if (id == R.id.share_platform_e)
		{
			shareTo(platforms.get(4));
		} else if (id == R.id.share_platform_f)
		{
			shareTo(platforms.get(5));
		} else if (id == R.id.share_platform_g)
		{
			shareTo(platforms.get(6));
		} else if (id == R.id.share_platform_h)
		{
			shareTo(platforms.get(7));
		} else if (id == R.id.share_platform_i)
		{
			shareTo(platforms.get(8));
		} else if (id == R.id.btn_cancel)
		{
			dismiss();
		}
	}

	private void reportEvent (String channel)
	{
		// Source 0 and source 1 report different events with the platform's event name as the
		// parameter; any other source reports nothing.
		switch (eventSource)
		{
			case 0:
				EventReporter.reportEventWithParam(AnalyticsEvents.yjmtShareplatform, "各分享平台icon点击", channel);
				break;
			case 1:
				EventReporter.reportEventWithParam(AnalyticsEvents.cloudfilterShareclick, "分享平台", channel);
				break;
			default:
				break;
		}
	}

	private void shareTo (final SharePlatform platform)
	{
		reportEvent(platform.getEventName());
		// The sheet closes before the network check, so it closes even when no share starts.
		dismiss();
		if (!NetworkUtils.isNetworkAvailable(activity))
		{
			ToastUtils.show(R.string.feedback_error_network);
		} else
		{
			final TaskDialog taskDialog = new TaskDialog(activity, true)
			{
				@Override
				public void doWork ()
				{
					// The task does nothing when both content and shareLink are empty. With only a
					// link, sharePath stays "" and the share goes ahead without an image.
					if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(shareLink))
					{
						String sharePath = "";
						if (!TextUtils.isEmpty(content))
						{
							// A type 3 path is used only if the file exists. A missing file, like
							// type 1 or any other type, falls through to the downloader branch.
							if (contentType == 3 && new File(content).exists())
							{
								sharePath = content;
							} else if (contentType == 2)
							{
								final byte[] decode = Base64.decode(content, Base64.NO_WRAP);
								Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
								// The file name is made unique with the current time and placed in
								// the external cache dir; the bitmap is written as JPEG and then
								// recycled.
								String filename = "temp_" + System.currentTimeMillis() + ".thm";
								File file = new File(StorageUtils.getExternalCacheDirPath(BaseApplication.getApplication()), filename);
								sharePath = file.getAbsolutePath();
								boolean succeed = BitmapUtils.saveBitmap(bitmap, sharePath, Bitmap.CompressFormat.JPEG);
								BitmapUtils.recycle(bitmap);
								// If the save fails, the task ends here and no share is posted.
								if (!succeed)
								{
									return;
								}
							} else
							{
								ShareImageDownloader downloader = new ShareImageDownloader();
								// resolveImagePath returns the local path that postShare hands to
								// the platform.
								sharePath = downloader.resolveImagePath(content, "qzone");
							}
						}
						postShare(platform, sharePath);
					}
				}
			};
			// Cancelling the progress dialog goes through the shared DismissListener.
			taskDialog.setCancelCallback(DismissListener.getInstance());
			taskDialog.execute();
		}
	}

	private void postShare (SharePlatform platform, String sharePath)
	{
		// Activity.isDestroyed exists only from API 17, so older devices check isFinishing alone;
		// a finished or destroyed activity gets no share.
		if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()))
		{
			// The share is posted with runOnUiThread, so it starts on the main thread whatever
			// thread doWork runs on.
			activity.runOnUiThread(ShareRunnable.create(this, platform, sharePath));
		}
	}

	private boolean checkFileExists (String path)
	{
		// An empty path and a missing file both show the same failure toast and return false.
		boolean flag = false;
		if (TextUtils.isEmpty(path))
		{
			ToastUtils.show(activity.getString(R.string.share_request_failed));
		} else if (!new File(path).exists())
		{
			ToastUtils.show(activity.getString(R.string.share_request_failed));
		} else
		{
			flag = true;
		}

		return flag;
	}

	final void shareMeipai (String path)
	{
		if (checkFileExists(path))
		{
			// The ShareHelper is created on first use and reused by later Meipai shares from this
			// dialog.
			if (shareManager == null)
			{
				shareManager = new ShareHelper(activity);
			}
			shareManager.share(path, null, new ActivityShareCallback(activity, path), 0, false);
		}
	}

	/**
	 * Holds the activity through a WeakReference, so a pending callback does not keep it from
	 * being collected, and drops the result once it is gone.
	 */
	private static final class ActivityShareCallback implements ShareHelper.ShareListener
	{

		private WeakReference<Activity> activityRef;
		private String sharePath;

		ActivityShareCallback (Activity activity, String sharePath)
		{
			this.activityRef = new WeakReference<>(activity);
			this.sharePath = sharePath;
		}

		@Override
		public void onShareSuccess ()
		{
			Activity activity = activityRef.get();
			// Even a success callback shows the install hint when Meipai is not installed.
			if (activity != null && !ShareHelper.isMeipaiInstalled(activity))
			{
				ToastUtils.show(activity.getString(R.string.install_meipai_tips));
			}
		}

		@Override
		public void errorCall (String s)
		{
			Activity activity = activityRef.get();
			if (activity == null)
			{
				return;
			}
			// An error shows the install hint if Meipai is missing and the generic failure toast
			// otherwise.
			if (!ShareHelper.isMeipaiInstalled(activity))
			{
				ToastUtils.show(R.string.install_meipai_tips);
			} else
			{
				ToastUtils.show(R.string.share_request_failed);
			}
		}

		@Override
		public void onShareCancel ()
		{

		}
	}
}
