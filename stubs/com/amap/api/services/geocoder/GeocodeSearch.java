/*
 * Stand-in for the AMap search SDK (com.amap.api.services, geocoding: address <-> coordinates), which Maven
 * Central does not serve: a plain stand-in written for this project from its callers (ui.video.IjkVideoLocalActivity,
 * ui.share.activity_vlook_detail, ui.share.ShareActivity). A geocoding service cannot be had here, so every query
 * answers "no result": the listener hears rCode 1000 (the SDK's success code) with a null result.
 * GeocodeSearch: each query is answered later on the main thread (posted to a Handler on the main looper), to the
 * listener set at that time; with no listener set, nobody hears it. No search is made.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    /** The AMap coordinate system, for RegeocodeQuery's latLonType. */
    public static final String AMAP = "autonavi";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Reverse geocoding (coordinates to address): onRegeocodeSearched(null, 1000), later. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(null, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    /** Geocoding (address to coordinates): onGeocodeSearched(null, 1000), later. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(null, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
