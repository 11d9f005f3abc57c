/*
 * Stand-in for ShareSDK (sign-in and sharing service; not served by any registry). Only the members
 * the app calls. No network: initSDK just keeps the application context.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
