package com.lanbetro.tv.Carcam.common.bean;

/**
 * 启动广告(app/start 的返回): data.time 时间戳, data.link 点击链接, data.images_hd 图片地址
 */
public class AdImage {

    public Data data;

    /**
     * Public fields named like the keys of the reply's data object.
     */
    public static class Data {
        public String time;
        public String link;
        public String images_hd;
    }
}
