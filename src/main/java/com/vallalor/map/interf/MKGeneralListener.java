package com.vallalor.map.interf;

/**
 * 网络及权限错误的监听
 */
public interface MKGeneralListener {

    /**
     * 返回网络错误
     *
     * @param iError 错误号 ：2 表示网络连接失败
     */

    public void onGetNetworkState(int iError);

    /**
     * 返回授权验证错误
     *
     * @param iError 错误号 ：300 表示key错误
     */

    public void onGetPermissionState(int iError);
}
