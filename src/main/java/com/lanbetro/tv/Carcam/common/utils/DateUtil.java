package com.lanbetro.tv.Carcam.common.utils;

public class DateUtil {

    /**
     * yyyyMMdd(后面可有时间)转为英文习惯的日期 MM-dd-yyyy, 如 20161222 -> 12-22-2016
     */
    public static String toNewDateEnglishEx(String date) {
        return date.substring(4, 6) + "-" + date.substring(6, 8) + "-" + date.substring(0, 4);
    }
}
