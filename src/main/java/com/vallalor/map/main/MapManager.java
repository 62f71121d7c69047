/*
 * Checks an access key and network connectivity, reporting failures to an optional
 * MKGeneralListener. It also caches the last position, zoom, API version and base URL read from
 * Preferences. start must run before the getters, or they return 0 or null.
 */
package com.vallalor.map.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vallalor.map.interf.MKGeneralListener;
import com.vallalor.map.util.Constant;
import com.vallalor.map.util.Preferences;

/**
 * 地图管理引擎
 */
public class MapManager {
    private static final String TAG = "MapManager";

    private static final String KEY = "YOUR_MAP_KEY";

    private Context context;
    private int latitudeE6;
    private int longitudeE6;
    private int zoom;
    private String version;
    private String baseUrl;


    public MapManager(Context context) {
        this.context = context;
    }

    /**
     * key must be non-null because trim is called on it. " abc " is compared as "abc". The network
     * check runs whatever the key result, and its outcome does not change the return value.
     */
    public boolean init(String key, MKGeneralListener generalListener) {
        boolean isPermissionOK = false;
        // Check the key
        if (key.trim().equals(KEY)) {
            isPermissionOK = true;
        }
        if (!isPermissionOK && generalListener != null) {
            generalListener.onGetPermissionState(300);
        }
        // Check network connectivity
        checkNetworkStatus(generalListener);
        return isPermissionOK;
    }

    private void checkNetworkStatus(MKGeneralListener generalListener) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // Network is not available
        if ((networkInfo == null || !networkInfo.isConnected()) && generalListener != null) {
            generalListener.onGetNetworkState(2);
        }
    }

    public boolean start() {
        latitudeE6 = Preferences.getInstance(context).getLastLatitudeE6();
        longitudeE6 = Preferences.getInstance(context).getLastLongitudeE6();
        zoom = Preferences.getInstance(context).getLastZoom();
        version = Preferences.getInstance(context).getAPIVersion();
        baseUrl= Preferences.getInstance(context).getBaseUrl();
        // True only when latitude, longitude and zoom all equal the Constant defaults.
        return latitudeE6 == Constant.DEFAULT_LATITUDE && longitudeE6 == Constant.DEFAULT_LONGITUDE
                && zoom == Constant.DEFAULT_ZOOM;
    }

    public boolean stop() {
        // Does nothing and always returns true.
        return true;
    }

    public int getLastLatitudeE6() {
        return latitudeE6;
    }

    public int getLastLongitudeE6() {
        return longitudeE6;
    }

    public int getLastZoom() {
        return zoom;
    }

    public String getAPIVersion() {
        return version;
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        // Writes only to Preferences. getBaseUrl keeps returning the cached value until start runs
        // again.
        Preferences.getInstance(context).setBaseUrl(baseUrl);
    }

    public boolean destroy() {
        // Does nothing and always returns true.
        return true;
    }

}
