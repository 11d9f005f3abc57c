/*
 * Plain holder for one recorder model from the cloud list. It pairs each remote address (icon,
 * Chinese help image, English help image) with a local file path. JsonUtils.parseHwList sets every
 * field. The accessors do no checks, so any field may be null.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * 一个记录仪型号(云端 hwlist 的一项): 名称, 图标和连接指引图片的网址及本地路径
 */
public class DeviceInfo {

    /** 显示和匹配用的名称, 可为 "a/b" */
    private String objectName;
    private String _name;
    private String _icon;
    /**
     * Local copy of the icon under CONFIG_ICONPATH. parseHwList derives it from the file name at
     * the end of _icon.
     */
    private String _icon_local;
    /**
     * Null when the cloud item has no cnhelp key, and then _cnhelp_local is null as well.
     */
    private String _cnhelp;
    private String _cnhelp_local;
    /**
     * Same rule as the Chinese help image: a missing enhelp key leaves both this and _enhelp_local
     * null.
     */
    private String _enhelp;
    private String _enhelp_local;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String name) {
        this._name = name;
    }

    public String get_icon() {
        return _icon;
    }

    public void set_icon(String icon) {
        this._icon = icon;
    }

    public String get_icon_local() {
        return _icon_local;
    }

    public void set_icon_local(String icon_local) {
        this._icon_local = icon_local;
    }

    public String get_cnhelp() {
        return _cnhelp;
    }

    public void set_cnhelp(String cnhelp) {
        this._cnhelp = cnhelp;
    }

    public String get_cnhelp_local() {
        return _cnhelp_local;
    }

    public void set_cnhelp_local(String cnhelp_local) {
        this._cnhelp_local = cnhelp_local;
    }

    public String get_enhelp() {
        return _enhelp;
    }

    public void set_enhelp(String enhelp) {
        this._enhelp = enhelp;
    }

    public String get_enhelp_local() {
        return _enhelp_local;
    }

    public void set_enhelp_local(String enhelp_local) {
        this._enhelp_local = enhelp_local;
    }
}
