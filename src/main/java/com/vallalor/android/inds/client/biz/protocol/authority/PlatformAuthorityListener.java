/*
 * Defines callbacks for the platform authorization request and the string result codes it can
 * return. PlatformAuthorityTask compares these codes against the reply and passes the returned
 * number to OnSuccess.
 */
package com.vallalor.android.inds.client.biz.protocol.authority;

public interface PlatformAuthorityListener {
	/**
	 * The codes are strings, so they must be compared with equals, as PlatformAuthorityTask does.
	 */
	public static String CODE_SUCCESS="00000";
	public static String CODE_EXCEPTION_FLOW="00001";//没有流量包
	public static String CODE_EXCEPTION_NOIMSI="00002";//IMSI未在平台注册
	public static String CODE_EXCEPTION_NOPN="00003";//当前手机号未开通定位调度服务
	public static String CODE_EXCEPTION_SYNC="00004";//同步到平台失败
	public static String CODE_EXCEPTION_DISABLE="00005";//当前手机号已停机
	
	public void OnCatchException(String msg);
	public void OnSuccess(String number);
	public void OnResponseTimeOut();
	public void PrevRequest();
}
