/*
 * Copies latitude and longitude from a search-service point into a map-drawing coordinate; a null
 * point throws NullPointerException.
 */
package com.lanbetro.tv.Carcam.common.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 高德地图工具: 搜索结果的坐标转为地图坐标
 */
public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
