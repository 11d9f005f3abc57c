/*
 * Mutable path and date pair for one recorder image. Only the path can be read back, and both stay
 * null until set.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * 手机上的一张记录仪图片: 路径和拍摄时间(yyyyMMddHHmmss)
 */
public class ImageSdBean {

    private String path;
    private String date;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
