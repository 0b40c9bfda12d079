/*
 * Declares a static launch taking an activity, a flag and extra text.
 */
package com.renvozo.library.account.login;

import android.app.Activity;

public class AccountLauncher {

    public static void launch(Activity activity, String flag, String extra) {}

}
