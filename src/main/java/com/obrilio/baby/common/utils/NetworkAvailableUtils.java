/*
 * Maps the active connection to the NETWORK_ constants of NetworkConnectChangedReceiver through
 * the older NetworkInfo API.
 */
package com.obrilio.baby.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrilio.baby.common.networkBroadcastReceiver.NetworkConnectChangedReceiver;

public class NetworkAvailableUtils {

    /**
     * 当前网络状态: -1 没有网络, 0 移动网络, 1 wifi (其他已连接的网络也按 1 算)
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // returns NETWORK_NONE rather than failing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkConnectChangedReceiver.NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkConnectChangedReceiver.NETWORK_MOBILE;
        }
        return NetworkConnectChangedReceiver.NETWORK_WIFI;
    }
}
