/*
 * Declares three operations: one maps a GoogleApiClient to an Intent, one to a pending Status
 * result, and one turns a result Intent into b.
 */
package com.google.android.gms.b.a.a;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface a_2 {

    Intent a(GoogleApiClient googleApiClient);

    PendingResult<Status> b(GoogleApiClient googleApiClient);

    b a(Intent data);

}
