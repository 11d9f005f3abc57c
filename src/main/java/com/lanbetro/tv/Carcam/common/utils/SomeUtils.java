package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;

import java.io.File;

public class SomeUtils {

    /**
     * 系统语言是否为中文
     */
    public static boolean isZh(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
    }

    /**
     * 删除文件(不存在时不做处理)
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 手机号码格式: 1 开头的 11 位数字
     */
    public static boolean checkPhoneFormate(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
