package com.lanbetro.tv.Carcam.common.constants;

import android.os.Environment;

import com.lanbetro.tv.Carcam.common.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class Constant {

    /**
     * 行车记录仪的连接状态
     */
    public static class CarRecordContant {
        public static boolean bConnected = false;
        public static List<VideoInfo> mVideoInfo = new ArrayList<>();
    }

    /**
     * 手机存储上的文件
     */
    public static class SDPath {
        private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Carcam/";
        /** 用户头像 */
        public static String PATH_PROFILE_IMAGE = ROOT + "profile_image.jpg";
        /** 记录仪 system.ini 的本地副本 */
        public static String PATH_SYSTEM_INI = ROOT + "system.ini";
    }
}
