/*
 * Reads and writes feedback preferences in the "FEEDBACK_DATA" shared-preferences file: the user's
 * contact and two unread-update flags, one for regular feedback and one for Meiyin feedback.
 */
package com.renvozo.feedback.feedback.util;

import android.text.TextUtils;

import com.renvozo.library.util.prefs.SharedPreferencesUtils;
import com.renvozo.util.location.CountryCodeUtil;

/**
 * 意见反馈设置
 */
public class FeedbackSettings {

    /**
     * 设置联系方式
     */
    public static void setContactWay(String contactWay) {
        SharedPreferencesUtils.putString("FEEDBACK_DATA", "CONTACT_WAY", contactWay);
    }

    /**
     * 获取联系方式，如果没有就返回手机号码
     */
    public static String getContactWay() {
        String contact = SharedPreferencesUtils.getString("FEEDBACK_DATA", "CONTACT_WAY", null);
        // A stored empty string counts as unset, just like a missing value, so clearing the
        // contact to "" brings back the account phone number with its country code.
        if (TextUtils.isEmpty(contact)) {
            contact = CountryCodeUtil.getAccountPhoneWithCode();
        }
        return contact;
    }

    /**
     * 是否有新的反馈信息更新
     */
    public static boolean isNewFeedbackUpdate() {
        return SharedPreferencesUtils.getBoolean("FEEDBACK_DATA", "NEW_FEEDBACK_UPDATE", false);
    }

    /**
     * 设置是否有新的反馈更新
     */
    public static void setNewFeedbackUpdate(boolean isNew) {
        SharedPreferencesUtils.putBoolean("FEEDBACK_DATA", "NEW_FEEDBACK_UPDATE", isNew);
    }

    public static void setNewMeiyinFeedbackUpdate(boolean isNew) {
        SharedPreferencesUtils.putBoolean("FEEDBACK_DATA", "NEW_MEIYIN_FEEDBACK_UPDATE", isNew);
    }

    public static boolean isNewMeiyinFeedbackUpdate() {
        return SharedPreferencesUtils.getBoolean("FEEDBACK_DATA", "NEW_MEIYIN_FEEDBACK_UPDATE", false);
    }

    /**
     * True if either flag is set; both flags default to false when never written.
     */
    public static boolean hasNewFeedbackUpdate() {
        return isNewFeedbackUpdate() || isNewMeiyinFeedbackUpdate();
    }
}
