/*
 * Reports whether an active network exists and is connected. It returns false for a null context,
 * a missing ConnectivityManager or no active network.
 */
package com.renvozo.library.abtesting.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                isConnected = networkInfo != null && networkInfo.isConnected();
            }
        }
        return isConnected;
    }

}
