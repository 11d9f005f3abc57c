/*
 * Serializable record of one shared item, filled field by field through setters. Of its seven
 * fields, only url has a getter.
 */
package com.lanbetro.tv.Carcam.common.bean;

import java.io.Serializable;

/**
 * 交给预览界面的一条分享: 地址, 说明, 时间, 用户, 标题, 头像, 类型
 */
public class Data implements Serializable {

    private String url;
    private String desc;
    /**
     * A long, so it reads as 0 until setDate is called.
     */
    private long date;
    private String user;
    private String name;
    private String icon;
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setType(String type) {
        this.type = type;
    }
}
