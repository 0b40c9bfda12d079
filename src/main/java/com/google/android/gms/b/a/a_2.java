/*
 * Exposes one shared implementation of the interface in this package's sibling a package, plus an
 * Api built from three null arguments. Each of the implementation's three methods returns null
 * without using its argument, so any caller must check for null before using the Intent,
 * PendingResult or b it gets back.
 */
package com.google.android.gms.b.a;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.b.a.a.b;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class a_2 {
    /**
     * Single static instance shared by all callers; it keeps no state, so concurrent use needs no
     * locking.
     */
    public static final com.google.android.gms.b.a.a.a_2 a = new com.google.android.gms.b.a.a.a_2() {
        @Override
        public Intent a(GoogleApiClient client) {
            return null;
        }

        @Override
        public PendingResult<Status> b(GoogleApiClient client) {
            return null;
        }

        @Override
        public b a(Intent data) {
            return null;
        }
    };

    /**
     * Built through the raw Api type, so the GoogleSignInOptions type argument is unchecked.
     */
    public static final Api<GoogleSignInOptions> b = new Api(null, null, null);

}
