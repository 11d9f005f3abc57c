/*
 * Answers connectivity questions through ConnectivityManager and WifiManager. A missing service or
 * network info counts as not connected, giving false or null. hasNetEx also consults the shared
 * recorder flag in Constant.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanbetro.tv.Carcam.common.constants.Constant;

/**
 * 网络状态
 */
public class NetUtil {

    /**
     * 是否有可用的网络连接
     */
    public static boolean hasNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as no
        // connection.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 已连接的 Wi-Fi 信息, 没有连接 Wi-Fi 时为 null
     */
    public static WifiInfo checkWifiSsd(Context context) {
        // Returns null early when Wi-Fi is not connected, so a non-null result always comes from a
        // connected Wi-Fi.
        if (!checkWifiIsConnect(context)) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * Wi-Fi 是否已连接
     */
    public static boolean checkWifiIsConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the Wi-Fi network type, whichever network is currently active.
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * 能上外网: 有网络连接且不是记录仪的 Wi-Fi(记录仪的热点不通外网)
     */
    public static boolean hasNetEx(Context context) {
        // While bConnected is true the answer is false even if mobile data is up, because the
        // phone is taken to be on the recorder's Wi-Fi.
        return hasNet(context) && !Constant.CarRecordContant.bConnected;
    }

    /**
     * 当前是否连着 Wi-Fi
     */
    public static boolean isWifi(Context context) {
        // Same check as checkWifiIsConnect.
        return checkWifiIsConnect(context);
    }
}
