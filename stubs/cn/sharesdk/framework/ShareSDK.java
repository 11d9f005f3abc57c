/*
 * Stand-in for ShareSDK (sign-in and sharing service; not served by any registry). Only the members
 * the app calls. No network: initSDK just keeps the application context.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The platform of that name (only WeChat is known here), or null. */
    public static Platform getPlatform(String name) {
        return Wechat.NAME.equals(name) ? new Wechat() : null;
    }
}
