/*
 * Runs a POI text search as an HTTP async task and reports the outcome through PoiQueryListener.
 * The constructor URL-encodes the query and the province and stores the paging parameters.
 * onPreExecute announces the start, and HandleHttpResponseStatus parses the reply body with Gson
 * into PoiQueryResult.
 */
package com.vallalor.android.inds.client.biz.protocol.map;

import android.content.Context;

import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderTask;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

@SuppressWarnings("unused")
public class PoiQueryTask extends HttpSenderTask {
	private Gson g;
	PoiQueryListener listener;
	private Context mContext;

	public PoiQueryTask(Context mContext, String queryText, int startIndex,
			int maxResultNumber, String province, PoiQueryListener listener) {
		super(G.INSTANCE_HTTP_URL_PLATFORM_POI_QUERY, 20000, 20 * 1000);
		this.listener = listener;
		g = G.Gson();
		HashMap<String, String> paramers = new HashMap<String, String>();
		try {
			// Text values are encoded as UTF-8, which Java always supports, so the catch is not
			// expected to run. If it did, the map would hold only the entries put before the
			// failure, and it would still be sent.
			paramers.put("value", URLEncoder.encode(queryText, "UTF-8"));
			// The paging values are passed unencoded, as decimal text.
			paramers.put("from", String.valueOf(startIndex));
			paramers.put("limit", String.valueOf(maxResultNumber));
			paramers.put("province",URLEncoder.encode(province,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		setParamers(paramers);
	}

	@Override
	protected void onPreExecute() {
		// Unlike the offset thread, this tells the listener before the base pre-execute step runs.
		if (listener != null)
			listener.OnPrev();

		super.onPreExecute();
	}

	@Override
	protected void HandleHttpResponseStatus(HttpStringResponseStatus status) {
		PoiQueryResult result;
		switch (status.getCode()) {
		case 0:
			String resultString = status.getResult();
			try {
				result = g.fromJson(resultString, PoiQueryResult.class);
				// A null parse from an empty body is forced into the catch, so it is reported as a
				// protocol error.
				if (result == null)
					throw new NullPointerException();

			} catch (Exception e) {
				if (listener != null)
					listener.OnProtocolError();
				break;
			}
			// Any non-null result payload counts as success; only a missing one is reported as no
			// result.
			if (result.getResult() != null) {
				if (listener != null)
					listener.OnSuccess(result);
			}else{
				if (listener != null)
					listener.OnNoResult();
			}

			break;
		// Code 3 is reported as a timeout and every other non-zero code as a protocol error, the
		// same as in the offset thread.
		case 3:
			if (listener != null)
				listener.OnTimeout();
			break;
		default:
			if (listener != null)
				listener.OnProtocolError();
		}

	}

}
