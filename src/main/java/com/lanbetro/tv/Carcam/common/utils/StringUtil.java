package com.lanbetro.tv.Carcam.common.utils;

public class StringUtil {

    /**
     * 去掉 WifiInfo.getSSID() 两端的引号
     */
    public static String formatSSID(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
