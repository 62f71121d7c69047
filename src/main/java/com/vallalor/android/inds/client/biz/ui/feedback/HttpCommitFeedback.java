/*
 * Sends one feedback text to the platform commit endpoint and reports the outcome through a
 * PoiListener. The constructor assembles every request parameter before the inherited sender runs,
 * including the PN value stored under Preference_pn in the default shared preferences.
 * HandleHttpResponseStatus then maps the response code to exactly one listener callback, and each
 * callback is guarded so that a null listener simply drops the outcome.
 */
package com.vallalor.android.inds.client.biz.ui.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vallalor.android.inds.client.biz.entity.Inds_Feedback_commit_back;
import com.vallalor.android.inds.client.biz.ui.poicollection.PoiListener;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderTask;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class HttpCommitFeedback extends HttpSenderTask {

	PoiListener listener;
	private SharedPreferences preferences;
	Gson g = G.Gson();

	public HttpCommitFeedback(Context context, String content, PoiListener listener) {

		super(G.INSTANCE_HTTP_URL_PLATFORM_FEEDBACK_COMMIT, G.INSTANCE_HTTP_TIMEOUT, G.INSTANCE_HTTP_TIMEOUT);

		this.listener = listener;

		HashMap<String, String> paramers = new HashMap<String, String>();

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		put(paramers, "PN",
				preferences.getString("Preference_pn", ""));

		put(paramers, "product", "inds-client-android");

		put(paramers, "content", content);

		put(paramers, "UA",
				AndroidUtils.GetTelephoneDeviceVersion(context));

		put(paramers, "version", "131011");
		put(paramers, "OS",
				AndroidUtils.GetTelephoneAndroidVersion(context));

		setParamers(paramers);

	}

	/**
	 * Skips null values, so a missing field is left out of the request instead of being sent as
	 * null; empty strings, such as the default PN, are still sent.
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

			Inds_Feedback_commit_back result;
			try {
				
				// A success response is parsed as Inds_Feedback_commit_back, and malformed JSON is
				// sent to OtherException with the parser message.
				result = g.fromJson(status.getResult(),
						Inds_Feedback_commit_back.class);
			}catch (JsonSyntaxException e) {
				if (listener != null) {

					listener.OtherException(e.getMessage());
				}

				return;
				
			}


			// Gson returns null for empty input, and that case is reported as an empty result
			// instead of being passed to DealResult.
			if (result == null) {
				if (listener != null) {

					listener.OtherException("结果为空");
				}

				return;
			}

			
			
			
			

			if (listener != null) {

				listener.DealResult(result);
			}

			break;
		// This status code reaches the listener as a timeout.
		case HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE:

			if (listener != null) {
				listener.ResponseTimeOut();
			}

			break;
		default:
			if (listener != null) {

				// Any other code is passed on to OtherException as its decimal text.
				listener.OtherException(status.getCode() + "");
			}

			break;
		}
	}

}
