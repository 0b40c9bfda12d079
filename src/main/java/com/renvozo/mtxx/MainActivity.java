/*
 * Main home screen. On creation it picks HomeFragment or MainPageHost depending on
 * AppConfig.isCommunityEnabled() and replaces a restored fragment of the wrong type. It then
 * requests permissions and handles the launch intent only once the permission result arrives.
 * Intents are handled partly at once by the fragment and partly in a block posted to the main
 * looper. That block can show an external-push dialog, a delayed home-page dialog, or follow a
 * redirect scheme. The user-agreement overlay and the permission page are opened through EventBus
 * events, so the subscription made in onCreate must stay active until onDestroy. Back presses need
 * two taps within 2000 ms to exit, and finish() releases resources and may kill the process.
 */
package com.renvozo.mtxx;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.SharedElementCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renvozo.account.CompletionCallback;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.analytics.EventReporter;
import com.renvozo.business.ads.core.AdManager;
import com.renvozo.debugpanel.Placeholder;
import com.renvozo.image_process.ImageProcessLoader;
import com.renvozo.library.account.api.AccountApi;
import com.renvozo.library.account.model.LoginResult;
import com.renvozo.library.analytics.AnalyticsFacade;
import com.renvozo.library.analytics.Permission;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.core.LibraryManager;
import com.renvozo.library.uxkit.context.AgreementEvents;
import com.renvozo.library.uxkit.context.EmptyPermissionCallback;
import com.renvozo.library.uxkit.context.UserAgreementDialog;
import com.renvozo.library.uxkit.util.statusbar.StatusBarHelper;
import com.renvozo.library.uxkit.util.preference.OptionRegistry;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.util.locale.LanguageUtil;
import com.renvozo.library.util.location.Locator;
import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.meitupic.bridge.CommunityBridge;
import com.renvozo.meitupic.bridge.ExternalPushBridge;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.meitupic.framework.abtest.AbTestVariants;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.activity.ProcessActivityMarker;
import com.renvozo.meitupic.framework.web.AbsMainActivity;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.meitupic.framework.web.scheme.WebSchemeHandler;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.mtb.MtbConfigures;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.mtxx.config.LocaleHelper;
import com.renvozo.mtxx.config.StorageDirs;
import com.renvozo.pushagent.helper.HomePageDialogManager;
import com.renvozo.scheme.scan.SchemeScanner;
import com.renvozo.util.TransitionUtil;
import com.renvozo.util.location.CountryCodeUtil;
import com.renvozo.util.location.CountryLocationManager;
import com.renvozo.wakeup.WakeupNotifier;
import com.mt.apptools.FileUtils;
import com.mt.mtxx.mtxx.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AbsMainActivity
        implements View.OnClickListener, ProcessActivityMarker {

    private final static String TAG = "MainActivity";
    /**
     * Lets onResume skip the first resume, so the dialog manager's suppression is cleared only
     * after a pause.
     */
    private boolean firstResume = true;
    /**
     * Holds the last home-page or operate dialog, so showExternalPushDialog can dismiss it before
     * showing another.
     */
    Dialog dialog = null;

    /**
     * Created in onCreate or restored under the tag "MainFragment". Its runtime type decides how
     * back presses and new intents are handled.
     */
    BaseFragment mainFragment;
    HomePageDialogManager homePageDialogManager;

    private HomeKeyReceiver homeKeyReceiver;
    private CountryLocationManager countryLocationManager;
    private FrameLayout agreementContainer;
    private View agreementView;
    private Button agreeButton;
    /**
     * Flipped by each tap on the accept button. The button drawable and whether acceptance happens
     * depend on the value after the flip.
     */
    private boolean agreed = false;

    private Toast exitToast;
    /**
     * Kept so handleIntent can schedule the delayed home-page dialog only on a fresh start, not
     * after the activity is recreated.
     */
    Bundle savedState;

    //是否请求过定位
    private boolean locationRequested = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.d(TAG, "onCreate");
        // If the parent's onCreate throws, the activity closes right away and none of the setup
        // below runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            finish();
            return;
        }
        // The theme is applied before setContentView so the inflated layout uses it.
        if (AppConfig.isCommunityEnabled()) {
            setTheme(R.style.communityTranslucentTheme);
        }
        // Registration lasts until onDestroy, and the agreement and permission events only arrive
        // through it.
        EventBus.getDefault().register(this);

        savedState = savedInstanceState;
        setWindowMode(3);
        StatusBarHelper.setImmersive(getWindow());
        setContentView(R.layout.meitu_app__activity_main_layout);
        initLocaleSettings();

        // The restored fragment is found by the same tag used when it is added below.
        if (null != savedInstanceState) {
            mainFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");

        }

        // The restored fragment is kept only if its type matches the current flag. A MainPageHost
        // is dropped when community is enabled, and any other type is dropped when it is disabled.
        // A dropped fragment is recreated below.
        if (mainFragment != null) {
            if (mainFragment instanceof MainPageHost && AppConfig.isCommunityEnabled()) {
                getSupportFragmentManager().beginTransaction().remove(mainFragment).commitAllowingStateLoss();
                mainFragment = null;
            } else if (!(mainFragment instanceof MainPageHost) && !AppConfig.isCommunityEnabled()) {
                getSupportFragmentManager().beginTransaction().remove(mainFragment).commitAllowingStateLoss();
                mainFragment = null;
            }
        }

        if (mainFragment == null) {
            if (AppConfig.isCommunityEnabled()) {

                mainFragment = new HomeFragment();

            } else {
                // Only the non-community path unbinds the push uid before creating MainPageHost.
                ExternalPushBridge.unbindUid();
                mainFragment = new MainPageHost();
            }
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved, at the cost of the transaction not being kept in that saved state.
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.detailFragmentContainer, mainFragment, "MainFragment");
            ft.commitAllowingStateLoss();

        }

        if (AppConfig.isCommunityEnabled()) {
            StatusBarHelper.applyDarkStatusBar(getWindow());
        }


        // The snapshot callback returns null and the exit transition is cleared, so shared-element
        // transitions leaving this screen carry no snapshot or exit animation.
        if (TransitionUtil.isApi22OrLater()) {
            getWindow().setSharedElementsUseOverlay(false);
            setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix, RectF screenBounds) {
                    return null;
                }
            });
            getWindow().setSharedElementExitTransition(null);
        }

        // Set to true here and back to false in onDestroy.
        MtbConfigures.setMainActivityRunning(true);
        homePageDialogManager = HomePageDialogManager.getInstance(this);
        registerHomeKeyReceiver();
        String[] permissions;
        // The Google channel asks for storage and phone state only. Other channels also ask for
        // fine location and tell analytics that app-list permission is in use.
        if (AppConfig.isGoogleChannel()) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            AnalyticsFacade.updatePermissions(Permission.APP_LIST);
        }
        // Both the granted and the denied callback handle the launch intent, but only on a fresh
        // start. A recreated activity does not replay its intent.
        requestPermissions(permissions, new EmptyPermissionCallback() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                // permissions[i] is paired with grantResults[i]. A granted phone-state permission
                // binds the IMEI, and a granted fine-location permission starts the location
                // request.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i] != null && permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        ExternalPushBridge.bindIMEI();
                    } else if (permissions[i] != null && permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        requestLocation();
                    }
                }
            }

            @Override
            public void onPermissionsGranted(String[] permissions) {
                if (!AppConfig.isGoogleChannel()) {
                    requestLocation();
                }
                if (savedInstanceState == null) {
                    Intent intent = getIntent();
                    handleIntent(intent, false);
                }

            }

            @Override
            public void onPermissionsDenied(String[] permissions) {
                if (savedInstanceState == null) {
                    Intent intent = getIntent();
                    handleIntent(intent, false);
                }

            }
        });
    }

    private void requestLocation() {
        if (!locationRequested) {
            locationRequested = true;
            // Analytics is updated only for a non-null, valid location. Longitude is passed before
            // latitude.
            Locator.getInstance().requestLocation(location -> {
                if (location != null && location.isValid()) {
                    AnalyticsFacade.updatePermissions(Permission.LOCATION);
                    AnalyticsFacade.setLocation(location.getLongitude(), location.getLatitude());
                }
            });
        }
    }

    /**
     * Runs only while an agreement is still needed. A full-size transparent container is added
     * first to catch touches, and the agreement view is added above it. The top margin is the
     * status bar height minus DensityUtil.dip2px(52). For example, a height of 80 with a
     * conversion of 156 gives a margin of -76.
     */
    private void showUserAgreement(int statusBarHeight) {
        if (UserAgreementDialog.needsAgreement()) {
            FrameLayout container = (FrameLayout) findViewById(R.id.detailFragmentContainer);
            agreementContainer = new FrameLayout(this);
            container.addView(agreementContainer, -1, -1);

            // Language type 3 from LanguageUtil selects the alternate agreement layout, and every
            // other value selects the default one.
            if (LanguageUtil.getLanguageType() == 3) {
                agreementView = LayoutInflater.from(this).inflate(R.layout.meitu_app__user_agreement_layout_en, container, false);
            } else {
                agreementView = LayoutInflater.from(this).inflate(R.layout.meitu_app__user_agreement_layout, container, false);
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) agreementView.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight - DensityUtil.dip2px(52.0F), 0, 0);
            agreementView.setLayoutParams(layoutParams);

            container.addView(agreementView);
            agreementView.findViewById(R.id.user_agreement_ll).setOnClickListener(this);
            agreeButton = (Button) agreementView.findViewById(R.id.btn_accept);
            agreeButton.setOnClickListener(this);

            EventReporter.onEvent(AgreementEvents.userAgreementShow);

            // Any touch outside the agreement counts as accepting it
            agreementContainer.setOnTouchListener((view, event) -> {
                acceptUserAgreement();
                // Returning false leaves the touch unconsumed, so it still reaches the views
                // underneath.
                return false;
            });
        }
    }

    /**
     * Needs agreementContainer, agreeButton and agreementView, which are set only in
     * showUserAgreement. The flag is saved and the event reported first. The container is then
     * hidden so later touches do not accept again, and the view slides left by its own width over
     * 350 ms before being hidden at the end.
     */
    final void acceptUserAgreement() {

        SharedPreferencesUtils.putBoolean("PERMISSION_TABLE", "sp_key_has_agreed_user_agreement", true);

        EventReporter.onEvent(AgreementEvents.userAgreementStart);

        agreementContainer.setVisibility(View.GONE);
        agreeButton.setBackgroundResource(R.drawable.user_agreement_agree);

        agreementView.animate().translationX(-agreementView.getWidth())
                .setDuration(350)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        agreementView.setVisibility(View.GONE);
                    }
                }).start();
    }

    @Override
    public void onClick(View v) {
        // On the accept button, the assignment inside the condition flips agreed and then tests
        // the new value. The first tap gives true, which accepts; a second tap gives false and
        // only shows the disagree drawable.
        switch (v.getId()) {
            case R.id.user_agreement_ll:
                openUserPermission();
                EventReporter.onEvent(AgreementEvents.userAgreementClick);
                break;
            case R.id.btn_accept:
                if (agreed = !agreed) {
                    v.setBackgroundResource(R.drawable.user_agreement_agree);
                    acceptUserAgreement();
                } else {
                    v.setBackgroundResource(R.drawable.user_agreement_disagree);
                }
                break;
        }
    }

    private void openUserPermission() {
        Intent intent = new Intent(this, WebviewH5Activity.class);

        // "&part=agreement" is appended directly, so both channel URLs must already carry a query
        // string.
        String url = AppConfig.isGoogleChannel() ? getString(R.string.meitu_app__url_user_permission_google_lite) :
                getString(R.string.meitu_app__url_user_permission);
        intent.putExtra("EXTRA_ONLINE_HTML_FILE", url + "&part=agreement");
        intent.putExtra("tag_key_title_content", R.string.meitu_app__user_permission);

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean isDialogSuppressed() {
        return false;
    }

    /**
     * The account API's debug flag is true whenever a non-empty country code differs from
     * Locale.CHINA's country "CN". An empty code leaves the flag unchanged.
     */
    private void initLocaleSettings() {
        if (null == countryLocationManager) {
            countryLocationManager = new CountryLocationManager();
        }

        String code = CountryCodeUtil.getCountryCode();
        if (!TextUtils.isEmpty(code)) {
            AccountApi.setDebug(!Locale.CHINA.getCountry().equals(code));
        }

        countryLocationManager.locateIfStale();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The first resume leaves suppression as it is, and later resumes lift the suppression
        // that onPause set.
        if (firstResume) {
            firstResume = false;
        } else {
            homePageDialogManager.setSuppressed(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Home-page dialogs stay suppressed while the activity is not in the foreground.
        MainActivity.this.homePageDialogManager.setSuppressed(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        MtbConfigures.setMainActivityRunning(false);
        EventBus.getDefault().unregister(this);

        ImageProcessLoader.release();
        // If the receiver was never registered because no valid activity was found, unregistering
        // throws and the exception is caught here.
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception ex) {
            finish();
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Placeholder placeholder) {
        // refreshListener is inherited and may be null, in which case the event is ignored.
        if (refreshListener != null) {
            refreshListener.refresh();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult loginResult) {
        // Any LoginResult event logs the account out, with no completion callback.
        AccountHelper.logout((CompletionCallback) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagCodeHolder holder) {
        // Types 4 and 0 set the analytics user id to the current uid, and type 2 clears it. Any
        // other type is ignored.
        if (holder.getType() == 4 || holder.getType() == 0) {
            AnalyticsFacade.setUserId(AccountHelper.getCurrentUidString());
        } else if (holder.getType() == 2) {
            AnalyticsFacade.setUserId(null);
        }
    }

    private void registerHomeKeyReceiver() {
        final Activity activity = getValidActivity();
        if (activity != null) {
            homeKeyReceiver = new HomeKeyReceiver();
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast with a "reason" extra, which the receiver
            // below checks.
            activity.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

    }

    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Debug.d(TAG, "HomeKeyEventBroadCastReceiver action = " + action);
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra("reason");

                Debug.d(TAG, "HomeKeyEventBroadCastReceiver reason = " + reason);
                // Only the "homekey" reason schedules a wakeup, and other reasons such as recent
                // apps are ignored.
                if (reason != null && reason.equals("homekey")) {
                    WakeupNotifier.scheduleWakeup(BaseApplication.getApplication());
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.getInstance().stop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down events other than BACK go to CommunityBridge first, and are consumed if it
        // handles them. Back presses and key-up events always go to the default dispatch.
        if (event != null && event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getAction()
                == KeyEvent.ACTION_DOWN
                && CommunityBridge.handleEmojiEditText(this, event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, including after recreate.
        setIntent(intent);

        // A MainPageHost while community is enabled means the fragment type no longer matches the
        // flag. Recreating sends the activity back through onCreate, which swaps the fragment.
        if (mainFragment instanceof MainPageHost && AppConfig.isCommunityEnabled()) {
            recreate();
        } else {
            handleIntent(intent, true);
        }

    }

    /**
     * The fragment's handler runs synchronously, before the posted block. The posted block runs
     * later on the main looper and checks a valid activity first. Its branches are exclusive: a
     * language change comes first, then an external-push dialog id, and otherwise the default
     * path.
     */
    public void handleIntent(Intent intent, boolean doRefresh) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            final Activity activity = getValidActivity();
            if (activity != null) {
                if (intent.hasExtra("change_language")) {
                    CommunityBridge.refreshHotData();
                    ExternalPushBridge.setAppLang(com.renvozo.util.LocaleHelper.getLanguageCode());
                } else if (intent.hasExtra("extra_external_push_operate_dialog")) {
                    String dialogId = intent.getStringExtra("extra_external_push_operate_dialog");
                    if (!TextUtils.isEmpty(dialogId)) {
                        showExternalPushDialog(dialogId);
                    }
                } else {
                    // The home-page dialog is scheduled 500 ms later only on a fresh start, when
                    // not refreshing and with no agreement pending. If the manager creates no
                    // dialog and community is enabled, the fragment is notified instead.
                    if (!doRefresh && savedState == null && !UserAgreementDialog.needsAgreement()) {
                        handler.postDelayed(() -> {
                            Dialog homeDialog = homePageDialogManager.createDialog();
                            if (homeDialog != null) {
                                dialog = homeDialog;
                            } else if (AppConfig.isCommunityEnabled()) {
                                CommunityBridge.reactToMainActivity(mainFragment);
                            }
                        }, 500L);
                    }
                    String redirectScheme = intent.getStringExtra("extra_key_redirect_scheme");
                    // WebSchemeHandler is the fallback for any non-empty redirect that
                    // handleSchemeUri does not handle.
                    if (!TextUtils.isEmpty(redirectScheme) && !handleSchemeUri(redirectScheme)) {
                        WebSchemeHandler.handle(activity, redirectScheme);
                    }
                }
            }
        });
        if (mainFragment instanceof HomeIntentHandler) {
            ((HomeIntentHandler) mainFragment).handleIntent(intent, doRefresh);
        }
    }

    private boolean handleSchemeUri(String schemeUri) {
        boolean isScheme = false;
        if (!TextUtils.isEmpty(schemeUri)) {
            Uri uri = Uri.parse(schemeUri);
            if ("openapp".equals(uri.getHost())) {
                String scheme = uri.getQueryParameter("scheme");
                if (!TextUtils.isEmpty(scheme)) {
                    SchemeScanner schemeScanner = new SchemeScanner(this, scheme);
                    schemeScanner.setGoogleChannel(AppConfig.isGoogleChannel());
                    schemeScanner.setWebViewListener((context, url) -> {
                        Debug.d(TAG, "onOpenWebViewActivity " + url);
                        Intent intent = new Intent(this, WebviewH5Activity.class);
                        intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
                        startActivity(intent);
                    });
                    schemeScanner.setDownloadListener((url, type) -> Debug.d(TAG, "onDownloadStart " + url));
                    isScheme = schemeScanner.scan().isHandled();
                }
            }
        }
        return isScheme;
    }


    final void showExternalPushDialog(String dialogId) {
        // Any dialog still showing is dismissed first, so at most one dialog is tracked in the
        // field.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final Activity activity = getValidActivity();
        if (activity != null) {
            dialog = ((MainActivity)
                    activity).showOperateDialog(dialogId);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Exceptions from saving state are caught and printed, so the activity continues instead
        // of crashing.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Schedules a wakeup, clears the template "style" directory and releases LibraryManager before
     * closing. When isNeedKillProcess is true and variantE is not enabled, analytics is flushed
     * first so buffered events are sent, and then the process is killed. In that case
     * super.finish() is never reached. Otherwise only the non-persistent options are reset.
     */
    @Override
    public void finish() {
        WakeupNotifier.scheduleWakeup(BaseApplication.getApplication());
        FileUtils.clearDirectory(StorageDirs.getTemplateDirectory() + "/style");

        LibraryManager.getInstance((Context) this).release();

        if (AppConfig.isNeedKillProcess() && !AbTestManager.isFeatureEnabled(BaseApplication.getAppContext(),
                AbTestVariants.variantE)) {
            AnalyticsFacade.flush();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            OptionRegistry.resetNonPersistent();
        }

        super.finish();
    }

    /**
     * 记录上一次返回按键点击的时间
     */
    private long lastBackPressTime = 0;

    /**
     * If the main fragment reports isReady(), the back press is swallowed. Otherwise, with the
     * last press at 0, a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
     * is 1500 ms later, within the window, so the toast is cancelled, a HomeFragment is refreshed
     * and the activity exits.
     */
    @Override
    public void onBackPressed() {
        if (mainFragment != null && mainFragment.isReady()) return;
        //如果连续两次按返回键之间的时间间隔大于2000，不退出，执行代码，否则退出
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            exitToast = Toast.makeText(this, R.string.main_repeat_exit, Toast.LENGTH_SHORT);
            exitToast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {

            if (exitToast != null) {
                exitToast.cancel();
            }
            if (mainFragment instanceof HomeFragment) {
                ((HomeFragment) mainFragment).refresh();
            }
            super.onBackPressed();
        }
    }

    @ExportedMethod
    public static void startMainActivity(Activity activity) {
        final Intent intent = new Intent(activity, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing instance to the front and closes everything
        // above it. The intent then arrives through onNewIntent instead of creating a second home
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventViewCreated(UserAgreementDialog.IntHolder statusBarHeight) {
        if (statusBarHeight != null) {
            showUserAgreement(statusBarHeight.value);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventViewCreated(MainPageHost.OpenPermissionEvent jump) {
        if (jump != null) {
            openUserPermission();
        }
    }
}
