/*
 * UI refresh message whose label is fixed at construction. mode stays 0 until setMode, so a
 * countdown with no value set reads as zero.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * EventBus 刷新界面的消息: label 区分用途("countdown" 倒计时), mode 为附带的数值(剩余秒数)
 */
public class ReFreshUIMessage {

    private String label;
    private int mode;

    public ReFreshUIMessage(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
