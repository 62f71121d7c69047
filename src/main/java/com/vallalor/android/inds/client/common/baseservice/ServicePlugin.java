/*
 * Defines the contract for components hosted by CTSIBaseService, which calls onCreate, onStart and
 * onDestroy on each one from its own matching lifecycle callbacks.
 */
package com.vallalor.android.inds.client.common.baseservice;

import android.content.Intent;
import android.os.IBinder;

/**
 * 基础服务组件接口类。<br>
 * <br>
 * 所有基础服务，必须实现本接口的功能。以便{@link CTSIBaseService}基础服务类，进行初始化。
 *
 */
public interface ServicePlugin {

    /**
     * 服务的完全初始化时，被调用。
     */
    public void onCreate();

    /**
     * 服务被激活时，被调用。一定在{@link #onCreate}方法之后被调用。
     */
    void onStart(Intent intent, int startId);

    /**
     * 服务被终止时，被调用。
     */
    void onDestroy();

    IBinder onBind();
}
