/*
 * Watches connectivity changes and, while started, posts NetworkId.refreshNetworkId onto the
 * shared business pool whenever a network becomes available. On API 24 and up it uses a
 * ConnectivityManager network callback; on older releases it uses a broadcast receiver for
 * CONNECTIVITY_ACTION. The stopped flag, the callback and the receiver are static, so every
 * instance shares them. start and stop register and unregister only when the flag actually
 * changes.
 */
package com.renvozo.fastdns.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.renvozo.fastdns.log.Logger;
import com.renvozo.fastdns.service.NetworkId;
import com.renvozo.fastdns.thread.ThreadPools;

public class NetworkMonitor {

    /**
     * Shared across instances and read from system callbacks on other threads. It starts true, so
     * callbacks do nothing until start runs.
     */
    private static volatile boolean stopped = true;
    private final Context context;

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    private void registerListener(Context context) {
        if (context == null) {
            Logger.warn("Context is null!!! WTF...");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(connectivityManager!=null){
                    // The callback is created once and kept in a static field, so later
                    // registrations and unregisterListener all refer to the same object.
                    if (networkCallback == null) {
                        networkCallback = new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);
                                Logger.debug("On network available...");
                                // A callback that arrives after stop has set the flag is ignored,
                                // even if unregistration has not yet taken effect.
                                if (!stopped) {
                                    ThreadPools.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            NetworkId.refreshNetworkId();
                                        }
                                    });
                                }
                            }
                        };
                    }
                    // An empty NetworkRequest.Builder uses the builder's default capabilities, and
                    // onAvailable fires for each matching network that comes up.
                    connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
                }
            } else {
                // Pre-N path: the static receiver is registered against the given context and
                // filters by the connectivity action again inside onReceive.
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(connectivityReceiver, filter);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }


    private void unregisterListener(Context context) {
        if (context == null) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } else {
                context.unregisterReceiver(connectivityReceiver);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isConnectivityAction = ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
            if (!stopped && context != null && isConnectivityAction) {
                Logger.debug("On connectivity action ...");
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // The check runs in order: Wi-Fi first, then mobile. A refresh is posted only
                    // if one of them is connected or connecting; if both are down, it logs and
                    // returns without posting.
                    if (!(wifi != null && wifi.isConnectedOrConnecting())) {
                        // 不是wifi连接上的话，检测一下是否是流量连接。
                        NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (!(netInfo != null && netInfo.isConnectedOrConnecting())) {
                            Logger.debug("Network disconnected!");
                            return;
                        }
                    }

                    // 网络切换或者连接
                    ThreadPools.post(new Runnable() {
                        @Override
                        public void run() {
                            NetworkId.refreshNetworkId();
                        }
                    });
                }
            }
        }
    };

    private static ConnectivityManager.NetworkCallback networkCallback = null;

    public void start() {
        // Guards against double registration: a second start while running, or a stop while
        // already stopped, does nothing.
        if (stopped) {
            stopped = false;
            registerListener(context);
        }
    }

    public void stop() {
        if (!stopped) {
            stopped = true;
            unregisterListener(context);
        }
    }
}
