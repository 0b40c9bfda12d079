/*
 * Receives broadcasts that ask for the A/B testing code and acts by action. One action replies at
 * once with the stored code through BroadcastSender, the other asks ABTestingManager to fetch the
 * code, and any other action is ignored.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.abtesting.ABTestingManager;

public class ABTestingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or empty action cannot match a case, and a switch on a null string would
        // throw, so such intents are dropped first.
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        switch (intent.getAction()) {
            case "com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE":
                if (ABTestingManager.isDebug()) {
                    Log.d("ABTestingBroadcast", "onReceive: ACTION_GET_ABTESTING_CODE");
                }
                BroadcastSender.sendCurrentCode(context);
                break;
            case "com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE":
                if (ABTestingManager.isDebug()) {
                    Log.d("ABTestingBroadcast", "onReceive: ACTION_REQUEST_ABTESTING_CODE");
                }
                ABTestingManager.requestCode(context, false, true);
                break;
            default:
                break;
        }
    }
}
