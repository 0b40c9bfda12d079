/*
 * Keeps the located country code in shared preferences under one key, and reads the logged-in
 * account's phone details. The account methods parse the current account, decode its uid string as
 * JSON into an MTAccountBean, and store the result in a static field that getCachedAccount
 * returns.
 */
package com.renvozo.util.location;

import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountUser;
import com.renvozo.library.account.util.AccountConfig;
import com.renvozo.library.account.util.AccountParser;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.m.GsonProvider;
import com.renvozo.meitupic.framework.account.MTAccountBean;
import com.renvozo.util.prefs.SharedPrefs;

public class CountryCodeUtil {
    /**
     * Updated only when an account method reaches the JSON step; an invalid account or empty uid
     * leaves the previous value in place.
     */
    private static MTAccountBean cachedAccount;

    public static String getCountryCode() {
        return SharedPrefs.getString(BaseApplication.getApplication(), "key_of_country_code");
    }

    /**
     * Package-visible so that CountryLocationManager can store a code after a successful locate.
     */
    protected static void saveCountryCode(String code) {
        SharedPrefs.putString(BaseApplication.getApplication(), "key_of_country_code", code);
    }

    /**
     * 用来验证登陆用户绑定手机的国家区号是否和输入的手机号国家区号一致
     * @param phone_cc 输入的手机号国家区号
     * @return 1 一致，0 不一致，-1 没有可用的帐号手机信息
     */
    public static int matchPhoneCountryCode(int phone_cc) {
        AccountUser sAccountUser = AccountParser.parseAccount(AccountConfig.getAppId());
        if(AccountParser.isValidAccount(sAccountUser)){
            if(TextUtils.isEmpty(sAccountUser.getUid())){
                return -1;
            } else {
                // The uid string is decoded as JSON and holds the phone number and its country
                // code.
                cachedAccount = GsonProvider.getGson().fromJson(sAccountUser.getUid(),MTAccountBean.class);
                if(cachedAccount!=null && !TextUtils.isEmpty(cachedAccount.getPhone())){
                    return cachedAccount.getPhone_cc() == phone_cc ? 1 : 0;
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * @return 返回 国家区号 + 帐号手机号码
     */
    public static String getAccountPhoneWithCode() {

        AccountUser sAccountUser = AccountParser.parseAccount(AccountConfig.getAppId());
        if(AccountParser.isValidAccount(sAccountUser)){
            if(TextUtils.isEmpty(sAccountUser.getUid())){
                return "";
            } else {
                cachedAccount = GsonProvider.getGson().fromJson(sAccountUser.getUid(),MTAccountBean.class);
                if(cachedAccount!=null && !TextUtils.isEmpty(cachedAccount.getPhone())){
                    // Joins the numbers without a separator: a code of 44 and phone 5550100 give
                    // 445550100.
                    return cachedAccount.getPhone_cc()+cachedAccount.getPhone();
                }
                return "";
            }
        }
        return "";
    }

    public static MTAccountBean getCachedAccount(){
        return cachedAccount;
    }
}
