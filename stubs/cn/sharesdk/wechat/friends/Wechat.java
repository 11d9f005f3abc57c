/*
 * Stand-in for ShareSDK's WeChat platform (not served by any registry). No WeChat client is installed,
 * so its authorize() ends in onError (see Platform).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
