/*
 * Holds an empty result: a() and c() return null and b() returns false, so it never carries a
 * Status or an account.
 */
package com.google.android.gms.b.a.a;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class b {

    public Status a(){
        return null;
    }

    public boolean b(){
        return false;
    }

    public GoogleSignInAccount c(){
        return null;
    }
}
