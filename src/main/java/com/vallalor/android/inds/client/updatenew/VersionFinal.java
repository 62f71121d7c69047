/*
 * Constants for the update check: request parameters, service address and timeout, intent extra
 * keys for passing update details, and update status codes 0 to 3.
 */
package com.vallalor.android.inds.client.updatenew;

import com.vallalor.android.inds.client.global.G;

public class VersionFinal {

	public static String VERSION_LOCAL_APKSAVEPATH = G.VERSION_LOCAL_APKSAVEPATH;
	public static final String INTENT_VERSION_UPDATESTATUS = "update_status_bundle";
	public static final String INTENT_VERSION_NAME = "update_name_bundle";
	public static final String INTENT_VERSION_SUMMERY ="update_summery_bundle";
	public static final String INTENT_VERSION_EDITTIME ="update_edittime_bundle";
	public static final String INTENT_VERSION_FILESIZE ="update_tobeversionfilesize_bundle";
	public static final String INTENT_VERSION_URL ="update_tobeversionurl_bundle";
	
	/**
	 * Sent as the version parameter of the check request, together with VERSION_PRODUCT as
	 * product.
	 */
	public static final String VERSION_NAME ="V20131011_android"; //android  版本名字
	public static final String VERSION_PRODUCT ="inds-client-android"; //安卓    产品名字
	public static final int VERSION_PLATFORM =2;  //终端平台
	
	public static final String VERSION_SERVICE_VERSIONCHECK = G.VERSION_SERVICE_VERSIONCHECK; //检查更新的接口
	/**
	 * Fifteen seconds in milliseconds; the check task uses it for both of its timeouts.
	 */
	public static final int  VERSION_SERVICE_TIMEOUT =15 *1000;

	public static final int UPDATE_STATUS_NONEED=0;
	public static final int UPDATE_STATUS_SUGGEST =1;
	public static final int UPDATE_STATUS_FORCE=2;
	public static final int UPDATE_ERROR =3;
	
    
}
