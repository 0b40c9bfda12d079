/*
 * Login screen built on AbsLoginActivity that, once its views are initialized, only sets the title
 * text to the login string.
 */
package com.renvozo.mtcommunity.accounts.login;

import android.widget.TextView;

import com.renvozo.meitupic.framework.account.AbsLoginActivity;
import com.renvozo.res.R;

public class AccountLoginActivity extends AbsLoginActivity {
    @Override
    protected void onViewsInitialized() {
        TextView title = (TextView) findViewById(R.id.tv_login_title);
        title.setText(getString(R.string.mtxx_login));
    }
}
