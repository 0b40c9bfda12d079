/*
 * Shows a read-only profile page for one user and lets the viewer open the avatar full screen or,
 * on their own profile, go to the edit page. onAttach decides which user to show from the
 * "show_uid" argument and registers for EventBus events; onDestroy unregisters. onCreateView finds
 * the views and then bindUser copies the user's fields into them. bindUser hides rows whose data
 * is empty. Main-thread events can rebind the page after a profile change. isSelfProfile decides
 * whether the edit entry is shown and whether an empty signature row stays visible.
 */
package com.renvozo.mtcommunity.accounts.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.renvozo.account.TagCodeHolder;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtcommunity.accounts.setting.AvatarShowActivity;
import com.renvozo.mtcommunity.common.base.BaseFragment;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;
import com.renvozo.mtcommunity.common.utils.location.Place;
import com.renvozo.mtcommunity.common.utils.location.PlaceLoader;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.resource.R;
import com.renvozo.util.ThumbnailUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelfInfoFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton backButton;
    private TextView rightNavView;
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView sexView;
    private TextView ageView;
    private TextView constellationView;
    private TextView regionView;
    private TextView signView;
    private RelativeLayout ageLayout;
    private RelativeLayout constellationLayout;
    private RelativeLayout regionLayout;
    private RelativeLayout descLayout;
    /**
     * Uid of the profile being shown; after onAttach it holds the resolved user's real uid, which
     * isSelfProfile compares against the logged-in uid.
     */
    private long uid;

    /**
     * One circle-crop transform shared by every avatar load, so rebinding reuses it.
     */
    private CircleCrop requestOptions = new CircleCrop();
    /**
     * Null when there are no arguments or the lookup finds nothing; bindUser then returns without
     * touching the views.
     */
    private UserBean user;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // Paired with the unregister in onDestroy; events can arrive from here on, even before
        // onCreateView has run.
        EventBus.getDefault().register(this);

        if (args != null) {
            uid = args.getLong("show_uid");
            // A uid of 0 means "the logged-in account"; any other value is read from the local
            // community database.
            user = uid == 0 ? AccountHelper.getCurrentUser() : CommunityDatabase.getInstance().getUser(uid);
            if (user != null) {
                // Replaces 0 with the real uid, so isSelfProfile can match it later: show_uid 0
                // for a logged-in user with uid 42 leaves uid at 42.
                uid = user.getUid();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagCodeHolder tagCodeHolder) {
        if (tagCodeHolder != null) {
            switch (tagCodeHolder.getType()) {
                case 3:
                    // Type 3 reloads the logged-in user, but only when this page shows their own
                    // profile.
                    if (isSelfProfile()) {
                        user = AccountHelper.getCurrentUser();
                        bindUser();
                    }
                    break;
            }
        }
    }

    // 为了查看别人的页面
    private boolean isSelfProfile() {
        // True only when someone is logged in and the shown uid is theirs; a uid left at 0 matches
        // only if the current uid is also 0.
        return AccountHelper.isLogin() && uid == AccountHelper.getCurrentUid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root's layout_ attributes are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.fragment_improve_show, null);

        // Views must be found before bindUser, which writes to the row layouts without null
        // checks.
        initViews(v);
        bindUser();
        return v;
    }

    private void initViews(View v) {
        TextView titleView = (TextView) v.findViewById(R.id.tv_toolbar_title);
        titleView.setText(getString(R.string.self_info));

        ageLayout = (RelativeLayout) v.findViewById(R.id.rl_age);
        constellationLayout = (RelativeLayout) v.findViewById(R.id.rl_constellation);
        regionLayout = (RelativeLayout) v.findViewById(R.id.rl_region);
        descLayout = (RelativeLayout) v.findViewById(R.id.rl_desc);
        avatarView = (ImageView) v.findViewById(R.id.improve_iv_header);
        avatarView.setOnClickListener(this);
        nickNameView = (TextView) v.findViewById(R.id.improve_tv_nick_name_show);
        sexView = (TextView) v.findViewById(R.id.improve_tv_sex_show);
        ageView = (TextView) v.findViewById(R.id.improve_tv_selected_age);
        constellationView = (TextView) v.findViewById(R.id.improve_tv_constellation_show);
        regionView = (TextView) v.findViewById(R.id.improve_tv_select_region);
        signView = (TextView) v.findViewById(R.id.improve_tv_input_sign);
        backButton = (ImageButton) v.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        rightNavView = (TextView) v.findViewById(R.id.tv_toolbar_right_navi);
        // INVISIBLE rather than GONE keeps the toolbar's space, so the title does not shift on
        // other users' pages.
        if (!isSelfProfile()) {
            rightNavView.setVisibility(View.INVISIBLE);
        }
        rightNavView.setOnClickListener(this);
        adjustLabelMargins();
    }

    // 语言代码为3时加大内容的左边距
    private void adjustLabelMargins() {
        // When the app language code is 3, all six value views get a 155 dp left margin, converted
        // to pixels.
        if (AppConfig.getInstance().getAppLanguage(BaseApplication.getApplication(), true) == 3) {
            ViewGroup.MarginLayoutParams nickNameLayoutParams = (ViewGroup.MarginLayoutParams) nickNameView.getLayoutParams();
            nickNameLayoutParams.leftMargin = DensityUtil.dip2px(155f);
            ViewGroup.MarginLayoutParams sexLayoutParams = (ViewGroup.MarginLayoutParams) sexView.getLayoutParams();
            sexLayoutParams.leftMargin = DensityUtil.dip2px(155f);
            ViewGroup.MarginLayoutParams ageLayoutParams = (ViewGroup.MarginLayoutParams) ageView.getLayoutParams();
            ageLayoutParams.leftMargin = DensityUtil.dip2px(155f);
            ViewGroup.MarginLayoutParams constellationLayoutParams = (ViewGroup.MarginLayoutParams) constellationView.getLayoutParams();
            constellationLayoutParams.leftMargin = DensityUtil.dip2px(155f);
            ViewGroup.MarginLayoutParams regionLayoutParams = (ViewGroup.MarginLayoutParams) regionView.getLayoutParams();
            regionLayoutParams.leftMargin = DensityUtil.dip2px(155f);
            ViewGroup.MarginLayoutParams signLayoutParams = (ViewGroup.MarginLayoutParams) signView.getLayoutParams();
            signLayoutParams.leftMargin = DensityUtil.dip2px(155f);
            // Changing the LayoutParams fields in place does not trigger a layout pass, so each
            // view asks for one.
            nickNameView.requestLayout();
            sexView.requestLayout();
            ageView.requestLayout();
            constellationView.requestLayout();
            regionView.requestLayout();
            signView.requestLayout();
        }
    }

    private void bindUser() {
        // Also covers an event that arrives while no user was resolved.
        if (user == null) {
            return;
        }

        // Loads a thumbnail URL built with size 40, circle-cropped, with the default header shown
        // while it loads; an empty URL leaves the avatar as it was.
        if (!TextUtils.isEmpty(user.getAvatar_url()) && avatarView != null) {
            ImageLoader.with(this)
                    .load(ThumbnailUtil.buildThumbnailUrl(user.getAvatar_url(), 40))
                    .placeholder(R.drawable.icon_default_header)
                    .transform(requestOptions)
                    .into(avatarView);
        }

        // An empty name is skipped, so on rebind the earlier name stays on screen.
        if (!TextUtils.isEmpty(user.getScreen_name()) && nickNameView != null) {
            nickNameView.setText(user.getScreen_name());
        }

        if (sexView != null) {
            // An empty gender or "m" shows male; any other value shows female.
            if (TextUtils.isEmpty(user.getGender()) || user.getGender().equals("m")) {
                sexView.setText(R.string.male);
            } else {
                sexView.setText(R.string.female);
            }
        }

        // An age of 0 is treated as unset and the whole row is hidden.
        if (user.getAge() == 0) {
            ageLayout.setVisibility(View.GONE);
        } else {
            ageLayout.setVisibility(View.VISIBLE);
            ageView.setText(String.valueOf(user.getAge()));
        }

        if (TextUtils.isEmpty(user.getConstellation())) {
            constellationLayout.setVisibility(View.GONE);
        } else {
            constellationLayout.setVisibility(View.VISIBLE);
            constellationView.setText(user.getConstellation());
        }

        // Null when the host is gone or the place lookup fails, which hides the region row.
        String regionName = getRegionName(user.getCountry_id(), user.getProvince_id(), user.getCity_id());
        if (TextUtils.isEmpty(regionName)) {
            regionLayout.setVisibility(View.GONE);
        } else {
            regionLayout.setVisibility(View.VISIBLE);
            regionView.setText(regionName);
        }

        // An empty signature stays visible as a blank row on your own profile and is hidden on
        // others'; setText("") clears text left from an earlier binding.
        if (TextUtils.isEmpty(user.getDesc())) {
            if(isSelfProfile()) {
                descLayout.setVisibility(View.VISIBLE);
                signView.setText("");
            }else{
                descLayout.setVisibility(View.GONE);
            }
        } else {
            descLayout.setVisibility(View.VISIBLE);
            signView.setText(user.getDesc());
        }
    }

    private String getRegionName(int countryId, int provinceId, int cityId) {
        // Returns null unless PlaceLoader filled the names from the three ids.
        String result = null;
        Activity hostActivity = getHostActivity();
        if (hostActivity != null) {
            Place place = new Place(countryId, provinceId, cityId);
            if (PlaceLoader.fillPlaceNames(hostActivity, place)) {
                result = place.getTextTwoSpace();
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Rapid repeat clicks are dropped before anything else runs.
        if (ClickThrottle.isRepeatedClick()) {
            return;
        }
        // No host activity means the fragment is detached, so clicks do nothing.
        final Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }

        if (viewId == R.id.btn_back) {
            activity.finish();
        } else if (viewId == R.id.tv_toolbar_right_navi) {
            // Only AccountsInfoActivity can switch to the edit page; in any other host the button
            // does nothing.
            if (activity instanceof AccountsInfoActivity) {
                ((AccountsInfoActivity) activity).showTag("tag_edit");
            }
        } else if (viewId == R.id.improve_iv_header) {
            // Passes the avatar view so the viewer can animate from its on-screen position; a
            // missing user or URL becomes an empty string.
            AvatarShowActivity.launch(avatarView, activity, user == null || TextUtils.isEmpty(user.getAvatar_url()) ? "" : user.getAvatar_url());
        }
    }
}
