/*
 * Album-sync event whose name is fixed at construction; the refreshed image list is attached
 * afterwards through setImageList.
 */
package com.lanbetro.tv.Carcam.common;

import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;

import java.util.List;

/**
 * 相册同步的 EventBus 消息: TAG 为事件名, imageList 为刷新后的图片列表
 */
public class AlbumDeleteEvent {

    private String TAG;
    /**
     * Null until setImageList is called, and the class has no getter for it.
     */
    private List<MachineBitmap> imageList;

    public AlbumDeleteEvent(String tag) {
        TAG = tag;
    }

    public String getTAG() {
        return TAG;
    }

    public void setImageList(List<MachineBitmap> imageList) {
        this.imageList = imageList;
    }
}
