/*
 * Mutable push-message body: a text command and the array of receiving device tokens. The array is
 * stored and returned as the same reference, so a change made by either side is shared.
 */
package com.lanbetro.tv.Carcam.common.bean;

/**
 * 推送消息: msg 为 Base64 编码的命令, access_tokens 为接收设备
 */
public class OnlieMsgEntity {

    private String msg;
    private String[] access_tokens;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String[] getAccess_tokens() {
        return access_tokens;
    }

    public void setAccess_tokens(String[] access_tokens) {
        this.access_tokens = access_tokens;
    }
}
