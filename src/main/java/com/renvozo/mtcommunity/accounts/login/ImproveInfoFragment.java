/*
 * Lets a user finish a profile (nickname, gender, avatar, and a birthday when inFrance is set) and
 * then create the community account. bindViews wires the views, and the submit button is enabled
 * only while a nickname is present. onViewReady copies any existing avatar URL into a local clip
 * file so that it gets uploaded. Submitting validates the nickname locally and checks it with
 * accountApi.checkScreenName; onLocationResolved then uploads the avatar if headerChanged is set
 * and calls createAccount. The user, the header and birthday flags, croppedHeaderPath and
 * avatarUrl are shared state that these steps read and write in that order.
 */
package com.renvozo.mtcommunity.accounts.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvozo.analytics.EventReporter;
import com.renvozo.app.R;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.util.codingUtil.TextLengthUtil;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.MTAccountBean;
import com.renvozo.mtcommunity.accounts.setting.AvatarPickDialog;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtuploader.UploadCallback;
import com.renvozo.mtxx.StoragePaths;
import com.renvozo.mtxx.analytics.AnalyticsEvents;
import com.renvozo.util.location.CountryCodeUtil;

import java.util.HashMap;

/**
 * Profile-completion screen that also listens to the two gender radio buttons, so a checked change
 * writes the gender straight into user.
 */
public class ImproveInfoFragment extends BaseImproveInfoFragment implements
        CompoundButton.OnCheckedChangeListener {

    /**提交按钮*/
    protected View updateButton;
    /**男性按钮*/
    protected RadioButton maleButton;
    /**女性按钮*/
    protected RadioButton femaleButton;
    /**
     * Its text is what getScreenName returns, what the submit path validates, and what is sent to
     * checkScreenName.
     */
    private EditText nickNameEdit;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_improve_create, null);
    }

    @Override
    protected void bindViews(View rootView) {
        // Both gender buttons report to onCheckedChanged, which hides the keyboard and sets user's
        // gender to "m" or "f".
        femaleButton = (RadioButton) rootView.findViewById(R.id.rb_female);
        maleButton = (RadioButton) rootView.findViewById(R.id.rb_male);
        maleButton.setOnCheckedChangeListener(this);
        femaleButton.setOnCheckedChangeListener(this);

        updateButton = rootView.findViewById(R.id.btn_update);
        // The close button, the submit button and the header caption all go through onClick, where
        // the click is throttled and the keyboard is hidden before the view id is dispatched.
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        updateButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_click_header).setOnClickListener(this);
        nickNameEdit = (EditText) rootView.findViewById(R.id.improve_tv_nick_name_show);
        // In France the birthday field shows a pick prompt and submit starts disabled.
        // birthdayText is checked for null before use.
        if (inFrance && !(birthdayText == null)) {
            birthdayText.setText(R.string.meitu_account_pick_birthday);
            updateButton.setEnabled(false);
        }

        // A tap on the content background reaches onClick, which hides the keyboard and then falls
        // through to super.onClick.
        rootView.findViewById(R.id.ll_content).setOnClickListener(this);

        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.sv_imrove_root);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // oldBottom is 0 only on the first layout, so only later layout changes made while
                // the nickname has focus scroll to the bottom. The 50 ms delay lets the new layout
                // settle, and refocusing keeps the cursor in the field.
                if (oldBottom != 0 && nickNameEdit != null && nickNameEdit.isFocused()) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            nickNameEdit.requestFocus();
                        }
                    }, 50);
                }
            }
        });
        // Every edit re-runs refreshButtonState, so clearing the nickname immediately disables
        // submit.
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshButtonState();
            }
        });
    }

    /**
     * 修改提交按钮状态
     */
    public void refreshButtonState() {
        //按钮是否允许点击
        updateButton.setEnabled(!TextUtils.isEmpty(nickNameEdit.getText()));

        //未能获取到生日
        if (inFrance && user != null && user.getBirthday() == 0) {
            // This overrides the non-empty rule above: in France, a user whose birthday is still 0
            // keeps submit disabled even with a nickname such as "Ann".
            updateButton.setEnabled(false);
        }
    }

    @Override
    protected void onViewReady() {
        // The avatar download is started only once the view is ready, because its result calls
        // loadHeader on the views.
        initOverseasState();
    }

    /**
     * 加载用户头像并保存为裁剪图片
     */
    private void initOverseasState() {
        // Runs only when the user already has an avatar URL; the image loader fetches it as a
        // Bitmap into a one-off target.
        if (user != null && !TextUtils.isEmpty(user.getAvatar_url())) {
            com.renvozo.library.imageloader.ImageLoader.with(this).asBitmap().load(user.getAvatar_url()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (bitmap != null) {
                        // The bitmap is saved as clip.jpg in the header folder, overwriting any
                        // earlier clip. Only a successful save sets croppedHeaderPath and the
                        // changed flags, which makes onLocationResolved upload this file. A failed
                        // save leaves every flag as it was.
                        String path = StoragePaths.HEADER_DIR + "/clip.jpg";
                        if (com.renvozo.library.util.bitmap.BitmapUtils.saveBitmap(bitmap, path,
                                Bitmap.CompressFormat.JPEG)) {
                            croppedHeaderPath = path;
                            dataChanged = true;
                            headerChanged = true;
                            loadHeader(croppedHeaderPath);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void refreshUserInfo() {
        // The base refresh runs first; the view updates below are posted to the UI thread.
        super.refreshUserInfo();

        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    // An empty screen name leaves the field untouched and disables submit.
                    if (!TextUtils.isEmpty(user.getScreen_name()) && nickNameEdit != null) {
                        nickNameEdit.setText(user.getScreen_name());
                    } else {
                        updateButton.setEnabled(false);
                    }

                    // Any gender other than exactly "m", null included, checks the female button
                    // and writes "f" back. Checking a button also fires onCheckedChanged, which
                    // hides the keyboard and sets the same value again.
                    boolean isMale = user.getGender() != null && user.getGender().equals("m");
                    if (maleButton != null && isMale) {
                        maleButton.setChecked(true);
                        user.setGender("m");
                    } else if (femaleButton != null && !isMale) {
                        femaleButton.setChecked(true);
                        user.setGender("f");
                    }
                }
            }
        });
    }

    /**
     * 昵称
     */
    @Override
    protected String getScreenName() {
        // Returns null until bindViews has found the field.
        return nickNameEdit == null ? null : nickNameEdit.getText().toString();
    }

    /**
     * 隐藏软键盘
     */
    private void loadUserFromAccount() {
        // Clears the nickname focus and asks the input method to hide the keyboard for this
        // window; it is used before every click and gender change.
        nickNameEdit.clearFocus();

        InputMethodManager imm = ((InputMethodManager) nickNameEdit.getContext().
            getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(nickNameEdit.getApplicationWindowToken(), 0);
        imm.hideSoftInputFromInputMethod(nickNameEdit.getApplicationWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any work, which keeps a double tap on submit from
        // sending two requests.
        if (ClickThrottle.isRepeatedClick()) {
            return;
        }

        int id = v.getId();
        final Activity activity = getHostActivity();
        // With no host activity nothing can be shown, so the click is ignored.
        if (activity == null) {
            return;
        }
        loadUserFromAccount();

        if (R.id.btn_close == id) {
            activity.onBackPressed();

        } else if (R.id.improve_iv_header == id ||
                R.id.tv_click_header == id) {
            // Camera permission is requested at runtime only from M on. Without it, request code
            // 354 is sent and the picker is not opened on this tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            354);
                } else {
                    AvatarPickDialog.create(activity).show();
                }
            } else {
                AvatarPickDialog.create(activity).show();
            }
        } else if (R.id.btn_update == id) {
            // The nickname must be non-empty, not numeric, at least 2 by one length count, at most
            // 10 by the other, and pass isSimpleText. For example "a" fails the minimum and
            // "12345" fails the numeric check; each failure shows the same dialog.
            if (TextUtils.isEmpty(nickNameEdit.getText().toString()) ||
                    TextLengthUtil.isNumeric(nickNameEdit.getText().toString()) ||
                    TextLengthUtil.getLength(nickNameEdit.getText().toString(), false) < 2 ||
                    TextLengthUtil.getLength(nickNameEdit.getText().toString(), true) > 10 ||
                    !TextLengthUtil.isSimpleText(nickNameEdit.getText().toString())) {
                //展示name错误弹窗
                new AlertDialogBuilder(activity)
                        .setMessage(getString(R.string.name_wrong))
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false)
                        .setTitleVisible(false)
                        .setPositiveButton(R.string.request_permission_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create(1).show();
                // Returning here means an invalid name never reaches the network or the loading
                // indicator.
                return;
            }
            // Connectivity is checked before showing loading, so an offline tap only shows a
            // toast.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showResource(R.string.feedback_error_network);
                return;
            }

            // This loading indicator stays up through the name check, the avatar upload and
            // account creation, unless one of those steps fails.
            showLoading();

            // A response with an error hides loading and shows the server message if there is one;
            // a successful check continues on the UI thread.
            accountApi.checkScreenName(nickNameEdit.getText().toString(), new ApiResponseCallback() {
                @Override
                public void onResponse(final ResponseBean response) {
                    super.onResponse(response);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                showToast(response.getMsg());
                            }
                        }
                    });
                }

                @Override
                public void onObject(final Object statusesBean, boolean fromCache) {
                    super.onObject(statusesBean, fromCache);
                    Debug.d("check success");
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // Loading is still shown here; onLocationResolved shows it again and
                            // proceeds.
                            onLocationResolved();
                        }
                    });
                }
            });
        } else {
            super.onClick(v);
        }
    }

    /**
     * 统计注册方式
     */
    private void startLocating() {
        // Maps registerFrom codes to a signup label: "5" Facebook, "4" QQ, "3" Weibo, "2" WeChat.
        // Any other non-empty value is reported as phone, and an empty value reports nothing.
        if (!TextUtils.isEmpty(registerFrom)) {
            String type = "手机号";
            if (registerFrom.equals("5")) {
                type = "Facebook";
            } else if (registerFrom.equals("4")) {
                type = "QQ";
            } else if (registerFrom.equals("3")) {
                type = "微博";
            } else if (registerFrom.equals("2")) {
                type = "微信";
            }

            // Sent from the createAccount success path after the account exists.
            EventReporter.reportEventWithParam(AnalyticsEvents.MT_SIGNUP, "注册方式", type);
        }
    }

    @Override
    protected void onLocationResolved() {
        // If canProceed rejects, the chain stops here and loading is hidden.
        if (!canProceed()) {
            dismissLoading();
            return;
        }

        //需要先选择生日
        if (inFrance && !birthdayChanged) {
            // In France a birthday must have been picked in this session. Without birthdayChanged
            // the user gets a toast and no request is sent.
            dismissLoading();
            ToastUtils.showResource(R.string.account_no_birthday_in_us);
            return;
        }

        // Called again so that loading is shown even when this step starts without the name-check
        // path.
        showLoading();

        // The avatar is uploaded only when headerChanged is set; otherwise the account is created
        // with the current avatar state.
        if (headerChanged) {
            uploadHeader(croppedHeaderPath, new UploadCallback() {
                @Override
                public void onUploadSuccess(String taskId, String resultUrl) {
                    if (getHostActivity() == null) {
                        return;
                    }

                    // Clearing headerChanged means a retry after a failed create does not upload
                    // the same file again. avatarUrl keeps the uploaded URL for the create
                    // request.
                    headerChanged = false;
                    userChanged = true;
                    avatarUrl = resultUrl;

                    createAccount();
                }

                @Override
                public void onUploadState(String taskId, int state) {

                }

                @Override
                public void onUploadProgress(String taskId, int progress) {

                }

                @Override
                public void onUploadFailed(String taskId, int code, String message) {
                    // Upload failure only hides loading, with no message. headerChanged stays set,
                    // so the next submit retries the upload.
                    if (getHostActivity() != null) {
                        dismissLoading();
                    }
                }

                @Override
                public void onUploadError(String taskId, int code, String message) {
                    if (getHostActivity() != null) {
                        dismissLoading();
                    }
                }

                @Override
                public void onUploadStart(String taskId) {

                }
            });
        } else {
            createAccount();
        }
    }

    /**
     * 创建账号
     */
    private void createAccount() {
        // The cast below assumes the host is an AccountsInfoActivity.
        Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        AccountsInfoActivity accountActivity = (AccountsInfoActivity) activity;

        // buildParams may return null; each addition checks for that, and the map is passed on as
        // it is.
        final HashMap<String, String> map = buildParams();

        if (map != null && CountryCodeUtil.getCachedAccount() != null) {
            MTAccountBean mtAccountBean = CountryCodeUtil.getCachedAccount();
            // Phone fields are added only when the cached account has a non-empty phone; phone_cc
            // is sent as a string.
            if (!TextUtils.isEmpty(mtAccountBean.getPhone())) {
                map.put("phone", mtAccountBean.getPhone());
                map.put("phone_cc", String.valueOf(
                        mtAccountBean.getPhone_cc()));
            }
        }
        if (map != null && accountActivity != null){
            // login_from carries the host activity's type as a string.
            map.put("login_from", String.valueOf(accountActivity.getActivityType()));
        }

        accountApi.createAccount(map,
                new ApiResponseCallback<UserBean>() {

                    @Override
                    public void onObject(final UserBean userBean, boolean fromCache) {
                        super.onObject(userBean, fromCache);
                        // Syncing happens before the host check, so account state is updated even
                        // if the fragment has lost its activity. The analytics, database and UI
                        // steps below are skipped in that case.
                        AccountHelper.syncUserToAccount(userBean);
                        Activity hostActivity = getHostActivity();
                        if (null == hostActivity) {
                            return;
                        }
                        AccountsInfoActivity accountActivity =
                                (AccountsInfoActivity) hostActivity;

                        if (accountActivity != null) {
                            // The analytics category comes from the request code the host activity
                            // was started with.
                            EventReporter.reportEventWithParam(
                                    AnalyticsEvents.ACCOUNT_SUCCESS,
                                    "分类", AccountHelper.getRequestCategory(accountActivity.getRequestCode())
                            );
                        }
                        startLocating();
                        // The user is cached in the community database before the UI thread saves
                        // the uid and notifies the listener.
                        CommunityDatabase.getInstance().saveUser(userBean);

                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        // The uid is saved before the listener hears of the
                                        // change, so a listener that reads the current account
                                        // sees the new one.
                                        AccountHelper.saveCurrentUid(userBean.getUid(), true);
                                        Debug.d("create success " + userBean.getScreen_name());

                                        if (null != listener) {
                                            listener.onUserInfoChanged(true);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(final ResponseBean response) {
                        super.onResponse(response);
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();

                                // An age rejection from the server opens the delete-account dialog
                                // instead of a toast.
                                if (response.getError_code() == ResponseBean.ERROR_CODE_LOW_AGE_IN_US) {
                                    showDeleteAccountDialog();
                                } else if (response.getError_code() == 3040005) {
                                    // Error code 3040005 triggers verifyCredentials, and its
                                    // result is handled like a successful create: the user and uid
                                    // are saved, the view is refreshed and the listener is
                                    // notified.
                                    accountApi.verifyCredentials(
                                            new ApiResponseCallback<UserBean>() {

                                                @Override
                                                public void onObject(final UserBean userBean,
                                                        boolean fromCache) {
                                                    super.onObject(userBean, fromCache);
                                                    CommunityDatabase.getInstance()
                                                            .saveUser(userBean);

                                                    runOnUi(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissLoading();

                                                            AccountHelper.saveCurrentUid(userBean
                                                                    .getUid(), true);
                                                            refreshUserInfo();

                                                            Debug.d(
                                                                    "create success " + userBean
                                                                            .getScreen_name());
                                                            if (null != listener) {
                                                                listener.onUserInfoChanged(true);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(ResponseBean errorBean) {
                                                    super.onResponse(errorBean);
                                                    if (null != errorBean) {
                                                        // A server message is shown only for non-network
                                                        // errors that carry one; otherwise the generic
                                                        // network-error text appears.
                                                        if (!errorBean.isNetworkError() && !TextUtils
                                                                .isEmpty(errorBean.getMsg())) {
                                                            ToastUtils.showText(errorBean.getMsg());
                                                        } else {
                                                            ToastUtils.showResource(R.string
                                                                    .feedback_error_network);
                                                        }
                                                    }
                                                }
                                            });
                                } else {
                                    // Any other error shows the server message when there is one;
                                    // loading was already hidden above.
                                    if (!TextUtils.isEmpty(response.getMsg())) {
                                        showToast(response.getMsg());
                                    }
                                }

                            }
                        });
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Programmatic checks from refreshUserInfo also hide the keyboard through this call.
        loadUserFromAccount();
        int id = buttonView.getId();
        // Only the newly checked button is acted on; the unchecked event from the other button in
        // the group is ignored.
        if (R.id.rb_male == id && isChecked) {
            user.setGender("m");
        } else if (R.id.rb_female == id && isChecked) {
            user.setGender("f");
        }
    }
}
