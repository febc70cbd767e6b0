/*
 * isNetworkAvailable checks the active network at call time, while registerNetworkCallback, called
 * with a context, reports later changes of the default network through ContextMessage.sendMsg.
 */
package com.xh.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Network state, and the "net_work_status" message (the network type, or -1 when offline) sent
 * to every live screen when the default network comes or goes.
 */
public class NetWorkUtil {
    public static final String ACTION_NET_WORK_STATUS = "net_work_status";

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(Utils.getContext());
        // Null info means there is no active network; a network that exists but is not yet
        // connected also counts as unavailable.
        return info != null && info.isConnected();
    }

    public static void registerNetworkCallback(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // getNetworkInfo can give null for a network that is already gone, which is then
                // sent as -1, the same as a loss.
                NetworkInfo info = cm.getNetworkInfo(network);
                ContextMessage.sendMsg(ACTION_NET_WORK_STATUS, info == null ? -1 : info.getType());
            }

            @Override
            public void onLost(Network network) {
                // A loss always reports -1, whatever the type of the network that was lost.
                ContextMessage.sendMsg(ACTION_NET_WORK_STATUS, -1);
            }
        });
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
