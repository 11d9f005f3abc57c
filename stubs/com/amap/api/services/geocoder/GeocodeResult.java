/*
 * Stand-in for the AMap search SDK (com.amap.api.services, geocoding: address <-> coordinates), which Maven
 * Central does not serve: a plain stand-in written for this project from its callers (ui.video.IjkVideoLocalActivity,
 * ui.share.activity_vlook_detail, ui.share.ShareActivity). A geocoding service cannot be had here, so every query
 * answers "no result": the listener hears rCode 1000 (the SDK's success code) with a null result.
 * GeocodeResult: never made (the listener always gets null); the getter is here for the callers to compile.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
    private GeocodeResult() {
    }

    public List<GeocodeAddress> getGeocodeAddressList() { return null; }
}
