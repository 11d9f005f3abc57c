package com.lanbetro.tv.Carcam.ui.preview;

/**
 * 动图预览: 与图片预览相同, 动图只显示第一帧
 */
public class activity_gif_preview extends activity_img_preview {
}
