/*
 * Builds a JSON body from the device IMSI, a caller-given timestamp and extension, a fixed class
 * id and a system code. It sends that body to the platform authority URL and reports the outcome
 * to a PlatformAuthorityListener. The constructor serializes the parameters once through
 * setString, and onPreExecute fires PrevRequest. HandleHttpResponseStatus then parses the reply
 * and maps its code string to one callback, with unknown codes getting a busy-server message.
 */
package com.vallalor.android.inds.client.biz.protocol.authority;

import android.content.Context;

import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderTask;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.google.gson.Gson;

public class PlatformAuthorityTask extends HttpSenderTask{

	private static final String PATH=G.INSTANCE_HTTP_URL_PLATFORM_AUTHORITY;
	PlatformAuthorityListener listener;
	Gson g=G.Gson();
	public PlatformAuthorityTask(String timeStamp,String Extension,Context context,PlatformAuthorityListener listener) {
		// Both timeout arguments use the same general HTTP timeout value.
		super(PATH, G.INSTANCE_HTTP_TIMEOUT, G.INSTANCE_HTTP_TIMEOUT);
		this.listener=listener;
		PlatformAuthorityParams params=new PlatformAuthorityParams();
		// The class id is fixed. Only the timestamp and extension vary per caller, and the IMSI is
		// read at construction.
		params.setClassId("0xandroid");
		params.setTimeStamp(timeStamp);
		params.setExtension(Extension);
		params.setImsi(AndroidUtils.GetPhoneIMSI(context));
		// sysCode is carried as text, so the numeric global is converted with String.valueOf.
		params.setSysCode(String.valueOf(G.INSTANCE_SYSCODE_PLATFORMAUTHORITY));
		// The JSON keys are the PlatformAuthorityParams field names: classId, imsi, timeStamp,
		// extension and sysCode.
		setString(G.Gson().toJson(params));
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(listener!=null)
			listener.PrevRequest();
	}
	
	@Override
	protected void HandleHttpResponseStatus(HttpStringResponseStatus status) {
		// 0: request succeeded, 3: request timed out
		switch(status.getCode()){
		case HttpStringResponseStatus.STATUS_SUCCUES:
			String json=status.getResult();
			PlatformAuthorityResponse response=null;
			// On a parse failure the catch block reports the error and breaks out of the whole
			// switch, so no later case runs.
			try {
				response=g.fromJson(json, PlatformAuthorityResponse.class);
			} catch (Exception e) {
				if(listener!=null)
					listener.OnCatchException("服务器繁忙，请稍后重试");
				break;
			}
			// An empty body makes Gson return null, and getCode would then throw.
			if(response==null){
				if(listener!=null)
					listener.OnCatchException("服务器繁忙，请稍后重试");
				break;
			}
			// Putting the constant first in equals means a reply with no code field (null) falls
			// through to the else branch instead of throwing. Each branch ends in break, which
			// leaves the switch and keeps execution from falling into the timeout case below.
			if(PlatformAuthorityListener.CODE_SUCCESS.equals(response.getCode())){
				if(listener!=null)
					listener.OnSuccess(response.number);
				break;
			}else if (PlatformAuthorityListener.CODE_EXCEPTION_DISABLE.equals(response.getCode())) {
				if(listener!=null)
					listener.OnSuccess(response.number);
				break;
			}else if(PlatformAuthorityListener.CODE_EXCEPTION_NOPN.equals(response.getCode())){
				if(listener!=null)
					listener.OnCatchException("请确认当前手机号码是否开通，如果已开通请重新进入客户端");
				break;
			}else if(PlatformAuthorityListener.CODE_EXCEPTION_NOIMSI.equals(response.getCode())){
				if(listener!=null)
					listener.OnCatchException("手机号码未注册，请确认您是否已开通定位调度业务");
				break;
			}else{
				if(listener!=null)
					listener.OnCatchException("服务器繁忙，请稍后重试");
				break;
			}
		// Reached only by its own status code, since every path in the success case breaks.
		case HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE:
			if(listener!=null)
				listener.OnResponseTimeOut();
			break;
		default:
			if(listener!=null)
				listener.OnCatchException("服务器繁忙，请稍后重试");
			break;
		}
		
	}
	
	/**
	 * Gson serializes these fields by name, so renaming one changes the request's JSON key.
	 */
	private class PlatformAuthorityParams{
		String classId;//所在的类名
		String imsi;//当前的imsi识别
		String timeStamp;//当前时间戳
		String extension;//扩展字段
		String sysCode;//平台问题
		
		public String getExtension() {
			return extension;
		}
		public void setExtension(String extension) {
			this.extension = extension;
		}
		public String getTimeStamp() {
			return timeStamp;
		}
		public void setTimeStamp(String timeStamp) {
			this.timeStamp = timeStamp;
		}
		public String getImsi() {
			return imsi;
		}
		public void setImsi(String imsi) {
			this.imsi = imsi;
		}
		public String getClassId() {
			return classId;
		}
		public void setClassId(String classId) {
			this.classId = classId;
		}
		
		public String getSysCode() {
			return sysCode;
		}
		public void setSysCode(String sysCode) {
			this.sysCode = sysCode;
		}
		
		
	}
	/**
	 * Gson fills these fields from the keys code and number; a missing key leaves the field null.
	 */
	private class PlatformAuthorityResponse{
		String code;
		String number;
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getNumber() {
			return number;
		}
		public void setNumber(String number) {
			this.number = number;
		}
		
	}
}
