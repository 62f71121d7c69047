/*
 * Asks the version-check service whether this build should update, sending the product and version
 * names as request parameters, and reports the result to a VersionCheckerListener. The base task
 * runs the request; onPreExecute fires PrevRequest first, then HandleHttpResponseStatus maps the
 * response status to one of the other callbacks.
 */
package com.vallalor.android.inds.client.updatenew;

import android.content.Context;
import android.text.TextUtils;

import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderTaskGetMethod;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;
import com.google.gson.Gson;

import java.util.HashMap;

public class CtsiSoftwareVersionCheckTask extends HttpSenderTaskGetMethod {

 Context mContext;
 Gson gson = G.Gson();
 VersionCheckerListener listener ; 
 
 public CtsiSoftwareVersionCheckTask(Context context ,VersionCheckerListener itemlistener)
 {
	 // Both timeouts passed here are 15000 ms, taken from VERSION_SERVICE_TIMEOUT.
	 super(VersionFinal.VERSION_SERVICE_VERSIONCHECK, VersionFinal.VERSION_SERVICE_TIMEOUT,VersionFinal.VERSION_SERVICE_TIMEOUT);
	 mContext= context;
	 listener = itemlistener;
	 HashMap<String, String> paramers = new HashMap<String,String>();
	 paramers.put("product", VersionFinal.VERSION_PRODUCT);
	 paramers.put("version", VersionFinal.VERSION_NAME);
	 super.setParamers(paramers);
 }
	 
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(listener != null)
		listener.PrevRequest();
		
	}
	@Override
	protected void HandleHttpResponseStatus(HttpStringResponseStatus status) {
		switch(status.getCode())
		{
		// 请求成功
		case HttpStringResponseStatus.STATUS_SUCCUES:
			try
			{
				// A body that Gson cannot parse, or one that parses to null, throws before any
				// callback and lands in the catch below, which reports OtherException; an empty
				// version field means no update.
				RequireUpdateVersionResponse response=gson.fromJson(status.getResult(),RequireUpdateVersionResponse.class);
				if(TextUtils.isEmpty(response.getVersion()))
				     listener.NoNeedUpdate();
				else
					 listener.NeedUpdate(response);
				
			}catch(Exception e)
			{
				if(listener!= null)
					listener.OtherException();
			}

			break;
		// 请求超时
		case HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE:
			if(listener != null )
				listener.ResponseTimeOut();
			
			break;
			default:
				if(listener != null)
					listener.OtherException();
				break;
		}
	}
	 
}
