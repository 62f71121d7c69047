/*
 * Posts the JSON record batch to the record-upload endpoint as the single form parameter "Record".
 * The response status arrives in HandleHttpResponseStatus, and a success body of exactly 1
 * advances "lastuptime". Any other status, an empty body or another code leaves that time
 * unchanged, so the next run queries records from the same point.
 */
package com.vallalor.android.inds.client.biz.application.background.uploadRecord;

import com.vallalor.android.inds.client.global.G;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallalor.android.inds.client.protocol.http.HttpSenderTask;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;

import java.util.HashMap;

public class HttpSenderUserRecords extends HttpSenderTask {
	Context context;
	public HttpSenderUserRecords(Context context,String records) {
		super(G.RECORD_UP_URL, G.INSTANCE_HTTP_TIMEOUT, G.INSTANCE_HTTP_TIMEOUT);
		this.context = context;
		HashMap<String, String> paramers = new HashMap<String, String>();
		paramers.put("Record", records);
		this.setParamers(paramers);
	}

	@Override
	protected void HandleHttpResponseStatus(HttpStringResponseStatus status) {

		switch (status.getCode()) {

			case HttpStringResponseStatus.STATUS_SUCCUES:
				String result = status.getResult();
				if(!TextUtils.isEmpty(result)){
					// The success body must be a decimal integer for this parse; the code 1 is the
					// server's confirmation that the batch was stored.
					int code = Integer.parseInt(result);

					switch (code) {
					case 1:
						//更新上传记录时间
						RecordOperation.updateUpTime(context);
						Log.e("HttpSenderUserRecords", "updateUpTime");
						break;
					default:
						Log.e("HttpSenderUserRecords", "code:" + code);
						break;
					}
				}
				
				break;
	
		}
	}

}
