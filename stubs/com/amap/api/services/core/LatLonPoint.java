/*
 * Stand-in for the AMap search SDK (com.amap.api.services, geocoding: address <-> coordinates), which Maven
 * Central does not serve: a plain stand-in written for this project from its callers (ui.video.IjkVideoLocalActivity,
 * ui.share.activity_vlook_detail, ui.share.ShareActivity). A geocoding service cannot be had here, so every query
 * answers "no result": the listener hears rCode 1000 (the SDK's success code) with a null result.
 * LatLonPoint: a latitude and a longitude in degrees, latitude first.
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /** "latitude,longitude", as the SDK writes it. */
    @Override
    public String toString() { return latitude + "," + longitude; }
}
