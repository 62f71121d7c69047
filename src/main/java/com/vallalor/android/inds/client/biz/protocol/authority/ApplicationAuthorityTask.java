/*
 * Sends the phone number and device IMSI to the application authority URL and turns the server's
 * JSON reply into a single listener callback. The constructor builds the parameter map,
 * onPreExecute signals PrevRequest, and HandleHttpResponseStatus parses the body with the shared
 * Gson instance and dispatches on ResponseCode. Every listener call is guarded, so a null listener
 * simply receives nothing.
 */
package com.vallalor.android.inds.client.biz.protocol.authority;

import android.content.Context;

import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderTask;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.google.gson.Gson;

import java.util.HashMap;

public class ApplicationAuthorityTask extends HttpSenderTask{
	
	private static final String PATH=G.INSTANCE_HTTP_URL_APPLICATION_AUTHORITY;
	ApplicationAuthorityListener listener;
	Gson gson=G.Gson();
	public ApplicationAuthorityTask(Context context,String PhoneNumber,ApplicationAuthorityListener listener) {
		// Passes the login timeout together with the general HTTP timeout, while
		// PlatformAuthorityTask passes the general timeout for both.
		super(PATH,G.INSTANCE_HTTP_LOGIN_TIMEOUT,G.INSTANCE_HTTP_TIMEOUT);
		this.listener=listener;
		// The map keys "imsi" and "PhoneNumber" become the request parameter names. The IMSI is
		// read from the device here at construction, not when the request runs.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("imsi", AndroidUtils.GetPhoneIMSI(context));
		map.put("PhoneNumber", PhoneNumber);
		setParamers(map);
	}

	@Override
	protected void onPreExecute() {
		// The superclass step runs first, so PrevRequest fires only after the superclass's own
		// pre-execute work.
		super.onPreExecute();
		if(listener!=null)
			 listener.PrevRequest();
	}
	
	@Override
	protected void HandleHttpResponseStatus(HttpStringResponseStatus status) {
		// 0: request succeeded, 3: request timed out
		if(status.getCode()==HttpStringResponseStatus.STATUS_SUCCUES){
			ApplicationAuthorityResponse response=null;
			// Malformed JSON throws from Gson; the exception is caught and reported as a
			// busy-server message instead of escaping the task.
			try {
				response= gson.fromJson(status.getResult(), ApplicationAuthorityResponse.class);
			} catch (Exception e) {
				if(listener!=null)
					listener.OnCatchException("服务器繁忙，请稍后重试");
				return;
			}
			// Gson returns null for an empty body, and getResponseCode below would then throw.
			if(response==null){
				if(listener!=null)
					listener.OnCatchException("服务器繁忙，请稍后重试");
				return;
			}
			// A reply without ResponseCode leaves the int at 0, which matches no case and reaches
			// default. Codes 103 and 105 also have no case of their own and end there.
			switch(response.getResponseCode()){
			case ApplicationAuthorityListener.CODE_SUCCESS:
				if(listener!=null)
					 listener.OnSuccess(response.getRealUserName(),response.getEnterpriseId());
				break;
			case ApplicationAuthorityListener.CODE_EXCEPTION_NOEXIST:
				if(listener!=null)
					 listener.OnCatchException("平台未查询到您的号码信息，请检查是否开通定位调度服务");
				break;
			case ApplicationAuthorityListener.CODE_EXCEPTION_UNACTIVIE:
				if(listener!=null)
					listener.OnFindNoActived(response.getRealUserName(),response.getEnterpriseId());
				break;
			case ApplicationAuthorityListener.CODE_EXCEPTION_IMSI:
				if(listener!=null)
					listener.OnCatchException("您的号码未通过验证，请联系管理员或稍后重试");
				break;
			default:
				if(listener!=null)
					 listener.OnCatchException("服务器繁忙，请稍后重试");
				break;
			}
			
		}else if(status.getCode()==HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE){
			// STATUS_EXCEPTION_RESPONSE is reported through the timeout callback rather than as a
			// generic error.
			if(listener!=null)
				 listener.OnResponseTimeOut();
		}else{
			if(listener!=null)
				 listener.OnCatchException("服务器繁忙，请稍后重试");
		}
	}
	/**
	 * Gson fills these fields by name, so the capitalized field names must match the JSON keys
	 * ResponseCode, RealUserName and EnterpriseId exactly.
	 */
	class ApplicationAuthorityResponse{
		private int ResponseCode;
		private String RealUserName;
		private String EnterpriseId;
		public int getResponseCode() {
			return ResponseCode;
		}
		public void setResponseCode(int responseCode) {
			ResponseCode = responseCode;
		}
		public String getRealUserName() {
			return RealUserName;
		}
		public void setRealUserName(String realUserName) {
			RealUserName = realUserName;
		}
		public String getEnterpriseId() {
			return EnterpriseId;
		}
		public void setEnterpriseId(String enterpriseId) {
			EnterpriseId = enterpriseId;
		}
		
	}
}
