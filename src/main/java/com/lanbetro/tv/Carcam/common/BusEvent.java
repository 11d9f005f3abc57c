/*
 * Event with a name fixed at construction and an optional model that stays null until setModel is
 * called.
 */
package com.lanbetro.tv.Carcam.common;

/**
 * EventBus 消息：text 为事件名, model 为记录仪报告的型号("got_sys_info")
 */
public class BusEvent {

    private String text;
    private String model;

    public BusEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
