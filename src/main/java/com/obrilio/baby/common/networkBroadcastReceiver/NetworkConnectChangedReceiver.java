/*
 * Turns connectivity-change broadcasts into one of three int codes and hands the code to a single
 * registered NetWorkChanged callback. On each CONNECTIVITY_ACTION intent, onReceive reads the
 * active network from ConnectivityManager. An available Wi-Fi network reports NETWORK_WIFI, an
 * available mobile network reports NETWORK_MOBILE, and a missing or unavailable network reports
 * NETWORK_NONE. Until setNetWorkChanged is called, broadcasts are read but nothing is reported.
 */
package com.obrilio.baby.common.networkBroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    public static final int NETWORK_NONE = - 1;// 没有网络
    public static final int NETWORK_MOBILE = 0;  // mobile
    public static final int NETWORK_WIFI = 1;     // wifi

    /**
     * Only one listener is kept. Setting a new one replaces the old one, and setting null stops
     * all reports.
     */
    private NetWorkChanged mNetWorkChanged;

    public void setNetWorkChanged(NetWorkChanged netWorkChanged) {
        mNetWorkChanged = netWorkChanged;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // An available network of any other type, such as Ethernet, matches neither branch
            // below and produces no callback at all.
            if (activeNetwork != null && activeNetwork.isAvailable()) {
                // connected to the internet
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    // 返回1代表当前为wifi模式并且有网络
                    if (mNetWorkChanged != null) mNetWorkChanged.netWorkChanged(NETWORK_WIFI);
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // 返回0代码当前为移动网络模式并且有网络
                    if (mNetWorkChanged != null) mNetWorkChanged.netWorkChanged(NETWORK_MOBILE);
                }
            } else {//网络断开
                if (mNetWorkChanged != null) mNetWorkChanged.netWorkChanged(NETWORK_NONE);
            }
        }
    }

    /**
     * 获取网络类型
     */
    private int getConnectionType(int type) {
        // Any type other than mobile or Wi-Fi maps to NETWORK_NONE; for example, TYPE_ETHERNET
        // gives -1.
        int netType = NETWORK_NONE;
        if (type == ConnectivityManager.TYPE_MOBILE) {
            netType = NETWORK_MOBILE;
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            netType = NETWORK_WIFI;
        }
        return netType;
    }


    //返回网络变化
    public interface NetWorkChanged {
        void netWorkChanged(int netWork);
    }


}
