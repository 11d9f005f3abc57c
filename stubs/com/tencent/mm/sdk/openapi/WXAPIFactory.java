/*
 * Stand-in for the old WeChat SDK (sign-in service; not served by any registry). The API it creates
 * accepts the app id; no WeChat client is installed here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null;
            }
        };
    }
}
