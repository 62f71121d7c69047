/*
 * Base Activity that creates and starts a MapManager in onCreate. Subclasses check a key through
 * initMapActivity. MapManager reports key and network errors back to this activity as an
 * MKGeneralListener, and the activity answers them with toasts.
 */
package com.vallalor.map.main;

import android.app.Activity;
import android.os.Bundle;

import com.vallalor.map.interf.MKGeneralListener;
import com.vallalor.map.util.Tools;

/**
 * 地图创建类
 */
public class MapActivity extends Activity implements MKGeneralListener{
    private static final String TAG = "MapActivity";

    private MapManager mapManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before initMapActivity or getMapManager. start loads the last saved position
        // and settings from Preferences.
        mapManager = new MapManager(this);
        mapManager.start();
    }

    public boolean initMapActivity(String key) {
        // Passes this as the listener, so a bad key calls onGetPermissionState(300) and no
        // connection calls onGetNetworkState(2) before this returns.
        return mapManager.init(key, this);
    }

    public MapManager getMapManager() {
        return mapManager;
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapManager.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onGetNetworkState(int error) {
        // Only code 2, network failure, shows a toast. Other codes are ignored.
        if (error == 2) {
            Tools.showToast(this, "\u7f03\ufffd\ufffd\u6769\ufffd\ufffd\u6fb6\u8fab\u89e6", false);
        }
    }

    @Override
    public void onGetPermissionState(int error) {
        // Only code 300, key error, shows a toast.
        if (error == 300) {
            Tools.showToast(this, "\ufffd\u5b58\ufffd\u6fb6\u8fab\u89e6", true);
        }

    }

}
