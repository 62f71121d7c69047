/*
 * Sends a coordinate to the platform's location-offset endpoint on the HTTP sender thread and
 * turns the reply into listener callbacks. The constructor builds the request parameters, and
 * prev() announces the start. HandleHttpResponseStatus parses a successful body with Gson into
 * OffsetLocationResult and dispatches on its response code. The listener may be null, and every
 * callback checks for that.
 */
package com.vallalor.android.inds.client.biz.protocol.map;

import android.content.Context;

import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderThread;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.google.gson.Gson;

import java.util.HashMap;

public class OffsetLocationThread extends HttpSenderThread {

	/**
	 * Values for the type parameter sent to the server.
	 */
	public static final int TYPE_ROAD = 1;
	public static final int TYPE_POI = 2;
	Gson g = G.Gson();
	OffsetLocationListener listener;

	public OffsetLocationThread(Context context, double latitude,
			double longitude, int type, boolean hasOffset,
			OffsetLocationListener listener) {
		super(G.INSTANCE_HTTP_URL_PLATFORM_LOCATION_OFFSET, 2000, 2000);
		this.listener = listener;
		HashMap<String, String> paramers = new HashMap<String, String>();
		// hasOffset is sent as the text true or false, and the coordinates use Double's default
		// string form.
		paramers.put("offset", String.valueOf(hasOffset));
		paramers.put("imsi", AndroidUtils.GetPhoneIMSI(context));
		paramers.put("lon", String.valueOf(longitude));
		paramers.put("lat", String.valueOf(latitude));
		paramers.put("type", String.valueOf(type));
		setParamers(paramers);
	}

	@Override
	protected void prev() {
		// The base work runs before the listener receives OnPrev.
		super.prev();
		if (listener != null)
			listener.OnPrev();
	}

	@Override
	protected void HandleHttpResponseStatus(HttpStringResponseStatus status) {
		OffsetLocationResult result;

		// Code 0 carries a body to parse, code 3 is reported as a timeout, and any other code as a
		// protocol error.
		switch (status.getCode()) {
		case 0:
			String resultString = status.getResult();
			try {
				result = g.fromJson(resultString, OffsetLocationResult.class);
				// Gson returns null for an empty body. Throwing here sends that case into the same
				// catch as malformed JSON, so both end in OnProtocolError.
				if (result == null)
					throw new NullPointerException();
			} catch (Exception e) {

				if (listener != null)
					listener.OnProtocolError();
				// Leaves the outer switch, so no response-code dispatch runs without a parsed
				// result.
				break;
			}
			// Network and offset exceptions both become OnOffsetFailed, and a response code not
			// listed here produces no callback at all.
			switch (result.getResponse()) {
			case OffsetLocationResult.RESPONSE_SUCCESS:
				if (listener != null)
					listener.OnSuccess(result);
				break;
			case OffsetLocationResult.RESPONSE_ADDRESSEDEXCEPTION:
				if (listener != null)
					listener.OnAddressedFailed(result);
				break;
			case OffsetLocationResult.RESPONSE_NETWORKEXCEPTION:
				if (listener != null)
					listener.OnOffsetFailed();
				break;
			case OffsetLocationResult.RESPONSE_OFFSETEXCEPTION:
				if (listener != null)
					listener.OnOffsetFailed();
				break;
			}
			break;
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
