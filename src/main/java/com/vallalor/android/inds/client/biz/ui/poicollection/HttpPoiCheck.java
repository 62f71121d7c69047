/*
 * Sends the phone's IMSI to the platform's layer-check address and hands the reply to a
 * PoiListener. HttpSenderTask issues the request, and HandleHttpResponseStatus maps each status to
 * exactly one listener call. A parsed Inds_PoiCheckResult goes to DealResult, and an exception
 * response goes to ResponseTimeOut. Bad JSON, a null parse and any other status all go to
 * OtherException.
 */
package com.vallalor.android.inds.client.biz.ui.poicollection;

import android.content.Context;

import com.vallalor.android.inds.client.biz.entity.Inds_PoiCheckResult;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderTask;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

@SuppressWarnings("serial")
public class HttpPoiCheck extends HttpSenderTask {
	
	PoiListener listener;
	Gson g = G.Gson();

	public HttpPoiCheck(Context context, PoiListener listener) {
		super(G.INSTANCE_HTTP_URL_PLATFORM_CHECKPOILAYERS, G.INSTANCE_HTTP_TIMEOUT, G.INSTANCE_HTTP_TIMEOUT);
		this.listener = listener;
		HashMap<String, String> paramers = new HashMap<String, String>();
		paramers.put("imsi", AndroidUtils.GetPhoneIMSI(context));
		setParamers(paramers);
	}

	@Override
	protected void HandleHttpResponseStatus(HttpStringResponseStatus status) {
		switch (status.getCode()) {
		case HttpStringResponseStatus.STATUS_SUCCUES:
			Inds_PoiCheckResult result;
			try {
				// Gson returns null for an empty body, so a null result is reported separately
				// from a syntax error.
				result = g.fromJson(status.getResult(),Inds_PoiCheckResult.class);
			} catch (JsonSyntaxException e) {
				// Every listener call is null-guarded, so the task can run without a listener.
				if (listener != null) {
					listener.OtherException(e.getMessage());
				}
				break;
			}
			if (result == null) {
				if (listener != null) {
					listener.OtherException("result is null");
				}
				break;
			}
			if (listener != null) {
				listener.DealResult(result);
			}
			break;
		case HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE:
			if (listener != null) {
				listener.ResponseTimeOut();
			}
			break;
		default:
			if (listener != null) {
				listener.OtherException("http not sucess");
			}
			break;
		}
	}


}
