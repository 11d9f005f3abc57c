/*
 * Stand-in for the old WeChat SDK (sign-in service; not served by any registry). Only the members the
 * app calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);
}
