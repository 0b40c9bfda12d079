/*
 * Shared base for the profile-completion screens: it loads a user record, lets the user pick a
 * birthday, region and avatar, and turns the result into request parameters that subclasses
 * submit. onCreate picks where the user comes from and sets inFrance from a phone country-code
 * match, a stored country code or a location lookup. onCreateView wires the shared views, then
 * calls bindViews, refreshUserInfo and onViewReady in that order. Picker results come back through
 * onActivityResult and change user plus the changed flags. canProceed holds back submission on
 * network and location state, and locationCallback calls onLocationResolved once a lookup it
 * waited on ends.
 */
package com.renvozo.mtcommunity.accounts.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.renvozo.countrylocation.Localizer;
import com.renvozo.countrylocation.LocationBean;
import com.renvozo.library.account.bean.AccountUser;
import com.renvozo.library.account.util.AccountConfig;
import com.renvozo.library.account.util.AccountParser;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.library.uxkit.dialog.CommonAlertDialog;
import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.library.uxkit.widget.date.DatePickerUtils;
import com.renvozo.library.uxkit.widget.date.DateTextUtils;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.MTAccountBean;
import com.renvozo.mtcommunity.accounts.choosecity.AccountsChooseCityActivity;
import com.renvozo.mtcommunity.accounts.setting.AvatarPickDialog;
import com.renvozo.mtcommunity.common.base.BaseFragment;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.AccountApi;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.mtcommunity.common.utils.location.Place;
import com.renvozo.mtcommunity.common.utils.location.PlaceLoader;
import com.renvozo.mtcommunity.widget.UriFileUtils;
import com.renvozo.mtuploader.UploadCallback;
import com.renvozo.mtuploader.UploadManager;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.resources.R;
import com.renvozo.util.ThumbnailUtil;
import com.renvozo.util.location.CountryCodeUtil;
import com.renvozo.util.location.CountryLocationManager;
import com.renvozo.util.location.LocationCallback;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public abstract class BaseImproveInfoFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = BaseImproveInfoFragment.class.getSimpleName();

    protected ImproveInfoCallback listener;
    protected RelativeLayout birthdayLayout;
    protected TextView birthdayText;
    protected TextView regionText;
    protected ImageView headerImage;

    protected UserBean user;
    protected String avatarUrl;
    protected String croppedHeaderPath;
    protected String inviteCode;
    protected String registerFrom;
    /**
     * 地址信息获取
     */
    private CountryLocationManager locationHelper;
    /**
     * Lookup state: -1 means never started, 0 means locating (set by startLocating and
     * canProceed), 1 means located, 2 means failed.
     */
    private int locationStatus = -1;
    /**
     * True only when this is an ImproveInfoFragment; it is set in onAttach so onCreate already
     * knows it when choosing the user source.
     */
    private boolean isMandatory = false;
    private int birthYear = 1990;
    /**
     * Zero-based like Calendar.MONTH, while the date picker reports one-based months; the defaults
     * together mean 1990-01-01.
     */
    private int birthMonth = 0;
    private int birthDay = 1;

    protected AccountApi accountApi = new AccountApi();
    /**
     * Set when a picked birthday differs from the current one or when a region is returned.
     */
    protected boolean userChanged = false;
    /**
     * Set by any birthday pick, cropped avatar or region result, even one that changes nothing.
     */
    protected boolean dataChanged = false;
    protected boolean headerChanged = false;
    /**
     * Set by every confirmed birthday pick; refreshUserInfo uses it to decide whether the date
     * text may replace the prompt on the mandatory screen in France.
     */
    protected boolean birthdayChanged = false;
    protected String screenName = "";
    /**
     * True when the country code equals Locale.FRANCE.getCountry(); it shows the birthday row,
     * skips the checks in canProceed and is sent as from_usa.
     */
    protected boolean inFrance = false;
    /**
     * Set when canProceed held back submission to wait for the lookup; the callback clears it and
     * calls onLocationResolved once.
     */
    private boolean locationPending;
    /**
     * Set when a lookup starts with no network, so canProceed restarts the lookup once the network
     * is back.
     */
    private boolean networkRetryPending;
    protected CircleCrop imageTransform = new CircleCrop();

    /**
     * Both callbacks return early when the host activity is gone, which leaves locationStatus and
     * locationPending unchanged.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        /**
         * 获取地址成功
         */
        @Override
        public void onLocated(Localizer.Type type, String result, LocationBean locationBean) {
            Activity activity = getHostActivity();
            if (activity == null) {
                return;
            }
            locationStatus = 1;
            if (locationBean != null) {
                Debug.log(TAG, "onSuccessed TYPE:" + type + " locationBean" + locationBean.toString());
                inFrance = locationBean.getCountry_code().equals(Locale.FRANCE.getCountry());
                // View changes go through runOnUi. Outside France the row is hidden only on the
                // mandatory screen, so the optional screen keeps it.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (inFrance && birthdayText != null) {
                            birthdayText.setText(R.string.meitu_account_pick_birthday);
                            birthdayLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (!inFrance && isMandatory) {
                                birthdayLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });

            }
            // locationStatus is set to 1 before this, so a subclass that calls canProceed again
            // from onLocationResolved is not held back a second time.
            if (locationPending) {
                locationPending = false;
                onLocationResolved();
            }
        }

        /**
         * 获取地址失败
         */
        @Override
        public void onLocateFailed() {
            Activity activity = getHostActivity();
            if (activity == null) {
                return;
            }
            // With status 2, canProceed lets submission go ahead with inFrance left as it was.
            locationStatus = 2;
            if (locationPending) {
                locationPending = false;
                onLocationResolved();
            }
            Debug.log(TAG, "onFailed");
        }
    };

    /**
     * The returned view must contain improve_tv_selected_birthday, rl_birth and improve_iv_header,
     * because onCreateView uses them without null checks; the region text is optional.
     */
    protected abstract View createContentView(LayoutInflater inflater);

    protected abstract void bindViews(View container);

    /**
     * 地址信息获取完毕时的回调
     */
    protected abstract void onLocationResolved();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener stays null when the host activity does not implement ImproveInfoCallback.
        if (activity instanceof ImproveInfoCallback) {
            listener = (ImproveInfoCallback) activity;
        }
        isMandatory = this instanceof ImproveInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            inviteCode = bundle.getString("invite_code");
        }
        // registerFrom is read only under AccountsInfoActivity, and buildParams sends it only on
        // the mandatory screen.
        if (getActivity() instanceof AccountsInfoActivity) {
            registerFrom = SharedPrefs.getString(BaseApplication.getApplication(), "KEY_RESISTER_FROM");
        }
        // The mandatory screen never ends with a null user and defaults an empty gender to "f";
        // the other screen falls back to the stored account token when no current user exists.
        if (isMandatory) {
            user = AccountHelper.getCurrentUserCache();
            if (user == null) {
                user = new UserBean();
            }
            if (TextUtils.isEmpty(user.getGender())) {
                user.setGender("f");
            }
        } else {
            user = AccountHelper.getCurrentUser();
        }
        if (user == null) {
            loadUserFromAccount();
        }
        if (user != null) {
            screenName = user.getScreen_name();
        }
        // Normalised so screenName is never null.
        if (TextUtils.isEmpty(screenName)) {
            screenName = "";
        }

        initOverseasState();
    }

    /**
     * Result 0 forces false and 1 forces true; -1 uses the stored country code, or starts a
     * location lookup when it is empty. Any other result leaves inFrance at its default.
     */
    private void initOverseasState() {
        int matchCode = CountryCodeUtil.matchPhoneCountryCode(33);
        switch (matchCode){
            case 0:
                inFrance = false;
                break;
            case 1:
                inFrance = true;
                break;
            case -1:
                String countryCode = CountryCodeUtil.getCountryCode();
                if (TextUtils.isEmpty(countryCode)){
                    startLocating();
                }else {
                    inFrance = Locale.FRANCE.getCountry().equals(countryCode);
                }
                break;
        }
    }

    /**
     * Always replaces user with a fresh UserBean, filled only when the stored account is valid;
     * the account token is parsed as MTAccountBean JSON.
     */
    private void loadUserFromAccount() {
        user = new UserBean();
        AccountUser accountUser = AccountParser.parseAccount(AccountConfig.getAppId());
        if (AccountParser.isValidAccount(accountUser)) {
            String accountJson = accountUser.getToken();
            MTAccountBean mTAccountBean = GsonProvider.getGson().fromJson(accountJson, MTAccountBean.class);
            user.setUid(AccountHelper.getCurrentUid());
            if (mTAccountBean != null) {
                if (!TextUtils.isEmpty(mTAccountBean.getGender())) {
                    user.setGender(mTAccountBean.getGender());
                }
                user.setCountry_id(mTAccountBean.getCountry());
                user.setProvince_id(mTAccountBean.getProvince());
                user.setCity_id(mTAccountBean.getCity());
                if (!TextUtils.isEmpty(mTAccountBean.getBirthday())) {
                    // The parts are read as year, one-based month and day. For example
                    // "1995-07-20" becomes cal.set(1995, 6, 20), and the time of day is kept from
                    // the current time.
                    String[] birhtday = mTAccountBean.getBirthday().split("-");
                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(birhtday[0]), Integer.parseInt(birhtday[1]) - 1, Integer.parseInt(birhtday[2]));
                    // Birthdays are kept in seconds, not milliseconds.
                    user.setBirthday(cal.getTimeInMillis() / 1000);
                    if (BaseImproveInfoFragment.this instanceof ImproveInfoFragment) {
                        ((ImproveInfoFragment) BaseImproveInfoFragment.this).refreshButtonState();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Listeners are attached before bindViews, so subclasses can rely on them being in place.
        View view = createContentView(inflater);
        birthdayText = (TextView) view.findViewById(R.id.improve_tv_selected_birthday);
        birthdayText.setOnClickListener(this);
        birthdayLayout = (RelativeLayout) view.findViewById(R.id.rl_birth);
        birthdayLayout.setOnClickListener(this);
        regionText = (TextView) view.findViewById(R.id.improve_tv_select_region);
        if (regionText != null) {
            regionText.setOnClickListener(this);
        }
        headerImage = (ImageView) view.findViewById(R.id.improve_iv_header);
        headerImage.setOnClickListener(this);
        bindViews(view);
        refreshUserInfo();
        onViewReady();
        return view;
    }

    /**
     * Hook run last in onCreateView, after the user info has been posted for display.
     */
    protected void onViewReady() {
    }

    /**
     * buildParams reads the name through this method, so an override changes what is sent.
     */
    protected String getScreenName() {
        return user.getScreen_name();
    }

    /**
     * A non-empty argument is a local file path, such as the cropped avatar; an empty one shows
     * the user's remote avatar or the default image.
     */
    protected void loadHeader(String avatarUrl) {
        if (headerImage == null) {
            return;
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            File avatarFile = new File(avatarUrl);
            // A random signature and disabled caches force a reload, since a new crop can reuse
            // the same file path.
            ImageLoader.with(this).load(avatarFile)
                    .signature(new com.bumptech.glide.signature.ObjectKey(UUID.randomUUID().toString()))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.icon_default_header)
                    .transform(imageTransform)
                    .into(headerImage);
        } else {
            if (!TextUtils.isEmpty(user.getAvatar_url())) {
                // Loads the server thumbnail built for size 80 instead of the full image.
                ImageLoader.with(this)
                        .load(ThumbnailUtil.buildThumbnailUrl(user.getAvatar_url(), 80))
                        .placeholder(R.drawable.icon_default_header)
                        .transform(imageTransform)
                        .into(headerImage);
            } else {
                headerImage.setImageResource(R.drawable.icon_default_header);
                // Clears the field, not the parameter, so buildParams leaves out avatar_url.
                this.avatarUrl = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        // Region clicks open the city chooser; its result is handled under 20002 in
        // onActivityResult.
        if (R.id.improve_tv_select_region == id
                || R.id.rl_region == id) {
            startActivityForResult(new Intent(activity, AccountsChooseCityActivity.class), 20002);
        } else if (R.id.improve_tv_selected_birthday == id
                || R.id.rl_birth == id) {
            // The picker opens on the current birthday fields, so it shows the last pick or the
            // date loaded by refreshUserInfo.
            DatePickerUtils.show(getActivity(), birthYear, birthMonth, birthDay, new DatePickerUtils.OnDateSetListener() {
                @Override
                public void onDateSet(int year, int month, int day) {
                    // month is one-based here, hence month - 1. With the defaults, picking
                    // 1990-01-01 leaves userChanged false but still sets birthdayChanged.
                    if (birthYear != year || birthMonth != month - 1 || birthDay != day) {
                        userChanged = true;
                    }
                    birthdayChanged = true;
                    // Clamped before the text, the fields and the timestamp, so all three agree.
                    day = clampDay(year, month, day);
                    String selectedBirthday = year + "-" + DateTextUtils.formatDate(month, day, "-");

                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month - 1, day);
                    birthYear = year;
                    birthMonth = month - 1;
                    birthDay = day;
                    user.setBirthday(cal.getTimeInMillis() / 1000);

                    if (BaseImproveInfoFragment.this instanceof ImproveInfoFragment) {
                        ((ImproveInfoFragment) BaseImproveInfoFragment.this).refreshButtonState();
                    }
                    if (birthdayText != null) {
                        birthdayText.setText(selectedBirthday);
                    }
                    dataChanged = true;
                }
            });
        }
    }

    /**
     * month is one-based. The day is set to 1 first so that changing year and month cannot roll
     * into the next month when today's date is late in the month. Example: clampDay(2021, 2, 30)
     * finds lastDay 28 and returns 28.
     */
    private int clampDay(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        //The date picker dialog starts by 0;
        cal.set(Calendar.MONTH, month - 1);
        int lastDay = cal.getActualMaximum(Calendar.DATE);
        if (lastDay <= day) {
            day = lastDay;
        }
        return day;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 8 and request 20004 both lead to the crop screen (20001), whose saved path
        // becomes the avatar preview.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            Uri originUri;
            // The album result either carries a file path in an extra or returns a content Uri.
            if (data.getBooleanExtra("key_take_photo_in_album", false)) {
                String path = data.getStringExtra("key_take_photo_in_album_result_path");
                originUri = Uri.fromFile(new File(path));
            } else {
                originUri = data.getData();
            }
            Activity activity = getHostActivity();
            if (activity == null) {
                return;
            }
            final File imgFile = UriFileUtils.getFileFromUri(activity, originUri);
            // If the file cannot be resolved or does not exist, nothing happens and no crop
            // starts.
            if (imgFile != null && imgFile.exists()) {
                Intent intent = new Intent(getActivity(), CropImageActivity.class);
                intent.putExtra("ori_path", imgFile.getAbsolutePath());
                startActivityForResult(intent, 20001);
            }
        } else if (requestCode == 20001 && resultCode == Activity.RESULT_OK) {
            String savePath = data.getStringExtra("save_path");
            Debug.log("REQUEST_CODE_CROP : " + savePath);
            // Only the local path is kept here; avatarUrl is filled elsewhere.
            croppedHeaderPath = savePath;
            dataChanged = true;
            headerChanged = true;
            loadHeader(croppedHeaderPath);
        } else if (requestCode == 20002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                userChanged = true;
                Place place = (Place) data.getSerializableExtra(AccountsChooseCityActivity.EXTRA_PLACE);
                // Missing parts of the place are stored as 0, and buildParams leaves out ids equal
                // to 0.
                if (place != null) {
                    if (place.country != null) {
                        user.setCountry_id(place.country.id);
                    } else {
                        user.setCountry_id(0);
                    }
                    if (place.province != null) {
                        user.setProvince_id(place.province.id);
                    } else {
                        user.setProvince_id(0);
                    }
                    if (place.city != null) {
                        user.setCity_id(place.city.id);
                    } else {
                        user.setCity_id(0);
                    }
                    if (regionText != null) {
                        regionText.setText(place.getTextTwoSpace());
                    }

                }
                // Set on any successful result, even when no place came back.
                dataChanged = true;
            }
        } else if (requestCode == 20004 && resultCode == Activity.RESULT_OK) {
            // Crops the fixed temp file in the external cache directory rather than anything taken
            // from data.
            String albumTempPath = BaseApplication.getApplication().getExternalCacheDir() + "/" + "mtxx_album_take_photo_temp" + ".jpg";
            Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.putExtra("ori_path", albumTempPath);
            startActivityForResult(intent, 20001);
        }
    }

    /**
     * The result is delivered only through callback; init and the upload type are set before each
     * upload.
     */
    protected void uploadHeader(String imagePath, UploadCallback callback) {
        MtUploadBean bean = new MtUploadBean(AccountHelper.getAccountKey(), imagePath, callback);
        UploadManager.init();
        UploadManager.setUploadType(3);
        UploadManager.upload(bean);
    }

    /**
     * 使用Place中的名称信息
     */
    private String getPlaceText(int countryId, int provinceId, int cityId) {
        String result = null;
        Activity activity = getHostActivity();
        if (activity != null) {
            Place place = new Place(countryId, provinceId, cityId);
            boolean success = PlaceLoader.fillPlaceNames(activity, place);
            if (success) {
                result = place.getTextTwoSpace();
            }
        }
        return result;
    }

    /**
     * 刷新现有用户信息
     */
    protected void refreshUserInfo() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    String place = getPlaceText(user.getCountry_id(), user.getProvince_id(), user.getCity_id());
                    if (place != null && regionText != null) {
                        regionText.setText(place);
                    }
                    if (birthdayText != null) {
                        Calendar cal = Calendar.getInstance();
                        // The mandatory screen with no stored birthday shows 1990-01-01; otherwise
                        // the stored seconds are turned into milliseconds and read back as date
                        // fields.
                        if (BaseImproveInfoFragment.this instanceof ImproveInfoFragment && user.getBirthday() <= 0) {
                            birthYear = 1990;
                            birthMonth = 0;
                            birthDay = 1;
                        } else {
                            cal.setTimeInMillis(user.getBirthday() * 1000);
                            birthYear = cal.get(Calendar.YEAR);
                            birthMonth = cal.get(Calendar.MONTH);
                            birthDay = cal.get(Calendar.DATE);
                        }
                        String birthdayString = birthYear + "-" + DateTextUtils.formatDate(birthMonth + 1, birthDay, "-");
                        // On the mandatory screen in France, before any pick, the prompt text
                        // stays in place instead of a date.
                        if (!inFrance || birthdayChanged || !isMandatory) {
                            birthdayText.setText(birthdayString);
                        }
                    }
                    if (inFrance) {
                        birthdayLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (isMandatory) {
                            birthdayLayout.setVisibility(View.GONE);
                        }
                    }
                    // A null path makes loadHeader show the remote avatar or the default image.
                    loadHeader((String) null);
                }
            }
        });
    }


    /**
     * Optional values go in only when non-empty or non-zero, while birthday, gender, from_usa and
     * is_community are always put.
     */
    protected HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(registerFrom) && isMandatory) {
            params.put("from", registerFrom);
        }
        String screenName = getScreenName();
        if (!TextUtils.isEmpty(screenName)) {
            params.put("screen_name", screenName);
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            params.put("avatar_url", avatarUrl);
        }
        if (!TextUtils.isEmpty(inviteCode)) {
            params.put("invite_code", inviteCode);
        }

        if (user.getCountry_id() != 0) {
            params.put("country_id", "" + user.getCountry_id());
        }

        if (user.getProvince_id() != 0) {
            params.put("province_id", "" + user.getProvince_id());
        }

        if (user.getCity_id() != 0) {
            params.put("city_id", "" + user.getCity_id());
        }

        // desc is sent only from the optional screen, even when it is null.
        if (!isMandatory) {
            params.put("desc", user.getDesc());
        }

        if (user.getBirthday() != 0) {
            params.put("birthday", String.valueOf(user.getBirthday()));
        } else {
            // Fall back to 1990-01-01 when no birthday was set
            Calendar cal = Calendar.getInstance();
            // Clearing to 0 first means the remaining fields come from the epoch rather than the
            // current time, so the fallback is the same on every call.
            cal.setTimeInMillis(0);
            cal.set(1990, 0, 1);
            params.put("birthday", String.valueOf(cal.getTimeInMillis() / 1000));
        }

        // Put as is; on the mandatory screen onCreate has already defaulted it.
        params.put("gender", user.getGender());
        params.put("from_usa", String.valueOf(inFrance ? 1 : 0));

        if (AppConfig.isCommunityEnabled()) {
            params.put("is_community", "1");
        } else {
            params.put("is_community", "0");
        }

        return params;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only on request 354 with the first permission granted does it open the avatar picker; a
        // denial does nothing.
        if (requestCode == 354) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Activity activity = getHostActivity();
                if (activity != null) {
                    AvatarPickDialog.create(activity).show();
                }
            }
        }
    }

    /**
     * Implemented by the host activity; onAttach stores it as listener.
     */
    public interface ImproveInfoCallback {
        void onUserInfoChanged(boolean isNeverSetPassword);
    }

    /**
     * Returns true at once in France. Elsewhere it returns false without network (showing a
     * toast), false while it restarts a lookup that began offline, false while a lookup is
     * running, and true once located or failed. In the false lookup cases locationPending makes
     * the callback call onLocationResolved.
     */
    protected boolean canProceed() {
        boolean canProceed = true;
        if (!inFrance) {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                canProceed = false;
                ToastUtils.show(R.string.feedback_error_network);
            } else {
                // If there's no network, retry to get location after locating
                // failed.
                if (networkRetryPending && locationStatus != 1) {
                    // Restarts the lookup that began offline, now that a network is present.
                    showLoading();
                    locationStatus = 0;
                    networkRetryPending = false;
                    locationPending = true;
                    startLocating();
                    canProceed = false;
                } else if (locationStatus == 0) {
                    // locating
                    showLoading();
                    locationPending = true;
                    canProceed = false;
                } else if (locationStatus == 2) {
                    // locating failed
                }
            }
        }
        return canProceed;
    }

    /**
     * The manager is made lazily and reused; the lookup starts even without network, with
     * networkRetryPending marking it for a retry.
     */
    private void startLocating() {
        if (locationHelper == null) {
            locationHelper = new CountryLocationManager();
        }
        locationStatus = 0;
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            networkRetryPending = true;
        }
        locationHelper.startLocating(locationCallback);
    }


    /**
     * Built on the first call and reused afterwards.
     */
    private CommonAlertDialog lowAgeDialog;

    /**
     * Confirming sends the delete request, then clears the account cache and leaves the screen at
     * once without waiting for the reply; the reply is only logged.
     */
    protected void showDeleteAccountDialog() {
        if (lowAgeDialog == null) {
            CommonAlertDialog.AlertDialogBuilder builder = new CommonAlertDialog.AlertDialogBuilder(getContext());
            builder.setMessage(R.string.low_age_in_us_dialog_content)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            lowAgeDialog.dismiss();
                        }
                    }).setPositiveButton(R.string.low_age_in_us_dialog_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            accountApi.deleteAccount(new ApiResponseCallback() {
                                @Override
                                public void onResponse(ResponseBean errorData) {
                                    super.onResponse(errorData);
                                    if (errorData != null) {
                                        Debug.log(TAG, "DELETE MT ACCOUNT Failure:" + errorData.getError());
                                    }
                                }

                                @Override
                                public void onObject(Object object, boolean MtNeedLoginAgain) {
                                    super.onObject(object, MtNeedLoginAgain);
                                    Debug.log(TAG, "DELETE MT ACCOUNT Success");
                                }
                            });
                            AccountHelper.clearCache();
                            (getHostActivity()).onBackPressed();
                        }
                    });
            lowAgeDialog = builder.create();
        }
        lowAgeDialog.show();
    }

}
