package com.vallalor.android.inds.client.updatenew;

public interface VersionCheckerListener {

	void PrevRequest();
	
	void NoNeedUpdate();
	
	void NeedUpload(RequireUpdateVersionResponse response);
	
	void ResponseTimeOut();
	
	void OtherException();
	
}
