/*
 * Callback base for the POI HTTP tasks. Subclasses handle a parsed result in DealResult, while
 * timeouts and other errors show a toast. The toasts cast the application context to
 * CTSIApplication, so the app must use that class.
 */
package com.vallalor.android.inds.client.biz.ui.poicollection;

import android.content.Context;

import com.vallalor.android.inds.client.common.application.CTSIApplication;

public  abstract class PoiListener {

	public Context context;

	public PoiListener(Context context) {
		this.context = context;
	}

	public abstract void DealResult(Object result);

	public void ResponseTimeOut() {
		((CTSIApplication) context.getApplicationContext()).showToast("未能链接到网络,请您选择较好的网络信号环境或检查网络配置");
	}

	/**
	 * message is shown as it is; it is either a Gson error text or a fixed reason from the HTTP
	 * task.
	 */
	public void OtherException(String message) {
		((CTSIApplication) context.getApplicationContext()).showToast("异常 " + message + " 请稍后重试");
	}
}
