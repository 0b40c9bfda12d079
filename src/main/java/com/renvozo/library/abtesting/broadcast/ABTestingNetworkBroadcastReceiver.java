/*
 * Watches connectivity changes and asks ABTestingManager for the code again when the device goes
 * from disconnected to connected. The last seen state sits in a static field shared by every
 * instance, so each broadcast is compared with the one before it.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.abtesting.util.NetworkUtils;

public class ABTestingNetworkBroadcastReceiver extends BroadcastReceiver {

    /**
     * Null until the first connectivity broadcast, then the state that the previous broadcast
     * reported.
     */
    private static Boolean lastConnected = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                boolean connection = NetworkUtils.isNetworkConnected(context);
                if (ABTestingManager.isDebug()) {
                    Log.d("ABTestingBroadcast", "onReceive: " +
                            "CONNECTIVITY_ACTION connection:" + connection);
                }
                // The first broadcast only records the state, because there is no earlier state to
                // compare with. After that, false then true sends a request, while true then true
                // or true then false does not.
                if (lastConnected == null) {
                    lastConnected = connection;
                } else if (connection && !lastConnected) {
                    // Connection came back after being lost: ask for the code again
                    if (ABTestingManager.isDebug()) {
                        Log.d("ABTestingBroadcast", "requestABTestingCode on network available");
                    }
                    ABTestingManager.requestCode(context);
                }
                // Updated on every broadcast so the next one is compared with this one.
                lastConnected = connection;
                break;
            default:
                break;
        }
    }
}
