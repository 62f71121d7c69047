/*
 * Callbacks that RequireDataThread fires during one download run; PrevRequest always comes first,
 * before any outcome callback.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

public interface DataDownLoadListener {

	public void PrevRequest();

	public void TimeOut(); 

	public void IllegalUser();

	public void SaveToDatabaseFailed();

	public void Success(DataDownLoadSuccessFlag flag);

	public void Failed();

	public void ProtocalFailed(); 
	
	public void RunningInOtherThread(int type);
	
	public void OnFindStopService();
	

}
