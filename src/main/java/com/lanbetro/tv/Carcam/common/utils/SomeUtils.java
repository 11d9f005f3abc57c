package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;

public class SomeUtils {

    /**
     * 系统语言是否为中文
     */
    public static boolean isZh(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
    }
}
