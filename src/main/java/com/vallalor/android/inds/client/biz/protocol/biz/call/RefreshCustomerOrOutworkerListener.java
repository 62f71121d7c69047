/*
 * Outcome callbacks shared by the customer and outworker refresh tasks; PrevRequest fires from
 * onPreExecute, before any outcome.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

public interface RefreshCustomerOrOutworkerListener {

	public void PrevRequest();

	public void TimeOut(); 

	public void IllegalUser();

	public void SaveToDatabaseFailed();

	public void Success();

	public void Failed();

	public void ProtocalFailed(); 

}
