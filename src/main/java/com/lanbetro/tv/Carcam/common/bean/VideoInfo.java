package com.lanbetro.tv.Carcam.common.bean;

/**
 * 记录仪上的一个视频及其下载状态
 */
public class VideoInfo {

    /** 正在下载 */
    public boolean isRunning;
}
