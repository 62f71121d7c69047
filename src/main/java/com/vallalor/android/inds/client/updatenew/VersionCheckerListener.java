/*
 * Callbacks for one version check: before the request, then its outcome.
 */
package com.vallalor.android.inds.client.updatenew;

public interface VersionCheckerListener {

	void PrevRequest();
	
	void NoNeedUpdate();
	
	void NeedUpdate(RequireUpdateVersionResponse response);
	
	void ResponseTimeOut();
	
	void OtherException();
	
}
