package com.lanbetro.tv.Carcam.ui.video.adapter;

import java.io.Serializable;

/**
 * 记录仪上的一个在线视频
 */
public class OnlineVideoBean implements Serializable {
}
