/*
 * Requests feedback replies from the platform check endpoint and hands the parsed
 * Inds_Feedback_fetch_back to a PoiListener. The constructor reads the PN and the last feedback
 * timestamp from the default shared preferences and turns them into request parameters.
 * HandleHttpResponseStatus maps the response code to one listener callback, in the same way as the
 * commit request.
 */
package com.vallalor.android.inds.client.biz.ui.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vallalor.android.inds.client.biz.entity.Inds_Feedback_fetch_back;
import com.vallalor.android.inds.client.biz.ui.poicollection.PoiListener;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderTask;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class HttpFetchFeedback extends HttpSenderTask {

	PoiListener listener;

	Gson g = G.Gson();
	private SharedPreferences preferences;

	FeedbackImp feedbackImp = null;

	public HttpFetchFeedback(Context context, PoiListener listener) {

		super(G.INSTANCE_HTTP_URL_PLATFORM_FEEDBACK_CHECK, G.INSTANCE_HTTP_TIMEOUT, G.INSTANCE_HTTP_TIMEOUT);

		this.listener = listener;

		feedbackImp = new FeedbackImp(context);

		HashMap paramers = new HashMap();

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		put(paramers, "PN", preferences.getString("Preference_pn", ""));

		// A missing timestamp defaults to 0, and 0 marks the first fetch.
		long time = preferences.getLong("Preference_feedback_timestamp", 0);
		
		
		int isFisrt = 0;

		put(paramers, "timestamp", time + "");
		
		// 没有时间戳时视为首次拉取，只取最近30天
		if (time == 0) {
			isFisrt = 1;
		}

		// Traced through: a stored 0 sends timestamp "0", isFirst "1" and days "30", while a
		// stored nonzero value is sent with isFirst "0" and no days parameter.
		put(paramers, "isFirst", isFisrt + "");

		if (isFisrt == 1) {
			
			put(paramers, "days","30");
			
		}

		setParamers(paramers);
	}

	/**
	 * Null values are left out of the request map.
	 */
	void put(HashMap paramers, Object key, Object value) {
		if (value != null) {
			paramers.put(key, value);
		}
	}

	@Override
	protected void HandleHttpResponseStatus(HttpStringResponseStatus status) {

		switch (status.getCode()) {
		case HttpStringResponseStatus.STATUS_SUCCUES:

			Inds_Feedback_fetch_back result;

			try {

				// Malformed JSON and a null parse result both end in OtherException and return
				// without calling DealResult.
				result = g.fromJson(status.getResult(),
						Inds_Feedback_fetch_back.class);

			} catch (JsonSyntaxException e) {

				if (listener != null) {

					listener.OtherException(e.getMessage());
				}

				return;

			}

			if (result == null) {

				if (listener != null) {

					listener.OtherException("结果为空");
				}

				return;
			}

			listener.DealResult(result);

			break;
		case HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE:

			// The response-exception status is reported as a timeout, and every other code reaches
			// OtherException as text.
			if (listener != null) {
				listener.ResponseTimeOut();
			}

			break;
		default:
			if (listener != null) {

				listener.OtherException(status.getCode() + "");
			}

			break;
		}

	}
}
