/*
 * Uploads one POI, given as the indspoi string, to the platform's POI upload address and reports
 * the reply to a PoiListener. Handling mirrors HttpPoiCheck: a successful status is parsed into
 * Inds_PoiSaveResult and passed to DealResult. An exception response goes to ResponseTimeOut,
 * while parse failures, null results and other statuses go to OtherException.
 */
package com.vallalor.android.inds.client.biz.ui.poicollection;

import android.content.Context;

import com.vallalor.android.inds.client.biz.entity.Inds_PoiSaveResult;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderTask;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class HttpPoiUp extends HttpSenderTask {

	PoiListener listener;
	Gson g = G.Gson();

	public HttpPoiUp(Context context, String indspoi, PoiListener listener) {
		super(G.INSTANCE_HTTP_URL_PLATFORM_UPPOI, G.INSTANCE_HTTP_TIMEOUT, G.INSTANCE_HTTP_TIMEOUT);
		this.listener = listener;
		HashMap<String, String> paramers = new HashMap<String, String>();
		// The string is passed through unchanged as the request's only parameter.
		paramers.put("indspoi", indspoi);
		setParamers(paramers);
	}

	@Override
	protected void HandleHttpResponseStatus(HttpStringResponseStatus status) {
		switch (status.getCode()) {
		case HttpStringResponseStatus.STATUS_SUCCUES:
			Inds_PoiSaveResult result;
			try {
				result = g.fromJson(status.getResult(),Inds_PoiSaveResult.class);
			} catch (JsonSyntaxException e) {
				if (listener != null) {
					listener.OtherException(e.getMessage());
				}
				break;
			}
			// An empty body parses to null in Gson, hence this separate branch.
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
				listener.OtherException("statusCode is not sucess");
			}
			break;
		}

	}

	

}
