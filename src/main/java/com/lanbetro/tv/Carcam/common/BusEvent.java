package com.lanbetro.tv.Carcam.common;

/**
 * EventBus 消息：text 为事件名
 */
public class BusEvent {

    private String text;

    public BusEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
