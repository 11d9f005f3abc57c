/*
 * Message with a single phone-number field that can only be set, and which stays null until
 * setTelephone is called.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * EventBus 消息: 上传记录仪信息时附带的用户手机号
 */
public class ZServiceMessage {

    private String telephone;

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
