/*
 * Account SDK login listener that holds its own ActivityHolder and GoogleLoginManager and declares
 * no methods of its own.
 */
package com.renvozo.meitupic.framework.account;

import com.renvozo.library.account.api.AccountApi;

public class MakeupAccountListener extends AccountApi.LoginListener {
    private ActivityHolder loginState = new ActivityHolder();
    private GoogleLoginManager googleLogin = new GoogleLoginManager();
}
