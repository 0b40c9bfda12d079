/*
 * Persists three server switches in the on_off_switch SharedPreferences file and reads them back,
 * using the defaults until a value is stored. apply saves all three fields of a non-null
 * OnOffSwitch in one edit. The open and close methods each set a single switch locally.
 */
package com.renvozo.pushagent.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.pushagent.bean.OnOffSwitch;

/**
 * 服务器下发的功能开关（审核、ibon、美印），未下发时：审核开、ibon 开、美印关
 */
public class OnOffSwitchHelper {
    private static final String PREFS = "on_off_switch";
    private static final String KEY_AUDIT = "audit";
    private static final String KEY_IBON = "ibon";
    private static final String KEY_MEIYIN = "meiyin";

    private static SharedPreferences prefs() {
        return BaseApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void apply(Context context, OnOffSwitch onOffSwitch) {
        // A null switch leaves every stored value as it was.
        if (onOffSwitch == null) {
            return;
        }
        prefs().edit()
                .putBoolean(KEY_AUDIT, onOffSwitch.audit)
                .putBoolean(KEY_IBON, onOffSwitch.ibon)
                .putBoolean(KEY_MEIYIN, onOffSwitch.meiyin)
                .apply();
    }

    public static boolean isAuditOpen() {
        // Returns true when nothing is stored, so audit counts as open before the first apply.
        return prefs().getBoolean(KEY_AUDIT, true);
    }

    public static boolean isIbonOpen() {
        return prefs().getBoolean(KEY_IBON, true);
    }

    public static boolean isMeiyinOpen() {
        // Unlike the other two switches, this one defaults to false.
        return prefs().getBoolean(KEY_MEIYIN, false);
    }

    public static void openAudit() {
        // The open and close methods each write one key with its default value, overriding the
        // stored server value until the next apply.
        prefs().edit().putBoolean(KEY_AUDIT, true).apply();
    }

    public static void openIbon() {
        prefs().edit().putBoolean(KEY_IBON, true).apply();
    }

    public static void closeMeiyin() {
        prefs().edit().putBoolean(KEY_MEIYIN, false).apply();
    }
}
