// Stand-in for the account SDK's login page (the maker's account SDK): the user types the account
// (phone or e-mail) and logs in. The session is kept by SessionCache and handed to the app through
// the SDK's events: LoginParams when logged in, AccountInfo when the page closes.
package com.renvozo.library.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.library.account.model.AccountInfo;
import com.renvozo.library.account.model.LoginParams;
import com.renvozo.library.account.session.SessionCache;

import org.greenrobot.eventbus.EventBus;

public class AccountSdkLoginActivity extends Activity {
    private static final String EXTRA_TITLE = "account_sdk_title";

    private EditText accountEdit;

    public static void start(Activity activity, String title) {
        Intent intent = new Intent(activity, AccountSdkLoginActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setId(android.R.id.title);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleView.setText(TextUtils.isEmpty(title) ? "Log in" : title);
        accountEdit = new EditText(this);
        accountEdit.setId(android.R.id.edit);
        accountEdit.setHint("Phone or e-mail");
        Button loginButton = new Button(this);
        loginButton.setId(android.R.id.button1);
        loginButton.setText("Log in");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        root.addView(titleView);
        root.addView(accountEdit);
        root.addView(loginButton);
        setContentView(root);
    }

    private void login() {
        String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            accountEdit.setError("Phone or e-mail");
            return;
        }
        SessionCache.login(this, account);
        LoginParams event = new LoginParams();
        event.activity = this;
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new AccountInfo());
    }
}
