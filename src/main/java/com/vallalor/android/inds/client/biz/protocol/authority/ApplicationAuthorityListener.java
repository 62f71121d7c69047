/*
 * Defines the callbacks an application authorization request reports to, along with the integer
 * result codes the server returns. ApplicationAuthorityTask calls PrevRequest before sending, then
 * one outcome method for each handled response.
 */
package com.vallalor.android.inds.client.biz.protocol.authority;

public interface ApplicationAuthorityListener {
	/**
	 * Interface fields are implicitly static final, so these compile-time constants can serve
	 * directly as switch case labels in ApplicationAuthorityTask.
	 */
	public static int CODE_SUCCESS=1;
	public static int CODE_EXCEPTION_UNACTIVIE=101;//平台未激活
	public static int CODE_EXCEPTION_NOEXIST=102;//平台未找到
	public static int CODE_EXCEPTION_DATAFORMAT=103;//数据格式错误
	public static int CODE_EXCEPTION_IMSI=104;//IMSI未绑定
	public static int CODE_EXCEPTION_SERVICE=105;//服务器异常
	
	public void PrevRequest();
	public void OnSuccess(String realUserName, String EnterpriseId);
	public void OnCatchException(String msg);
	public void OnResponseTimeOut();
	/**
	 * Receives the name and enterprise id from a reply carrying CODE_EXCEPTION_UNACTIVIE, so the
	 * caller still gets the account data in that case.
	 */
	public void OnFindNoActived(String realUserName, String EnterpriseId);
}
