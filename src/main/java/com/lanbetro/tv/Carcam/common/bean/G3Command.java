package com.lanbetro.tv.Carcam.common.bean;

/**
 * 推送给 3G 记录仪的命令, 默认值为拍照命令
 */
public class G3Command {

    /**
     * There is no setter, so every instance carries "snapshot".
     */
    private String cmd = "snapshot";

    public String getCmd() {
        return cmd;
    }
}
