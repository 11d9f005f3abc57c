/*
 * Reformats date text by fixed character positions and formats millisecond times with the US
 * locale. The substring methods do no validation, so shorter input throws
 * StringIndexOutOfBoundsException.
 */
package com.lanbetro.tv.Carcam.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * yyyyMMdd(后面可有时间)转为英文习惯的日期 MM-dd-yyyy, 如 20161222 -> 12-22-2016
     */
    public static String toNewDateEnglishEx(String date) {
        return date.substring(4, 6) + "-" + date.substring(6, 8) + "-" + date.substring(0, 4);
    }

    /**
     * yyyy-MM-dd 转为英文习惯的 MM/dd/yyyy
     */
    public static String toEnglishDateEx(String date) {
        // Example: 2016-12-22 gives 12/22/2016.
        return date.substring(5, 7) + "/" + date.substring(8, 10) + "/" + date.substring(0, 4);
    }

    /**
     * yyyy-MM-dd 转为英文习惯的日期(行程列表用), 同 toEnglishDateEx
     */
    public static String toEnglishDate(String date) {
        return toEnglishDateEx(date);
    }

    /**
     * 毫秒时间(文本)转为 yyyyMMddHHmmss, 用作截图文件名
     */
    public static String getPhotoTime(String millis) {
        // Non-numeric text throws NumberFormatException. The output uses the device's default time
        // zone, e.g. millis 0 gives 19700101000000 only when the zone is UTC.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(Long.parseLong(millis)));
    }

    /**
     * 毫秒时间转为 yyyy-MM-dd HH:mm
     */
    public static String getTimeByLong(long time) {
        // Also uses the default time zone, so the same millis can show different wall times on
        // different devices.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }
}
