/*
 * Immutable app-update reply: version text, package download address and its md5. All three are
 * fixed in the constructor and exposed only through getters.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * 云端最新 App 的版本, 安装包地址和 md5
 */
public class AppBean {

    private String appver;
    private String download_url;
    private String md5;

    public AppBean(String appver, String download_url, String md5) {
        this.appver = appver;
        this.download_url = download_url;
        this.md5 = md5;
    }

    public String getAppver() {
        return appver;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getMd5() {
        return md5;
    }
}
