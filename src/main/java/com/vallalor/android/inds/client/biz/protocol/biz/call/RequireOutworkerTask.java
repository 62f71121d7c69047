/*
 * Refreshes the outworker list. The constructor reads the outworker download timestamp from the
 * default shared preferences, pairs it with the phone IMSI in a FindNewRequest and stores its JSON
 * under findNewTaskReq, so the request is fixed before execution. onPreExecute fires PrevRequest.
 * HandleHttpResponseStatus then saves a successful result through SaveOutWorker and reports
 * success, a database, IO or data error, a timeout or a protocol failure to the
 * RefreshCustomerOrOutworkerListener. A null listener silences all callbacks.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vallalor.android.inds.client.biz.Interface.ProtocalInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.ProtocalImp;
import com.vallalor.android.inds.client.biz.protocol.biz.FindNewRequest;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderTaskForStream;
import com.vallalor.android.inds.client.protocol.http.HttpStreamResponseStatus;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

public class RequireOutworkerTask extends HttpSenderTaskForStream {

	RefreshCustomerOrOutworkerListener listener;
	SharedPreferences preferences;
	Gson gson;
	ProtocalInterface protocalImp;

	public RequireOutworkerTask(Context context,
			RefreshCustomerOrOutworkerListener listener) {
		super(G.INSTANCE_HTTP_URL_APPLICATION_REQUIREOUTWORKER, G.INSTANCE_HTTP_TIMEOUT, G.INSTANCE_HTTP_TIMEOUT);

		this.listener = listener;
		gson = G.Gson();
		protocalImp = new ProtocalImp(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		String imsi = AndroidUtils.GetPhoneIMSI(context);
		// This key is separate from the customer and task timestamps, so each list tracks its own
		// download point; the default is 1970-01-01 00:00:00.
		String timestamp = preferences.getString(
				"Preference_outworker_download_timestamp",
				"1970-01-01 00:00:00");

		FindNewRequest findnewtaskreq = new FindNewRequest(timestamp, imsi);

		HashMap<String, String> paramers = new HashMap<String, String>();
		paramers.put("findNewTaskReq", gson.toJson(findnewtaskreq));
		this.setParamers(paramers);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (listener != null) {
			listener.PrevRequest();
		}
	}

	@Override
	protected void HandleHttpResponseStatus(
			HttpStreamResponseStatus responseStatus) {

		switch (responseStatus.getCode()) {
		case HttpStreamResponseStatus.STATUS_EXCEPTION_RESPONSE: // timeout
			if (listener != null)
				listener.TimeOut();
			break;
		case HttpStreamResponseStatus.STATUS_SUCCUES: // ok

			try {
				 
				// SaveOutWorker parses and stores the result; Success fires only when it returns
				// without throwing, and each exception type selects the callback that follows.
				protocalImp.SaveOutWorker(responseStatus.getResult());

				if (listener != null) {
					listener.Success();
				}

			} catch (SqliteException e) {
				e.printStackTrace();

				if (listener != null) {
					listener.SaveToDatabaseFailed();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.Failed();
				}
			} catch (DataDownLoadException e) {
				e.printStackTrace();
				// Codes other than CODE_DATA_FORMAT and CODE_ILLGALUSER are only logged and reach
				// no listener.
				if (e.getCode() == AnalyseBase.CODE_DATA_FORMAT) {

					if (listener != null) {
						listener.Failed();
					}

				} else if (e.getCode() == AnalyseBase.CODE_ILLGALUSER) {

					if (listener != null) {
						listener.IllegalUser();
					}
				}
			}
			break;
		// Every status that is neither success nor the exception response is reported as
		// ProtocalFailed.
		default:
			if (listener != null)
				listener.ProtocalFailed();
			break;

		}

	}
}
