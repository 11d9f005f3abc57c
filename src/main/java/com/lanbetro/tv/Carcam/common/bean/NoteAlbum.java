/*
 * Progress message for album sync whose fields can only be written. The no-argument constructor
 * leaves tag null until setTag; index and sum start at 0.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * 相册同步的 EventBus 消息: tag 为事件名, index/sum 为进度
 */
public class NoteAlbum {

    private String tag;
    private int index;
    private int sum;

    public NoteAlbum() {
    }

    public NoteAlbum(String tag) {
        this.tag = tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }
}
