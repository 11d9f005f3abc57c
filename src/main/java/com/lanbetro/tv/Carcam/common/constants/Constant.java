/*
 * Static state and file locations shared across the app. CarRecordContant holds recorder
 * connection flags and lists. SDPath and z_constant build every storage path from one
 * external-storage root, and WEB_PAGES maps an index to a page address. Almost every field is
 * static and non-final, so any class may reassign it. Each path is computed once, when its nested
 * class is first loaded.
 */
package com.lanbetro.tv.Carcam.common.constants;

import android.os.Environment;

import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class Constant {

    /**
     * 行车记录仪的连接状态
     */
    public static class CarRecordContant {
        /**
         * NetUtil.hasNetEx reads this: while it is true, the phone is assumed to have no outside
         * network.
         */
        public static boolean bConnected = false;
        /**
         * Starts as an empty list rather than null, so callers can iterate before any videos
         * arrive.
         */
        public static List<VideoInfo> mVideoInfo = new ArrayList<>();
        /**
         * These three raw lists and CuteList start null, so readers need a null check before use.
         */
        public static List VideoTotalTime;
        public static List VideoTimeRange;
        public static List CombineList;
        public static List<Integer> CuteList;
        /** 云端的型号列表(JsonUtils.parseHwList), 解析前为 null */
        public static List<DeviceInfo> mDeviceData;
        /** 型号图标和连接指引图片的下载目录 */
        public static String CONFIG_ICONPATH = SDPath.ROOT + "config/";
        /** 正在播放的记录仪视频地址 */
        public static String strUrlPlay = "";
        /** 与记录仪的 TCP 连接已建立 */
        public static boolean bTCPCommSocketConnected = false;
        /** 记录仪对升级包的回复码 */
        public static int UpdateReplyCode = -1;
    }

    /**
     * 手机存储上的文件
     */
    public static class SDPath {
        /**
         * Private root ending in "/" that every other path here, and CONFIG_ICONPATH, is appended
         * to. It is evaluated once at class load.
         */
        private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Carcam/";
        /** 用户头像 */
        public static String PATH_PROFILE_IMAGE = ROOT + "profile_image.jpg";
        /** 记录仪 system.ini 的本地副本 */
        public static String PATH_SYSTEM_INI = ROOT + "system.ini";
        /** 视频缩略图目录 */
        public static String PATH_VIDEO_THUMBNAILS_FOLDER = ROOT + "thumbnails";
        /**
         * The thumbnail folder with a trailing "/", ready to have a file name appended.
         */
        public static String PATH_VIDEO_THUMBNAILS = PATH_VIDEO_THUMBNAILS_FOLDER + "/";
        /** 视频截图目录 */
        public static String IMAGE_CAPTURE_SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vonic/capture/";
        /** 下载的新版 App 安装包 */
        public static String DOWNLOAD_APP_PATH = ROOT + "Carcam.apk";
        /** 旧固件记录仪的图片目录 */
        public static String Image_Old_sd_path = ROOT + "image";
        /** 记录仪图片(G 开头的关联图片, A 开头的紧急图片), 与 Image_Old_sd_path 同一目录 */
        public static String PATH_SYSTEM_IMG = Image_Old_sd_path;
        /** 应用在手机存储上的根目录(结尾有 "/"), 如高德地图缓存放在其下的 amap */
        public static String PATH_SYSTEM_ROOT = ROOT;
        /** 启动广告图片(MainActivity 收到 "downloadAd" 时下载) */
        public static String PATH_AD_IMAGE = ROOT + "ad.jpg";
    }

    /**
     * 从记录仪下载的文件目录
     */
    public static class z_constant {
        /** 图片 */
        public static String Image_New_sd_path = SDPath.ROOT + "photo";
        /** 相关视频和循环视频 */
        public static String Mp4_New_Gesture_path = SDPath.ROOT + "video";
        /** 紧急视频 */
        public static String Mp4_New_Exception_path = SDPath.ROOT + "emergency";
        /** 记录仪固件升级包: HardFirmWare_SD_PATH_HEAD + 型号 + ".tar" */
        public static String HardFirmWare_SD_PATH_HEAD = SDPath.ROOT + "firmware/";
        /**
         * Each is HardFirmWare_SD_PATH_HEAD plus a model name and ".tar", fixed when z_constant
         * loads. Reassigning the head later does not change these three.
         */
        public static String MC1_sd_path = HardFirmWare_SD_PATH_HEAD + "MC1.tar";
        public static String MC2_sd_path = HardFirmWare_SD_PATH_HEAD + "MC2.tar";
        public static String MC3_sd_path = HardFirmWare_SD_PATH_HEAD + "MC3.tar";
        /** 分享游记时的地图截图 */
        public static String TEMP_AMAP_SCREEN_SHORT = SDPath.ROOT + "amap_screen_shot.jpg";
    }

    /** 列表正在横向滑动(SwipeListView)时为 false: 不允许下拉刷新 / 翻页 */
    public static boolean allowPullToRefresh = true;
    /**
     * Both flags default to true and are plain statics that any class may flip.
     */
    public static boolean allowViewpager = true;

    /**
     * activity_web 的网页, 按 extra "type" 取: 0 使用指南, 1 用户协议, 2 常见问题, 3 官方网站
     */
    public static final String[] WEB_PAGES = {
            "http://api.dashcam.example/web/guide.html",
            "http://api.dashcam.example/web/agreement.html",
            "http://api.dashcam.example/web/help.html",
            "http://api.dashcam.example/web/index.html"};
}
