/*
 * Queries the user's member data through MemberPackageTask and exposes the user part, or null when
 * there is no data. On a successful stop it copies the VIP flag into a static field that every
 * instance shares.
 */
package com.renvozo.meitupic.framework.account.workflow;

import com.renvozo.account.MemberPackageTask;
import com.renvozo.account.UserMemberInfo;

/**
 * 查询当前用户的会员信息（会员中心接口的 user 部分），并记住最近一次查询的会员状态
 */
public class MemberInfoTask extends MemberPackageTask {
    /**
     * Static, so the value outlives each task; it is false until a successful query, and failed
     * queries leave the last value unchanged.
     */
    private static boolean currentUserVip;
    private long subCategoryId;

    /**
     * The material package that needs the membership.
     */
    public void setSubCategoryId(long subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public UserMemberInfo getMemberInfo() {
        return getMemberData() == null ? null : getMemberData().getUserInfo();
    }

    /**
     * The membership found by the last finished query.
     */
    public static boolean isCurrentUserVip() {
        return currentUserVip;
    }

    @Override
    public void onStop(boolean success) {
        super.onStop(success);
        if (success && getMemberInfo() != null) {
            currentUserVip = getMemberInfo().getIsVip();
        }
    }
}
