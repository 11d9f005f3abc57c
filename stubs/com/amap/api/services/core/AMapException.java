/*
 * Stand-in for the AMap search SDK (com.amap.api.services, geocoding: address <-> coordinates), which Maven
 * Central does not serve: a plain stand-in written for this project from its callers (ui.video.IjkVideoLocalActivity,
 * ui.share.activity_vlook_detail, ui.share.ShareActivity). A geocoding service cannot be had here, so every query
 * answers "no result": the listener hears rCode 1000 (the SDK's success code) with a null result.
 * AMapException: only the success code the callers compare rCode with.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
