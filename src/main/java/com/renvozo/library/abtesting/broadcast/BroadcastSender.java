/*
 * Publishes A/B testing results as local broadcasts: the code itself, an error code, or an
 * analytics event for an error. Each public method builds an intent with its own action and
 * payload and hands it to sendIntent. sendIntent uses LocalBroadcastManager, so only receivers
 * registered in this app's process see the intents.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvozo.library.abtesting.ABTestingManager;

public class BroadcastSender {

    public static void sendCurrentCode(Context context) {
        // Reads the code that ABTestingManager holds and sends it as the reply to a code query.
        sendCode(context, ABTestingManager.getCodeString(context));
    }

    public static void sendErrorCode(Context context, int errorCode) {
        if (ABTestingManager.isDebug()) {
            Log.d("ABTestingBroadcast", "sendABTestingErrorCode: " + errorCode);
        }
        Intent intent = new Intent("com.renvozo.library.abtesting.ACTION_ABTESTING_ERROR");
        // The int error goes under the same "data" key that sendCode uses for the string code, so
        // receivers must choose the getter by action.
        intent.putExtra("data", errorCode);

        sendIntent(context, intent);
    }

    private static void sendIntent(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendCode(Context context, String code) {
        if (ABTestingManager.isDebug()) {
            Log.d("ABTestingBroadcast", "sendABTestingCode: " + code);
        }
        Intent intent = new Intent("com.renvozo.library.abtesting.ACTION_ABTESTING_CODE");
        intent.putExtra("data", code);

        sendIntent(context, intent);
    }

    public static void sendErrorStatistics(Context context, String errorCode) {
        if (ABTestingManager.isDebug()) {
            Log.d("ABTestingBroadcast", "sendABTestingErrorStatistics: " + errorCode);
        }
        Intent intent = new Intent("com.renvozo.library.analytics.ACTION_EVENT_POST");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_LOG_EVENT_ID", errorCode);
        // The error string becomes the event id and the type is set to 3. These two extras are the
        // whole payload of the analytics event.
        bundle.putInt("KEY_LOG_EVENT_TYPE", 3);
        intent.putExtras(bundle);

        sendIntent(context, intent);
    }

}
