/*
 * Settings screen fragment that inflates the settings layout, wires every row to one click handler
 * and fills in badges, cache size, save path, picture quality, language and account details. Setup
 * runs in order: onCreate registers an event-bus subscriber and posts a background task that sums
 * the cache folders, then onCreateView runs initViews (finds views, sets listeners, hides rows)
 * before setupViews (login-dependent rows and save path). onResume re-reads the values the
 * sub-screens may change, and onActivityResult takes back values from the save-path and
 * clean-cache screens. Login and logout results reach the screen through the subscriber, which
 * refreshes the account block and may open follow-up pages.
 */
package com.renvozo.mtxx.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvozo.account.AbsUserBean;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.account.CompletionCallback;
import com.renvozo.analytics.EventReporter;
import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.renvozo.feedback.feedback.util.TimeFormatter;
import com.renvozo.library.account.api.AccountApi;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.uxkit.dialog.ProgressDialog;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.common.IntBox;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtcommunity.common.statistics.StatisticsManager;
import com.renvozo.mtxx.BaseFragment;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.ThumbnailUtil;
import com.renvozo.util.prefs.SharedPrefs;
import com.mt.mtxx.mtxx.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single listener serves every clickable row; onClick dispatches on the view id, so a new row
 * needs both a setOnClickListener call in initViews or setupViews and a case in onClick.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The three badge views are toggled in onResume: the soft and attention badges from stored
	 * preference flags, the feedback badge from FeedbackSettings.
	 */
	private TextView softNewBadge;
    private TextView attentionNewBadge;
	private TextView feedbackNewBadge;
	/**
	 * Written by CacheSizeTask and by the clean-cache result, and read back in onClick so its
	 * current text can be passed to the clean-cache screen.
	 */
	private TextView cacheSizeText;
	private TextView languageText;
	private TextView picQualityText;
	private TextView savePathText;

    private RelativeLayout logoutLayout;
    private TextView logoutText;
    private TextView userNameText;
    private ImageView userHeadView;

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * posted runnables run on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Loaded in setupViews and again after request 281 returns; sent to the save-path screen as
	 * the "curPath" extra.
	 */
	private String savePath;

	private final EventSubscriber eventSubscriber = new EventSubscriber();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate; without it the bus would keep the inner
		// subscriber, and through it this fragment, reachable after destruction.
		EventBus.getDefault().unregister(eventSubscriber);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.meitu_app__tools_system_setting,
				container, false);
		// initViews must run first because setupViews and refreshAccountInfo use the logout, user
		// name and save-path views that initViews assigns.
		initViews(v);
		setupViews(v);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(eventSubscriber);

        // Posting defers the size scan until after onCreate returns; any earlier task that is not
        // yet cancelled is cancelled so that only the latest task is held in cacheSizeTask.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cacheSizeTask != null && !cacheSizeTask.isCancelled()) {
                    cacheSizeTask.cancel(true);
                }
                cacheSizeTask = new CacheSizeTask(SettingFragment.this);
                // CACHE_DIRS goes in as the whole varargs array, so doInBackground receives that
                // same String array and its cast succeeds.
                cacheSizeTask.execute(CleanCacheActivity.CACHE_DIRS);
            }
        });
	}

	private void setupViews(View v) {
		if (!AccountHelper.isLogin()) {
            logoutLayout.setVisibility(View.GONE);
		} else {
            logoutLayout.setVisibility(View.VISIBLE);
			logoutText.setText(R.string.meitu_app__setting_logout);
		}

        refreshAccountInfo();

        View checkUpdateView = v.findViewById(R.id.st_checkupdate);
        checkUpdateView.setVisibility(View.VISIBLE);
        View splitLineTop = v.findViewById(R.id.view_cutting_line_up_checkupdate);
        splitLineTop.setVisibility(View.VISIBLE);

		checkUpdateView.setOnClickListener(this);
		v.findViewById(R.id.st_feedback).setOnClickListener(this);
		v.findViewById(R.id.st_clean_cache).setOnClickListener(this);

		savePath = AppConfig.getInstance().getStoredChannel(
				BaseApplication.getApplication());
		savePathText.setText(savePath);
	}

    // Sums the size of the cache folders off the main thread and shows the result.
    private static class CacheSizeTask extends AsyncTask {
        /**
         * Held weakly so a running scan does not keep a destroyed fragment alive; showCacheSize
         * simply does nothing once it is cleared.
         */
        private WeakReference<SettingFragment> fragmentRef;
        private Long totalSize;

        @Override
        protected Object doInBackground(Object[] params) {
            return calculateCacheSize((String[]) params);
        }
        @Override
        protected void onPostExecute(Object o) {
            showCacheSize((Long) o);
        }

        CacheSizeTask(SettingFragment fragment) {
            this.fragmentRef = new WeakReference<SettingFragment>(fragment);
        }

        /**
         * Adds the folder size of each path that exists and skips missing ones; for example
         * folders of 1,000 and 2,500 bytes plus one missing path give 3,500. A total of zero or
         * below is reported as 0.
         */
        protected Long calculateCacheSize(String... params) {
            totalSize = 0L;
            for (final String path : params) {
                File cacheDir = new File(path);
                if (cacheDir.exists()) {
                    totalSize += StorageUtils.getFolderSize(cacheDir);
                }
            }
            if (totalSize <= 0) {
                totalSize = 0L;
            }
            return totalSize;
        }

        protected void showCacheSize(Long result) {
            // The fragment or its text view may be gone by the time the background work finishes,
            // so both are checked before writing.
            SettingFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.cacheSizeText != null) {
                    fragment.cacheSizeText.setText(CleanCacheActivity.formatSize(result.longValue()));
                }
            }
        }
    }

    CacheSizeTask cacheSizeTask;

    /**
     * Maps the four stored quality values to their labels; any other value leaves the text
     * unchanged, and a null view is ignored.
     */
    private void showPicQuality(TextView tv) {
        if (tv != null) {
            switch (AppConfig.getInstance().getPicQuality(BaseApplication.getApplication())) {
                case Small:
                    tv.setText(getString(R.string.setting_quality_lower));
                    break;

                case Normal:
                    tv.setText(getString(R.string.setting_quality_normal));
                    break;

                case HD:
                    tv.setText(getString(R.string.setting_quality_higher));
                    break;
                case FHD:
                    tv.setText(getString(R.string.setting_quality_full_hd));
                    break;
                default:
                    break;
            }
        }
    }

	/**
	 * Returns before touching any view when no activity is attached, so in that case none of the
	 * view fields are assigned.
	 */
	private void initViews(View v) {
		final Activity activity = getSafeActivity();
		if (activity == null) {
			return;
		}
        // When feedback is unavailable the orders row and its divider are hidden instead of being
        // made clickable.
        if (TimeFormatter.isFeedbackAvailable()) {
            v.findViewById(R.id.rl_my_orders).setOnClickListener(this);
        } else {
            v.findViewById(R.id.order_cutting).setVisibility(View.GONE);
            v.findViewById(R.id.rl_my_orders).setVisibility(View.GONE);
        }

        // The account block is always hidden here.
        v.findViewById(R.id.account_ll).setVisibility(View.GONE);
        cacheSizeText = (TextView) v.findViewById(R.id.tv_cached_data_size);
        v.findViewById(R.id.rl_accounts_setting).setOnClickListener(this);
        logoutText = (TextView) v.findViewById(R.id.tv_logout);
        logoutLayout = (RelativeLayout) v.findViewById(R.id.rl_logout);
        v.findViewById(R.id.rl_logout).setOnClickListener(this);
		// A language value of 1 hides the attention row together with its divider line.
		if (AppConfig.getInstance().getAppLanguage(activity, true) == 1) {
            v.findViewById(R.id.st_attention).setVisibility(View.GONE);
            View attentionLineView = v.findViewById(R.id.view_cutting_line_attention);
            attentionLineView.setVisibility(View.GONE);
		}
        TextView toolbarTitleTv = (TextView) v.findViewById(R.id.tv_toolbar_title);
        // With the community enabled the toolbar is fitted under the status bar and titled as the
        // user page; otherwise it gets the plain settings title and the view-user-main text is
        // hidden.
        if (AppConfig.isCommunityEnabled()) {
            ViewGroup toolbar = (ViewGroup) v.findViewById(R.id.toolbar);
            StatusBarHelper.fitTopBar(toolbar);
            toolbarTitleTv.setText(R.string.meitu_community_usermain);
        } else {
            toolbarTitleTv.setText(R.string.meitu_app__setting);
            View viewMyAlbumTv = v.findViewById(R.id.tv_view_user_main);
            viewMyAlbumTv.setVisibility(View.GONE);
        }
        v.findViewById(R.id.btn_back).setOnClickListener(this);
        v.findViewById(R.id.rl_camera_setting).setOnClickListener(this);

		languageText = (TextView) v.findViewById(R.id.tv_pic_language);

		v.findViewById(R.id.st_language).setOnClickListener(this);
		v.findViewById(R.id.st_img_quality).setOnClickListener(this);
		v.findViewById(R.id.st_attention).setOnClickListener(this);
		v.findViewById(R.id.st_choose_savepath).setOnClickListener(this);

		savePathText = (TextView) v.findViewById(R.id.tvw_pic_savepath);

		softNewBadge = ((TextView) v.findViewById(R.id.imgv_new_soft));
        attentionNewBadge = (TextView) v.findViewById(R.id.imgv_new_attention);
		feedbackNewBadge = (TextView) v.findViewById(R.id.imgv_new_feedback);
		// Initial feedback badge state; onResume and EventSubscriber update it later.
		feedbackNewBadge
				.setVisibility(FeedbackSettings.hasNewFeedbackUpdate() ? View.VISIBLE
						: View.INVISIBLE);

		picQualityText = (TextView) v.findViewById(R.id.tv_pic_quality);
        userNameText = (TextView) v.findViewById(R.id.tv_user_name);
        userHeadView = (ImageView) v.findViewById(R.id.iv_user_head);
        v.findViewById(R.id.rl_user).setOnClickListener(this);

        // Only a placeholder: setupViews calls refreshAccountInfo right after, which overwrites
        // this text for every login state.
        if (AppConfig.isCommunityEnabled()) {
            userNameText.setText(R.string.account_please_login);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 281 is the request code used when opening SavePathSettingActivity; the path is re-read
        // from AppConfig rather than from the returned intent, and resultCode is not checked.
        if (requestCode == 281) {
            savePath = AppConfig.getInstance().getStoredChannel(
                    BaseApplication.getApplication());
            savePathText.setText(savePath);
        } else if (requestCode == 257) {
            if (data != null) {
                String currentCacheDataSize = data.getStringExtra("intent_key_current_cache_data_size");
                if (!TextUtils.isEmpty(currentCacheDataSize)) {
                    cacheSizeText.setText(currentCacheDataSize);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onResume() {
		// Refreshes on every return to the screen, because the language, quality, attention and
		// check-update screens are started without a result.
		super.onResume();

		final SharedPreferences preferences = SharedPrefs
				.getDefaultPrefs(BaseApplication.getApplication());
		// Cleared in onClick when the check-update row is tapped, so the badge disappears on the
		// next resume.
		if (SharedPrefs.getBoolean(preferences,
                "hasnewversion")) {
			softNewBadge.setVisibility(View.VISIBLE);
		} else {
			softNewBadge.setVisibility(View.INVISIBLE);
		}

        // Inverted flag: the attention badge shows until the attention row has been clicked once,
        // which stores true.
        if (SharedPrefs.getBoolean(preferences, "key_has_clicked_attention")) {
            attentionNewBadge.setVisibility(View.INVISIBLE);
        } else {
            attentionNewBadge.setVisibility(View.VISIBLE);
        }

		feedbackNewBadge
				.setVisibility(FeedbackSettings.hasNewFeedbackUpdate() ? View.VISIBLE
						: View.INVISIBLE);

		showPicQuality(picQualityText);

		languageText.setText(AppConfig.getInstance().getLanguageName(
				BaseApplication.getApplication()));
	}

    /**
     * Picks one of three states: a created user with a non-null bean shows screen name and an
     * 80-sized avatar thumbnail; logged in without a created user shows the improve-data prompt;
     * otherwise the logout row is hidden and the login prompt shown. Called from setupViews, after
     * logout and on every TagCodeHolder event.
     */
    final void refreshAccountInfo() {
        AbsUserBean currentUser = AccountHelper.getCurrentUser();
        if (AccountHelper.isCurrentUserCreated() && currentUser != null) {
            userNameText.setText(currentUser.getScreen_name());
            logoutLayout.setVisibility(View.VISIBLE);
            logoutText.setText(R.string.meitu_app__setting_logout);
            ImageLoader.with(this)
                    .load(ThumbnailUtil.buildThumbnailUrl(currentUser.getAvatar_url(), 80))
                    .placeholder(R.drawable.icon_default_header)
                    .error(R.drawable.icon_default_header)
                    .into(userHeadView);
        } else if (AccountHelper.isLogin()) {
            logoutLayout.setVisibility(View.VISIBLE);
            logoutText.setText(R.string.meitu_app__setting_logout);
            userNameText.setText(R.string.improve_data);
            // Both non-user branches load the bundled default header resource with disk caching
            // off, replacing any avatar the view held before.
            ImageLoader.with(this)
                    .load(Integer.valueOf(R.drawable.icon_default_header))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.icon_default_header)
                    .error(R.drawable.icon_default_header)
                    .into(userHeadView);
        } else {
            logoutLayout.setVisibility(View.GONE);
            userNameText.setText(R.string.account_please_login);
            ImageLoader.with(this)
                    .load(Integer.valueOf(R.drawable.icon_default_header))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.icon_default_header)
                    .error(R.drawable.icon_default_header)
                    .into(userHeadView);
        }
    }

    /**
     * Created lazily on first use and reused after that.
     */
    ProgressDialog progressDialog;

    public void showProgressDialog(String msg) {
        final Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        // Back can cancel the dialog, but touching outside it does not.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // A dialog that is already showing keeps its old message; the new one is ignored.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            progressDialog.setProgressStyle(0);
            progressDialog.show();
        }
    }

    public void showProcessingDialog() {
        showProgressDialog(getResources().getString(com.renvozo.ibon.R.string.processing));
    }

    /**
     * Despite the name, the only shown caller is the logout callback; it dismisses the progress
     * dialog on the UI thread.
     */
    public void refreshAfterLogin() {
        runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Positive button flow: show the processing dialog, start logout, and on completion dismiss
     * the progress dialog and then refresh the account block, both on the UI thread.
     */
    private void showLogoutConfirm() {
        final Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(
                activity);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProcessingDialog();
                                AccountHelper
                                        .logout(new CompletionCallback() {
                                            @Override
                                            public void onComplete() {
                                                refreshAfterLogin();
                                                runOnUiThreadSafe(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        refreshAccountInfo();
                                                    }
                                                });
                                            }
                                        });
                                // The confirm dialog closes right after logout starts; the
                                // processing dialog covers the wait.
                                dialog.dismiss();
                            }
                        });
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        builder.setMessage(R.string.meitu_app__confirm_to_logout);
        builder.create(2).show();
    }

    /**
     * Builds a fixed link and hands it to the router, doing nothing when no activity is attached.
     */
    private void openOrdersPage() {
        final Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        Uri orderUri = Uri.parse("meiyin://link?entranceId=mtxx_me_mtdz&url=aboutme-page.html%3fhideNavigator%3dtrue");
        com.renvozo.meiyin.MeiyinRouter.openLink(activity, orderUri);
    }

	@Override
	public void onClick(View v) {
        // Repeated taps are dropped before any other work, so one fast double tap cannot open a
        // screen twice.
        if (ClickThrottle.isRepeatedClick()) {
            return;
        }
        final Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        // Shared by the cases that only call setClass or setAction; the save-path, check-update
        // and attention cases replace it with their own intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                // Reports the settings snapshot before the activity finishes.
                reportSettingsEvent();
                activity.finish();
                break;
            case R.id.st_language:
                intent.setClass(activity, SetLanguageActivity.class);
                startActivity(intent);
                break;

            case R.id.st_img_quality:
                intent.setClass(activity, QualitySettingActivity.class);
                startActivity(intent);

                break;
            case R.id.rl_camera_setting:
                // The camera settings screen is reached by action name, restricted by setPackage
                // to this application's own package.
                intent.setAction("com.renvozo.app.meitucamera.ActivityCameraSetting");
                intent.setPackage(BaseApplication.getApplication().getPackageName());
                startActivity(intent);
                break;
            case R.id.st_choose_savepath:
                intent = new Intent(activity,
                        SavePathSettingActivity.class);
                intent.putExtra("curPath",
                        savePath);
                // The result comes back through onActivityResult with code 281.
                startActivityForResult(intent, 281);
                break;
            case R.id.rl_my_orders:
                openOrdersPage();
                break;
            case R.id.st_feedback:
                intent.setClass(activity, FeedbackActivity.class);
                startActivity(intent);
                break;

            case R.id.st_clean_cache:
                EventReporter.onEvent(AnalyticsEvents.settingClean);
                intent.setClass(activity, CleanCacheActivity.class);
                // Passes the size text currently shown; the screen returns an updated string under
                // code 257.
                intent.putExtra("intent_key_cache_data_size", cacheSizeText.getText().toString());
                startActivityForResult(intent, 257);
                break;
            case R.id.st_checkupdate:
                intent = new Intent(activity, CheckUpdateActivity.class);
                // doCheck is added only when AppConfig asks for an update check; the new-version
                // flag is cleared before starting, so the soft badge is hidden on return.
                if (AppConfig.isNeedCheckUpdate()) {
                    intent.putExtra("doCheck", true);
                }
                SharedPrefs.putBoolean(activity,
                        "hasnewversion", false);
                startActivity(intent);
                break;
            case R.id.rl_logout:
                // The logout row doubles as a login entry when the user is neither logged in nor
                // created; the last argument is 8 with the community enabled and 0 without.
                if (AccountHelper.isLogin() || AccountHelper.isCurrentUserCreated()) {
                    showLogoutConfirm();
                } else {
                    if (AppConfig.isCommunityEnabled()) {
                        AccountHelper.startLoginWithTitle(activity, 20, "ToolsSettingFragment", true, 8);
                    } else {
                        AccountHelper.startLoginWithTitle(activity, 20, "ToolsSettingFragment", true, 0);
                    }
                }
                break;
            case R.id.rl_user:
                // A created user opens the profile; otherwise the event reported depends on
                // whether a login exists, and login starts with false as its fourth argument.
                if (AccountHelper.isCurrentUserCreated()) {
                    EventReporter.onEvent(AnalyticsEvents.settingPersonalprofile);
                    AccountHelper.startAccountShow(activity, AccountHelper.getCurrentUid());
                } else {
                    if (AccountHelper.isLogin()) {
                        EventReporter.onEvent(AnalyticsEvents.settingPersonalprofileFill);
                    } else {
                        EventReporter.onEvent(AnalyticsEvents.settingLogin);
                    }
                    if (AppConfig.isCommunityEnabled()) {
                        AccountHelper.startLoginWithTitle(activity, 20, "ToolsSettingFragment", false, 8);
                    } else {
                        AccountHelper.startLoginWithTitle(activity, 20, "ToolsSettingFragment", false, 0);
                    }
                }
                break;

            case R.id.rl_accounts_setting:
                // Not logged in starts login with 8 as its second argument; in the TagCodeHolder
                // handler, with the community disabled, a code of 8 for this tag opens the account
                // center.
                if (AccountHelper.isLogin()) {
                    EventReporter.onEvent(AnalyticsEvents.SETTING_ACCOUNT);
                    AccountApi.openAccountCenter(activity);
                } else {
                    if (AppConfig.isCommunityEnabled()) {
                        AccountHelper.startLoginWithTitle(activity, 8, "ToolsSettingFragment", true, 8);
                    } else {
                        AccountHelper.startLoginWithTitle(activity, 8, "ToolsSettingFragment", true, 0);
                    }
                }
                break;
            case R.id.st_attention:
                intent = new Intent(activity, AttentionActivity.class);
                startActivity(intent);
                // Stored after starting the screen so the attention badge hides on the next
                // onResume.
                SharedPrefs.putBoolean(activity, "key_has_clicked_attention", true);
                break;
        }
	}

	@Override
	public boolean isReady() {
		reportSettingsEvent();
		return super.isReady();
	}

	/**
	 * Builds a two-entry map of quality and language labels; quality values without a case, FHD
	 * included, add no quality entry. Language codes 2, 3, 1 and 7 get their own labels and any
	 * other code uses the default label, so code 3 yields the case-3 label.
	 */
	private void reportSettingsEvent() {
		HashMap<String, String> settings = new HashMap<String, String>();
		switch (AppConfig.getInstance().getPicQuality(BaseApplication.getApplication())) {
		case Small:
			settings.put("图片画质", "一般");
			break;
		case Normal:
			settings.put("图片画质", "普通");
			break;
		case HD:
			settings.put("图片画质", "高清");
			break;
            default:
                break;
		}

		String language;
		// Passes false here, while initViews passes true when reading the same language setting.
		switch (AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(),
				false)) {
		case 2:
			language = "繁体中文";
			break;

		case 3:
			language = "英文";
			break;

		case 1:
			language = "简体中文";
			break;

		case 7:
			language = "印尼语";
			break;

		default:
			language = "跟随手机系统";
			break;
		}
		settings.put("多语言", language);

		EventReporter.dispatchEvent(AnalyticsEvents.SETTING_GENERAL,
				settings);
	}

	/**
	 * Both handlers run on the main thread, so they may touch views directly.
	 */
	public class EventSubscriber {
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(IntBox event) {
			// Only a limit of 1 with a pending feedback update shows the badge; this handler never
			// hides it.
			if (event != null && event.getLimit() == 1) {
				if (FeedbackSettings.hasNewFeedbackUpdate()) {
					if (feedbackNewBadge != null) {
						feedbackNewBadge.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(TagCodeHolder event) {
			if (event != null) {
				final Activity activity = getSafeActivity();
				if (activity == null) {
					return;
				}
				// The account block is refreshed for every non-null event before the type is
				// examined, provided an activity is attached.
				refreshAccountInfo();
				switch (event.getType()) {
					case 4:
						// Type 4 opens the orders page only when the code stored for this
						// fragment's tag is 12.
						if (event.findCodeByTag("ToolsSettingFragment") == 12) {
							openOrdersPage();
						}
						break;
					case 0:
						// With the community enabled, a matching tag logs a community visit when
						// the host intent carries KEY_IS_FROM_TOOL_HOME and opens the user page;
						// the activity finishes even when the tag does not match.
						if (AppConfig.isCommunityEnabled()) {
							if ("ToolsSettingFragment".equals(event.getTag())) {
								if (SettingFragment.this.getActivity().getIntent() != null &&
									SettingFragment.this.getActivity().getIntent().getBooleanExtra("KEY_IS_FROM_TOOL_HOME", false)) {
									JsonObject jsonObject = new JsonObject();
									jsonObject.addProperty("enter_type", "4");
									StatisticsManager.getInstance().logEvent("community/visit", jsonObject);
								}
								CommunityBridge.startUserMainActivity(SettingFragment.this.getActivity(), AccountHelper.getCurrentUid());
							}
							SettingFragment.this.getActivity().finish();
						} else {
							// With the community disabled, code 8 for this tag opens the account
							// center and code 12 opens the orders page; other codes do nothing.
							if (event.findCodeByTag("ToolsSettingFragment") == 8) {
								EventReporter.onEvent(AnalyticsEvents.SETTING_ACCOUNT);
								AccountApi.openAccountCenter(activity);
							} else if (event.findCodeByTag("ToolsSettingFragment") == 12) {
								openOrdersPage();
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}

}
