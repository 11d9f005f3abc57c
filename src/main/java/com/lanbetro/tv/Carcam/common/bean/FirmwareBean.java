/*
 * Immutable and Serializable description of the newest firmware for one recorder model.
 * JsonUtils.newjsonProcessHardVersion builds it from the cloud reply, and only getters follow.
 */
package com.lanbetro.tv.Carcam.common.bean;

import java.io.Serializable;

/**
 * 云端某型号记录仪的最新固件: 型号, 版本(d.d.d.d), 说明, 下载地址, md5, 升级方式, 升级包名
 */
public class FirmwareBean implements Serializable {

    private String name;
    private String hwver;
    /**
     * Empty string rather than null when the reply has no message key, because it is read with
     * optString.
     */
    private String message;
    private String downloadUrl;
    private String md5;
    /**
     * Taken from the reply's mode key, or "0" when that key is absent.
     */
    private String mode;
    private String romfilename;

    public FirmwareBean(String name, String hwver, String message, String downloadUrl, String md5, String mode, String romfilename) {
        this.name = name;
        this.hwver = hwver;
        this.message = message;
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
        this.mode = mode;
        this.romfilename = romfilename;
    }

    public String getName() {
        return name;
    }

    public String getHwver() {
        return hwver;
    }

    public String getMessage() {
        return message;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getMode() {
        return mode;
    }

    public String getRomfilename() {
        return romfilename;
    }
}
