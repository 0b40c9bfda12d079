/*
 * Hosts the account info pages in R.id.frame_layout and switches between them by tag: "tag_show",
 * "tag_create" and "tag_edit". The intent gives the starting tag, plus the request code and tag
 * used to label results. Results go out as TagCodeHolder events on the default EventBus rather
 * than through setResult. The fragments call onUserInfoChanged, which routes to finishWithResult.
 * That method posts the event and then either finishes or falls back to the show page. Back
 * handling depends on which fragment the base class currently holds.
 */
package com.renvozo.mtcommunity.accounts.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.account.TagCodeHolder;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtcommunity.common.base.CommonCommunityBaseActivity;
import com.renvozo.mtxx.config.AppConfig;
import com.renvozo.res.R;

import org.greenrobot.eventbus.EventBus;

public class AccountsInfoActivity extends CommonCommunityBaseActivity
        implements BaseImproveInfoFragment.ImproveInfoCallback {
    private static final String TAG = AccountsInfoActivity.class.getSimpleName();
    protected String statisticsFrom;
    protected int requestCode = -1;
    protected String requestTag = "default_tag";
    protected int activityType = 0;
    private ImproveInfoFragment loginFragment;
    private SelfInfoFragment showFragment;
    private AccountInfoEditFragment editFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        String defaultTag = intent.getStringExtra("current_tag");
        statisticsFrom = intent.getStringExtra("statistics_register_from");
        requestCode = intent.getIntExtra("account_request_code", -1);
        requestTag = intent.getStringExtra("request_tag");
        activityType = intent.getIntExtra("KEY_ACTIVITY_TYPE", 0);
        // The "show_uid" extra, defaulting to the current uid, is used only when a start tag is
        // given. The fallback path shows the info page with uid 0.
        if (!TextUtils.isEmpty(defaultTag)) {
            switchFragment(defaultTag, null, intent.getLongExtra("show_uid", AccountHelper.getCurrentUid()));
        } else {
            showTag("tag_show");
        }
    }

    public void showTag(String tag) {
        switchFragment(tag, null, 0);
    }

    /**
     * The show page is rebuilt each time with a fresh uid argument, while the create and edit
     * fragments are created once and reused. Unknown tags change nothing.
     */
    public void switchFragment(String tag, String titleName, long showUid) {
        switch (tag) {
            case "tag_show":
                if (showFragment != null) {
                    removeFragment(showFragment);
                }
                showFragment = new SelfInfoFragment();
                Bundle args = new Bundle();
                args.putLong("show_uid", showUid);
                showFragment.setArguments(args);
                replaceFragment(R.id.frame_layout, showFragment, "tag_show");
                break;
            case "tag_create":
                if (loginFragment == null) {
                    loginFragment = new ImproveInfoFragment();
                }
                replaceFragment(R.id.frame_layout, loginFragment, "tag_create");
                break;
            case "tag_edit":
                if (editFragment == null) {
                    editFragment = new AccountInfoEditFragment();
                }
                replaceFragment(R.id.frame_layout, editFragment, "tag_edit");
                break;
            default:
                break;
        }
    }


    /**
     * Back behaves per fragment. On the create page, a logged-in user ends with code 4; otherwise
     * code 2 is posted and the activity closes. The edit page calls initOverseasState and stays
     * open. The show page just finishes. Any other fragment clears the saved uid and the account
     * cache before finishing. With no current fragment, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment instanceof ImproveInfoFragment) {
                if (AccountHelper.isLogin()) {
                    finishWithResult(4);
                } else {
                    TagCodeHolder holder = new TagCodeHolder(2);
                    holder.setCodeAndTag(requestCode, requestTag);
                    EventBus.getDefault().post(holder);
                    finish();
                }

            } else if (currentFragment instanceof AccountInfoEditFragment) {
                ((AccountInfoEditFragment) currentFragment).initOverseasState();
            } else if (currentFragment instanceof SelfInfoFragment) {
                finish();
            } else {
                AccountHelper.saveCurrentUid(0, false);
                AccountHelper.clearCache();
                finish();
            }
        }
    }

    @Override
    public void onUserInfoChanged(boolean foreignAccount) {
        if (foreignAccount) {
            finishWithResult(0);
        } else {
            finishWithResult(3);
        }
    }

    /**
     * The event is posted before finishing, so listeners get the request code and tag for every
     * code. Code 3 closes the activity only when the community is enabled; otherwise it returns to
     * the info page.
     */
    protected void finishWithResult(int code) {
        switch (code) {
            case 0:
                ToastUtils.showText(getString(R.string.login_success));
                break;
            default:
                break;
        }

        TagCodeHolder holder = new TagCodeHolder(code);
        holder.setCodeAndTag(requestCode, requestTag);
        EventBus.getDefault().post(holder);
        if (code != 3) {
            finish();
        } else {
            if (AppConfig.isCommunityEnabled()) {
                finish();
            } else {
                showTag("tag_show");
            }
        }
    }

    @Override
    public boolean isStatusBarBlocked() {
        return true;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getActivityType() {
        return activityType;
    }
}
