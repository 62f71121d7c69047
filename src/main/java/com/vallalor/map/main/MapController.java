/*
 * Thin wrapper that forwards each map operation to the MapView it was built with and holds no
 * other state.
 */
package com.vallalor.map.main;

import com.vallalor.map.util.GeoPoint;

/**
 * 操作地图
 */
public class MapController {
    private static final String TAG = "MapController";

    private MapView mapView;
    public MapController(MapView mapView){
        this.mapView= mapView;
    }

    public void animateTo(GeoPoint gp){
        mapView.setMapCenter(gp);
    }

    public void setZoom(int zoomLevel){
        mapView.setZoomLevel(zoomLevel);
    }

    public void enableMyLocation(){
        mapView.showMyLocation(true);
    }

    public void disableMyLocation(){
        mapView.showMyLocation(false);
    }

    public void setMyLocation(double lat, double lng){
        mapView.setMyLocation(lat, lng);
    }

    public boolean zoomIn(){
        // Zooms relative to the current level and returns what setZoomLevel reports. For example,
        // level 5 requests 6.
        return mapView.setZoomLevel(mapView.getZoomLevel()+1);
    }

    public boolean zoomOut(){
        return mapView.setZoomLevel(mapView.getZoomLevel()-1);
    }

}
