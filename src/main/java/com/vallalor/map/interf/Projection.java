package com.vallalor.map.interf;

import android.graphics.Point;

import com.vallalor.map.util.GeoPoint;

/**
 * 地图投影类
 */
public interface Projection {


    /**
     * 将屏幕像素点坐标装换成地理坐标
     */
    public GeoPoint fromPixels(int x, int y);

    /**
     * 地理坐标转换成实时屏幕像素点
     */
    public Point toPixels(GeoPoint in, Point out);

    /**
     *  获取每米坐标点的转换值
     */
    public float meters2EquatorPixels(float metersInEquator);
}
