package com.lanbetro.tv.Carcam.common.utils;

import android.os.Environment;

public class BitmapUtil {

    /** 手机存储的根目录(结尾没有 "/") */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
