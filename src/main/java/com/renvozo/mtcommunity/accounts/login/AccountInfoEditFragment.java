/*
 * Lets a signed-in user edit their display name, description, gender and avatar, and sends the
 * edits to the account service. onCreate and onShow copy the current user into originalUser, and
 * refreshUserInfo copies user into the name, description and gender widgets. Edits build up in the
 * shared user object and in the dataChanged, userChanged and headerChanged flags. The save button
 * runs onLocationResolved, which validates the input, may upload a new avatar, and then calls
 * updateUserInfo. The back arrow runs initOverseasState, which asks for confirmation when any flag
 * or text field shows a pending change.
 */
package com.renvozo.mtcommunity.accounts.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvozo.resource.R;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog.AlertDialogBuilder;
import com.renvozo.library.uxkit.util.codingUtil.TextLengthUtil;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.mtcommunity.accounts.setting.AvatarPickDialog;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtuploader.UploadCallback;
import com.renvozo.mtxx.config.AppConfig;

import java.util.Calendar;

/**
 * 个人信息编辑页面
 */
public class AccountInfoEditFragment extends BaseImproveInfoFragment {

    /**
     * Tag used only by the upload-success debug log.
     */
    private static final String TAG7 = AccountInfoEditFragment.class.getName();

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_account_edit, null);
    }

    /**
     * Field-by-field copy of user made by startLocating, which isUserInfoUnchanged compares
     * against; updateUserInfo retakes it after each successful save so the saved values become the
     * new baseline.
     */
    private UserBean originalUser;

    @Override
    public void onShow() {
        user = AccountHelper.getCurrentUser();

        // The snapshot must be taken before the refresh, while user still holds the freshly
        // fetched account values.
        startLocating();
        refreshUserInfo();
    }

    /**
     * Builds a new UserBean from every getter so later edits to user leave the snapshot alone, and
     * caches the screen name with null turned into "". Does nothing while user is null, so any
     * earlier snapshot stays in place.
     */
    private void startLocating() {
        if (user != null) {
            originalUser = new UserBean(user.getUid(), user.getScreen_name(), user
                    .getAvatar_url(), user.getGender(), user.getBirthday(), user.getCountry_id(),
                    user.getProvince_id(), user.getCity_id(), user.getFan_count(), user
                    .getFollower_count(), user.getDesc(), user.getLast_update_time(), user
                    .getCreate_time(), user.getFeed_count(), user.getMagazine_count(), user
                    .getFriendship_status(), user.getAge(), user.getConstellation(), user.getType(),
                    user.getIs_invited(), user.getFeed_like_count());
            screenName = user.getScreen_name();
            if (TextUtils.isEmpty(screenName)) {
                screenName = "";
            }
        }
    }


    @Override
    protected void bindViews(View v) {
        ((TextView) v.findViewById(R.id.tv_toolbar_title)).setText(getString(R.string
                .account_editInfo));

        nameEditText = (EditText) v.findViewById(R.id.et_name);
        descEditText = (EditText) v.findViewById(R.id.et_desc);
        v.findViewById(R.id.tv_toolbar_left_navi).setOnClickListener(this);
        v.findViewById(R.id.btn_update).setOnClickListener(this);
        v.findViewById(R.id.rl_birth).setOnClickListener(this);
        v.findViewById(R.id.rl_region).setOnClickListener(this);
        v.findViewById(R.id.rl_header).setOnClickListener(this);
        v.findViewById(R.id.rl_sex).setOnClickListener(this);
        v.findViewById(R.id.rl_sign).setOnClickListener(this);
        /* 设置最大长度输入 */
        nameEditText.addTextChangedListener(new LimitTextWatcher(nameEditText, 10));
        // The name is capped at 10 and the description at 50, measured by
        // TextLengthUtil.getPreciseLength rather than by raw character count.
        descEditText.addTextChangedListener(new LimitTextWatcher(descEditText, 50));

        femaleRadio = (RadioButton) v.findViewById(R.id.rb_female);
        maleRadio = (RadioButton) v.findViewById(R.id.rb_male);
        // Both radio buttons share one listener; the setChecked calls in refreshUserInfo also fire
        // it.
        maleRadio.setOnCheckedChangeListener(genderCheckedListener);
        femaleRadio.setOnCheckedChangeListener(genderCheckedListener);
    }


    /**
     * Enforces the cap by cutting characters off the end of the whole text, not at the cursor. The
     * setText call runs onTextChanged again, but the shortened text is already within the limit,
     * so that second pass changes nothing.
     */
    private static class LimitTextWatcher implements TextWatcher {
        private EditText editText;
        private int maxLength = 30;

        public LimitTextWatcher(EditText editText, int maxLength) {
            this.editText = editText;
            this.maxLength = maxLength;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            // Example with maxLength 10: an 11-unit string loses its last character and is
            // rewritten, and a paste that reaches 15 units keeps shrinking in the loop until it is
            // 10 or fewer.
            if (TextLengthUtil.getPreciseLength(content, true) > maxLength) {
                int selection = editText.getSelectionStart();//记录光标位置
                content = content.substring(0, content.length() - 1);
                while (TextLengthUtil.getPreciseLength(content, true) > maxLength) {
                    content = content.substring(0, content.length() - 1);
                }
                editText.setText(content);
                if (editText.getId() == R.id.et_name) {
                    ToastUtils.show(R.string
                          .meitu_accounts_name_over);
                } else {
                    ToastUtils.show(R.string
                          .meitu_accounts_desc_over);
                }

                // 使光标显示在刚才的位置,若溢出数字太多,光标显示在最后
                selection = Math.min(selection, content.length());
                // The cursor is clamped because the text may now be shorter than the old selection
                // position.
                editText.setSelection(selection);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The change flags are set only when switching away from the opposite stored gender. When the
     * gender is null, checking male stores "m" without marking a change, which is what
     * refreshUserInfo's default-to-male display triggers.
     */
    private CompoundButton.OnCheckedChangeListener genderCheckedListener = new CompoundButton
          .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The keyboard is hidden from whichever text field has focus, falling back to the
            // description field.
            hideKeyboard(nameEditText.isFocused() ? nameEditText : descEditText);
            int id = buttonView.getId();
            if (id == R.id.rb_male && isChecked) {
                if ("f".equals(user.getGender())) {
                    userChanged = true;
                    dataChanged = true;
                }
                user.setGender("m");
            } else if (id == R.id.rb_female && isChecked) {
                if ("m".equals(user.getGender())) {
                    userChanged = true;
                    dataChanged = true;
                }
                user.setGender("f");
            }
        }
    };

    private EditText nameEditText;

    protected EditText descEditText;

    protected RadioButton maleRadio;
    protected RadioButton femaleRadio;

    @Override
    protected void refreshUserInfo() {
        super.refreshUserInfo();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (descEditText != null && user != null) {
                    // A null description is shown as an empty field, and clearing focus keeps the
                    // keyboard from opening on refresh.
                    descEditText.setText(user.getDesc() == null ? "" : user.getDesc());
                    descEditText.clearFocus();

                }
                if (user != null) {
                    if (nameEditText != null && !TextUtils.isEmpty(user.getScreen_name())) {
                        nameEditText.setText(user.getScreen_name());
                        nameEditText.setSelection(user.getScreen_name().length());
                    }
                    // A null gender is shown as male; any value other than "m" is shown as female.
                    boolean male = user.getGender() == null || user.getGender().equals("m");
                    maleRadio.setChecked(male);
                    femaleRadio.setChecked(!male);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Clicks inside the ClickThrottle window are ignored entirely, including back and save.
        if (!ClickThrottle.isRepeatedClick()) {
            hideKeyboard(nameEditText.isFocused() ? nameEditText : descEditText);
            Activity activity = getHostActivity();
            if (activity == null) {
                return;
            }
            if (id == R.id.rl_header || id == R.id.improve_iv_header) {
                // From API 23 the camera permission is checked at runtime. If it is missing, this
                // branch only sends the request with code 354 and does not open the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity.checkSelfPermission(Manifest.permission.CAMERA) !=
                          PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 354);
                    } else {
                        AvatarPickDialog.create(activity).show();
                    }
                } else {
                    AvatarPickDialog.create(activity).show();
                }

            } else if (id == R.id.btn_update) {
                // The save button runs the full validate, upload and update flow.
                onLocationResolved();
            } else if (id == R.id.tv_toolbar_left_navi) {
                // The back arrow runs the leave flow with its discard prompt.
                initOverseasState();
            } else {
                // The remaining rows (birth, region, sex, sign) are handled by the base class.
                super.onClick(v);
            }
        }
    }

    private void hideKeyboard(EditText v) {
        if (v != null) {
            v.clearFocus();
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService
                  (Context.INPUT_METHOD_SERVICE);
            // Both hide calls use the application window token of the given field.
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);//强制隐藏键盘
            imm.hideSoftInputFromInputMethod(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Leave handler. The negative button has an empty body, so choosing it just closes the dialog
     * and editing continues. Confirming, or leaving with nothing to discard, goes back to the
     * "tag_show" view inside AccountsInfoActivity when community is disabled, and otherwise
     * finishes the activity.
     */
    public void initOverseasState() {
        final Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        // Because of short-circuiting, isInfoChanged, which writes into user, runs only when no
        // flag is already set.
        if (dataChanged || userChanged || isInfoChanged()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setMessage(activity.getString(R.string.abandon_change));
            builder.setNegativeButton(R.string.continue_edit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (activity instanceof AccountsInfoActivity &&
                          !AppConfig.isCommunityEnabled()) {
                        // Pending state is cleared before switching views, because this fragment
                        // instance may be shown again inside the same activity.
                        userChanged = false;
                        headerChanged = false;
                        dataChanged = false;
                        avatarUrl = null;
                        //返回需清空状态.
                        ((AccountsInfoActivity) activity).showTag("tag_show");
                    } else {
                        activity.finish();
                    }
                }
            });
            builder.create(2).show();
        } else {
            avatarUrl = null;
            userChanged = false;
            if (AppConfig.isCommunityEnabled()) {
                activity.finish();
            } else if (activity instanceof AccountsInfoActivity) {
                ((AccountsInfoActivity) activity).showTag("tag_show");
            }
        }
    }

    /**
     * Compares the trimmed name field and the raw description field with user. When the name
     * matches, it writes the trimmed name back into user, so a null screen name becomes "" when
     * the field is empty.
     */
    private boolean isInfoChanged() {
        boolean result = false;
        String name = nameEditText.getText().toString().trim();
        String screenName = user.getScreen_name();
        // Example: the field "  Ann " against a stored "Ann" counts as unchanged after trimming,
        // while an empty field against a stored "Ann" counts as changed.
        if ((TextUtils.isEmpty(name) && !TextUtils.isEmpty(screenName)) ||
              (!TextUtils.isEmpty(name) && !name.equals(screenName))) {
            return true;
        }
        user.setScreen_name(name);
        String desc = descEditText.getText().toString();
        String userDesc = user.getDesc();
        if ((TextUtils.isEmpty(desc) && !TextUtils.isEmpty(userDesc)) ||
              (!TextUtils.isEmpty(desc) && !desc.equals(userDesc))) {
            result = true;
        }
        return result;
    }


    @Override
    protected void onLocationResolved() {
        // Stops silently when canProceed() returns false.
        if (canProceed()) {
            // With no network the save is abandoned and any loading indicator is dismissed.
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                ToastUtils.show(getString(R.string.community_net_error));
                dismissLoading();
                return;
            }
            if (validateName()) {
                String isNameChangedWhenOk = nameEditText.getText().toString().trim();
                String screenName = user.getScreen_name();
                if ((TextUtils.isEmpty(isNameChangedWhenOk) && !TextUtils.isEmpty(screenName)) ||
                      (!TextUtils.isEmpty(isNameChangedWhenOk) && !isNameChangedWhenOk.equals
                            (screenName))) {
                    dataChanged = true;
                    userChanged = true;
                }
                // The trimmed name is stored into user after the comparison, so a change is still
                // remembered through the flags even though user now matches the field.
                user.setScreen_name(isNameChangedWhenOk);

                String desc = descEditText.getText().toString();
                String userDesc = user.getDesc();
                if ((TextUtils.isEmpty(desc) && !TextUtils.isEmpty(userDesc)) ||
                      (!TextUtils.isEmpty(desc) && !desc.equals(userDesc))) {
                    dataChanged = true;
                    userChanged = true;
                }
                // The description is stored untrimmed, unlike the name.
                user.setDesc(desc);

                // Saves when this pass or an earlier one set dataChanged, or when the snapshot
                // comparison finds any difference, including a pending avatar.
                if (dataChanged || !isUserInfoUnchanged()) {
                    showLoading();
                    // 上传头像
                    if (headerChanged) {
                        // The avatar goes up first, and the account update runs only from
                        // onUploadSuccess, after the returned url has been stored in avatarUrl.
                        uploadHeader(croppedHeaderPath, new UploadCallback() {
                            @Override
                            public void onUploadStart(String id) {

                            }

                            @Override
                            public void onUploadError(String id, int otherId, String errorMessage) {
                                if (getHostActivity() != null) {
                                    // On error, and likewise on failure below, only the loading
                                    // indicator is dismissed. headerChanged stays true, so the
                                    // next save uploads the avatar again.
                                    dismissLoading();
                                }
                            }

                            @Override
                            public void onUploadProgress(String id, int progress) {
                            }

                            @Override
                            public void onUploadState(String id, int progress) {
                            }

                            @Override
                            public void onUploadFailed(String id, int otherId, String errorMessage) {
                                if (getHostActivity() != null) {
                                    dismissLoading();
                                }
                            }

                            @Override
                            public void onUploadSuccess(String id, String url) {
                                // The fragment may have been detached by the time the upload
                                // returns; in that case the result is dropped.
                                if (getHostActivity() != null) {
                                    headerChanged = false;
                                    userChanged = true;
                                    Debug.log(TAG7, "onSuccess : " + id + "/" + url);
                                    avatarUrl = url;
                                    updateUserInfo();
                                }
                            }
                        });
                    } else {
                        updateUserInfo();
                    }
                } else {
                    // Nothing differs, so the widgets are redisplayed from user and the listener
                    // is told with false.
                    refreshUserInfo();
                    if (listener != null) {
                        listener.onUserInfoChanged(false);
                    }
                    dismissLoading();
                }
            }
        }
    }

    /**
     * Sends buildParams() to accountApi.updateAccount. onResponse shows the server message if
     * there is one, and onObject receives the saved user and makes it the current state.
     */
    private void updateUserInfo() {
        accountApi.updateAccount(buildParams(), new ApiResponseCallback<UserBean>() {
            @Override
            public void onResponse(final ResponseBean response) {
                super.onResponse(response);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                            showToast(response.getMsg());
                        }
                    }
                });
            }

            @Override
            public void onObject(final UserBean newUser, boolean isNewUser) {
                super.onObject(newUser, isNewUser);
                // The account is synced on the callback thread before the UI hop.
                AccountHelper.syncUserToAccount(newUser);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        CommunityDatabase.getInstance().saveUser(newUser);
                        user = newUser;
                        // Retaking the snapshot here makes the saved values the new baseline for
                        // isUserInfoUnchanged.
                        startLocating();
                        refreshUserInfo();
                        if (listener != null) {
                            listener.onUserInfoChanged(false);
                            // The success toast appears only when a listener is attached.
                            ToastUtils.show(getString(R.string
                                    .info_update_success));
                        }
                        // Only dataChanged is cleared here; userChanged and headerChanged keep
                        // whatever values they had.
                        dataChanged = false;
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // user may still be null at this point, and startLocating then does nothing until onShow
        // sets it.
        startLocating();
    }

    /**
     * Returns true when nothing differs: the name against getScreenName(), the region ids, the
     * description and the gender (null counted as ""), the birthday by calendar day, and no
     * pending avatar. It also returns true when user or the snapshot is null, so a save then
     * depends on dataChanged alone.
     */
    private boolean isUserInfoUnchanged() {
        if (user == null || originalUser == null) {
            return true;
        }
        boolean isSame = true;
        String originalName = TextUtils.isEmpty(originalUser.getScreen_name()) ?
              "" : originalUser.getScreen_name();
        String originalDesc = TextUtils.isEmpty(originalUser.getDesc()) ? "" : originalUser
              .getDesc();
        String descStr = TextUtils.isEmpty(user.getDesc()) ? "" : user.getDesc();
        String originalGender = TextUtils.isEmpty(originalUser.getGender()) ?
              "" : originalUser.getGender();
        String userGender = TextUtils.isEmpty(user.getGender()) ? "" : user.getGender();

        // The local flag is inverted: isSame becomes false when everything matches, and is negated
        // on return.
        if (originalName.equals(getScreenName()) && user.getCountry_id() == originalUser
              .getCountry_id() && user.getProvince_id() == originalUser.getProvince_id() &&
              user.getCity_id() == originalUser.getCity_id() && originalDesc.equals
              (descStr) && isSameDate(user.getBirthday(), originalUser.getBirthday()) &&
              originalGender.equals(userGender) && !headerChanged) {
            isSame = false;
        }
        return !isSame;
    }

    /**
     * Birthdays are stored in seconds and scaled to milliseconds, then compared by year, month and
     * day in the default time zone. Two values a few hours apart on the same local day therefore
     * count as equal.
     */
    private boolean isSameDate(long first, long second) {
        Calendar firsCal = Calendar.getInstance();
        firsCal.setTimeInMillis(first * 1000);
        Calendar secondCal = Calendar.getInstance();
        secondCal.setTimeInMillis(second * 1000);
        return firsCal.get(Calendar.YEAR) == secondCal.get(Calendar.YEAR)
              && firsCal.get(Calendar.MONTH) == secondCal.get(Calendar.MONTH)
              && firsCal.get(Calendar.DAY_OF_MONTH) == secondCal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Rejects a name that is blank after trimming, that TextLengthUtil.isNumeric accepts, that
     * measures under 2 with getLength(name, false) or over 10 with getLength(name, true), or that
     * fails isSimpleText, and shows the name_wrong toast. The untrimmed text is measured here,
     * while the save path stores the trimmed name.
     */
    private boolean validateName() {
        boolean isValidate = true;
        String name = nameEditText.getText().toString();
        if (TextUtils.isEmpty(name.trim())
              || TextLengthUtil.isNumeric(name)
              || TextLengthUtil.getLength(name, false) < 2
              || TextLengthUtil.getLength(name, true) > 10
              || !TextLengthUtil.isSimpleText(name)) {
            ToastUtils.show(R.string.name_wrong);
            isValidate = false;
        }
        return isValidate;
    }
}
