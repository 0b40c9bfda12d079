// Stand-in for the account SDK's event (the maker's account SDK) that a third-party authorisation failed on its page.
package com.renvozo.library.account.model;

import android.app.Activity;

public class AuthFailedEvent {
    public Activity activity;
}
