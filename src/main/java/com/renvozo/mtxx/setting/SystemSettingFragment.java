package com.renvozo.mtxx.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.analytics.EventReporter;
import com.renvozo.common.IntBox;
import com.renvozo.feedback.feedback.FeedbackActivity;
import com.renvozo.feedback.feedback.util.TimeFormatter;
import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.renvozo.library.account.api.AccountApi;
import com.renvozo.library.account.login.AccountLauncher;
import com.renvozo.library.account.model.UserInfoHolder;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.dialog.ProgressDialog;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.library.uxkit.util.storage.StorageUtils;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.bridge.intent.IntentResolver;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meiyin.MeiYinOpenEntrance;
import com.renvozo.mtcommunity.common.statistics.StatisticsManager;
import com.renvozo.mtxx.BaseFragment;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.util.prefs.SharedPrefs;
import com.mt.mtxx.mtxx.R;

import java.io.File;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置页面
 */
public class SystemSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared by every instance, so a click in one settings screen also starts the double-click
     * window in another.
     */
    private static long lastClickTime = 0;
    private final Handler handler = new Handler();
    /**
     * Replaced on each start so that at most one size calculation is active.
     */
    CacheSizeTask cacheSizeTask;
    private TextView cacheSizeText;
    private TextView updateBadge;
    private TextView feedbackBadge;
    private ProgressDialog loadingDialog;
    private TextView logoutLabel;

    /**
     * Called when the fragment is no longer in use.  This is called
     * after {@link #onStop()} and before {@link #onDetach()}.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.meitu_app__system_setting, container, false);
        StatusBarHelper.fitTopBar((ViewGroup) result.findViewById(R.id.toolbar));
        initViews(result);
        bindClickListeners(result);
        return result;
    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(Bundle)}.
     * <p>Any restored child fragments will be created before the base
     * <code>Fragment.onCreate</code> method returns.</p>
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * The check-update row and its divider are always shown, whatever the layout's default
     * visibility.
     */
    private void bindClickListeners(View root) {
        View st_checkupdate = root.findViewById(R.id.st_checkupdate);
        st_checkupdate.setVisibility(View.VISIBLE);
        (root.findViewById(R.id.view_setting_cutting_line_up_checkupdate)).setVisibility(View.VISIBLE);
        st_checkupdate.setOnClickListener(this);
        (root.findViewById(R.id.st_feedback)).setOnClickListener(this);
        (root.findViewById(R.id.st_clean_cache)).setOnClickListener(this);
        // Posted rather than run inline, so the size calculation starts after view creation has
        // returned.
        handler.post(CacheSizeRunnable.create(this));

    }

    /**
     * Cancels a running cache size calculation and starts a new one.
     */
    static void startCacheSizeTask(SystemSettingFragment fragment) {
        if (fragment.cacheSizeTask != null && !fragment.cacheSizeTask.isCancelled()) {
            fragment.cacheSizeTask.cancel(true);
        }
        fragment.cacheSizeTask = new CacheSizeTask(fragment);
        fragment.cacheSizeTask.execute(CleanCacheActivity.CACHE_DIRS);
    }

    private void initViews(View root) {
        // When the order entry is off, the row and its divider are hidden and the row gets no
        // listener.
        if (TimeFormatter.isFeedbackAvailable()) {
            root.findViewById(R.id.rl_my_orders).setOnClickListener(this);
        } else {
            root.findViewById(R.id.order_cutting).setVisibility(View.GONE);
            root.findViewById(R.id.rl_my_orders).setVisibility(View.GONE);
        }

        cacheSizeText = (TextView) root.findViewById(R.id.tv_cached_data_size);
        ((TextView) root.findViewById(R.id.tv_toolbar_title)).setText(R.string.btn_set);
        root.findViewById(R.id.btn_back).setOnClickListener(this);
        root.findViewById(R.id.rl_my_account).setOnClickListener(this);
        root.findViewById(R.id.rl_security).setOnClickListener(this);
        updateBadge = (TextView) root.findViewById(R.id.imgv_new_soft);
        feedbackBadge = (TextView) root.findViewById(R.id.imgv_new_feedback);
        feedbackBadge.setVisibility(FeedbackSettings.hasNewFeedbackUpdate() ? View.VISIBLE : View.INVISIBLE);
        root.findViewById(R.id.rl_logout).setOnClickListener(this);
        root.findViewById(R.id.rl_common).setOnClickListener(this);
        logoutLabel = (TextView) root.findViewById(R.id.tv_logout);
        // A created user or a logged-in account both show the logout text; only neither shows the
        // login prompt.
        if (AccountHelper.isCurrentUserCreated() || AccountHelper.isLogin()) {
            logoutLabel.setText(R.string.meitu_app__setting_logout);
        } else {
            logoutLabel.setText(R.string.account_please_login);
        }


    }

    /**
     * Receive the result from a previous call to
     * {@link #startActivityForResult(Intent, int)}.  This follows the
     * related Activity API as described there in
     * {@link Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 257 matches the request code used when opening CleanCacheActivity.
        switch (requestCode) {
            case 257:
                if (data != null) {
                    String current_cache_data_size = data.getStringExtra("intent_key_current_cache_data_size");
                    // A missing or empty value keeps the size already shown.
                    if (!TextUtils.isEmpty(current_cache_data_size)) {
                        cacheSizeText.setText(current_cache_data_size);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        // The badges are re-read on every resume because the flags can change while another screen
        // is open.
        super.onResume();
        // "hasnewversion" is cleared when the check-update row is clicked, so the badge is hidden
        // on return.
        if (SharedPrefs.getBoolean(SharedPrefs.getDefaultPrefs(BaseApplication.getApplication()), "hasnewversion"))
            updateBadge.setVisibility(View.VISIBLE);
        else
            updateBadge.setVisibility(View.INVISIBLE);
        feedbackBadge.setVisibility(FeedbackSettings.hasNewFeedbackUpdate() ? View.VISIBLE : View.INVISIBLE);

        /**提交活跃*/
        JsonObject jsonObject = new JsonObject();
        //页面
        jsonObject.addProperty("page_key", "setting_page");
        StatisticsManager.getInstance().logEvent("community/active",jsonObject);
    }

    /**
     * Every call updates lastClickTime, even a rejected one. With clicks at 0, 300 and 650 ms, the
     * second and third are both rejected, because each gap is under 400 ms.
     */
    public static synchronized boolean isDoubleClick() {
        //防止快速双击
        long cur = System.currentTimeMillis();
        boolean isDoubleClick = cur - lastClickTime < 400;
        lastClickTime = cur;
        return isDoubleClick;
    }

    private void openAboutPage() {
        Activity activity = getSafeActivity();
        if (activity != null) {
            MeiYinOpenEntrance.openMeiYinByUri(activity, Uri.parse("meiyin://link?entranceId=mtxx_me_mtdz&url=aboutme-page.html%3fhideNavigator%3dtrue"));
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Runs before the activity check, so a click ignored for a missing activity still counts
        // as the previous click.
        if (isDoubleClick()) {
            return;
        }

        Activity act = getSafeActivity();
        if (act == null)
            return;

        final Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                act.finish();
                break;
            case R.id.rl_my_account:
                if (AccountHelper.isLogin()) {
                    EventReporter.onEvent(AnalyticsEvents.SETTING_ACCOUNT);
                    AccountLauncher.launch(act, AccountHelper.getAccountToken(), "index.html#!/account");
                } else {
                    // Request codes 8, 9 and 20 go with the tag "CommunitySettingFragment". After
                    // login, onEvent(TagCodeHolder) reads the code back by that tag to choose the
                    // follow-up screen.
                    AccountHelper.startLogin(
                            act, 8, "CommunitySettingFragment");
                }
                break;
            case R.id.rl_security:
                if (AccountHelper.isCurrentUserCreated()) {
                    if (IntentResolver.canHandleIntent("com.renvozo.mtcommunity.setting.SecuritySettingActivity")) {
                        intent.setAction("com.renvozo.mtcommunity.setting.SecuritySettingActivity");
                        startActivity(intent);
                    }
                } else {
                    AccountHelper.startLogin(
                            act, 9, "CommunitySettingFragment");
                }
                break;
            case R.id.rl_common:
                intent.setClass(act, CommonSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.st_feedback:
                intent.setClass(act, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.st_clean_cache:
                EventReporter.onEvent(AnalyticsEvents.settingClean);
                intent.setClass(act, CleanCacheActivity.class);
                // The displayed size text is passed along; the result under code 257 may replace
                // it.
                intent.putExtra("intent_key_cache_data_size", cacheSizeText.getText().toString());
                startActivityForResult(intent, 257);
                break;
            case R.id.st_checkupdate:
                Intent updateIntent = new Intent(act, CheckUpdateActivity.class);
                boolean isNeedCheck = AppConfig.isNeedCheckUpdate();
                // "doCheck" is added only when AppConfig asks for a check.
                if (isNeedCheck) {
                    updateIntent.putExtra("doCheck", true);
                }
                SharedPrefs.putBoolean(act, "hasnewversion", false);
                startActivity(updateIntent);
                break;

            case R.id.rl_my_orders:
                openAboutPage();
                break;
            case R.id.rl_logout:
                if (AccountHelper.isCurrentUserCreated() || AccountHelper.isLogin()) {
                    showLogoutDialog();
                } else {
                    AccountHelper.startLogin(
                            act, 20, "CommunitySettingFragment"
                    );
                }
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog() {
        final Activity activity = getSafeActivity();
        if (activity != null) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setNegativeButton(R.string.cancel, CancelDialogListener.getInstance())
                    .setPositiveButton(R.string.sure, LogoutDialogListener.create(this));
            // The dialog can be closed with back but not by touching outside it.
            builder.setCancelable(true);
            builder.setCanceledOnTouchOutside(false);
            builder.setMessage(R.string.meitu_app__confirm_to_logout);
            builder.create(2).show();
        }
    }

    private void updateLogoutLabel(boolean isLogin) {
        if (isLogin) {
            logoutLabel.setText(R.string.meitu_app__setting_logout);
        } else {
            logoutLabel.setText(R.string.account_please_login);
        }
    }

    /**
     * Holds only a weak reference, so a pending task does not keep a closed fragment alive.
     */
    private static class CacheSizeTask extends AsyncTask<String, Void, Long> {
        private WeakReference<SystemSettingFragment> activityRef;
        private Long cacheSize;

        @Override
        protected Long doInBackground(String... params) {
            // Runs off the main thread. The result is delivered to displaySize on the main thread.
            return calculateSize(params);
        }

        @Override
        protected void onPostExecute(Long size) {
            displaySize(size);
        }

        CacheSizeTask(SystemSettingFragment fragment) {
            this.activityRef = new WeakReference<>(fragment);
        }

        /**
         * Folders that do not exist are skipped. A total that is not positive is reported as 0.
         */
        protected Long calculateSize(String... params) {
            cacheSize = 0L;
            for (String folderPath : params) {
                File folder = new File(folderPath);
                if (folder.exists()) {
                    cacheSize += StorageUtils.getFolderSize(folder);
                }
            }

            if (cacheSize > 0) {
                return cacheSize;
            } else {
                return 0L;
            }
        }

        protected void displaySize(Long size) {
            // The fragment or its view may already be gone by the time the result arrives.
            SystemSettingFragment fragment = activityRef.get();
            if (fragment != null && fragment.cacheSizeText != null) {
                fragment.cacheSizeText.setText(CleanCacheActivity.formatSize(size));
            }
        }
    }

    public void showProcessingDialog() {
        showLoadingDialog(getResources().getString(com.renvozo.ibon.R.string.processing));
    }

    /**
     * No activity means no dialog. The dialog is created once and reused, and its message only
     * changes while it is hidden.
     */
    public void showLoadingDialog(String strMsg) {
        Activity act = getSafeActivity();
        if (act == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(act);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setMessage(strMsg);
            loadingDialog.setProgressStyle(0);
            loadingDialog.show();
        }
    }

    /**
     * All handlers run on the main thread, so they can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntBox box) {
        // This only ever shows the badge. Hiding it happens in initViews and onResume.
        if (box.getLimit() == 1 && FeedbackSettings.hasNewFeedbackUpdate() && feedbackBadge != null)
            feedbackBadge.setVisibility(View.VISIBLE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoHolder pHolder) {
        // pHolder.userInfo may be null, so it is logged as "null".
        Debug.d("CommunitySettingFragment", "account refresh token success");
        Debug.d("CommunitySettingFragment", pHolder.userInfo == null ? "null" : pHolder.userInfo.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagCodeHolder holder) {
        if (holder == null) {
            return;
        }
        // Events that arrive while the fragment has no activity are dropped.
        Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        switch (holder.getType()) {
            // Types 0 and 4 set the logged-in label and type 2 sets the login prompt. A code
            // of 20 only updates the label.
            case 0: {
                updateLogoutLabel(true);
                if (holder.findCodeByTag("CommunitySettingFragment")
                        == 8) {
                    EventReporter.onEvent(AnalyticsEvents.SETTING_ACCOUNT);
                    AccountApi.openAccountCenter(activity);
                } else if (holder.findCodeByTag("CommunitySettingFragment")
                        == 9) {
                    if (IntentResolver.canHandleIntent("com.renvozo.mtcommunity.setting.SecuritySettingActivity")) {
                        Intent intent = new Intent();
                        intent.setAction("com.renvozo.mtcommunity.setting.SecuritySettingActivity");
                        startActivity(intent);
                    }
                } else if (holder.findCodeByTag("CommunitySettingFragment")
                        == 12) {
                    openAboutPage();
                }
                break;
            }
            case 2: {
                updateLogoutLabel(false);
                break;
            }
            case 4: {
                updateLogoutLabel(true);
                if (holder.findCodeByTag("CommunitySettingFragment")
                        == 12) {
                    openAboutPage();
                }
                break;
            }
            default:
                break;
        }
    }
}
