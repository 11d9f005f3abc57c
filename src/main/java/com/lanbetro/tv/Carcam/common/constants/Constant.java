package com.lanbetro.tv.Carcam.common.constants;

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
}
