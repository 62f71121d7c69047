/*
 * Uploads a finished task record with its picture files and turns the server reply into a
 * SubmitMyTaskListener callback. The constructor serialises info.getResult() with a yyyy-MM-dd
 * HH:mm:ss date format as the taskDown parameter, adds the phone IMSI and registers each picture
 * path as a file to send. HandleHttpResponseStatus reads a successful body as an integer code and
 * maps it to success, a failure message or OnRequestHasFinished; other statuses go to
 * OnTipsResponse or OnNetworkUnAvailable.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

import com.vallalor.android.inds.client.global.G;

import android.content.Context;
import android.util.Log;

import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskPic;
import com.vallalor.android.inds.client.biz.protocol.biz.json.Json_Task;
import com.vallalor.android.inds.client.protocol.http.HttpFileSenderTask;
import com.vallalor.android.inds.client.protocol.http.HttpStringResponseStatus;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;

public class SubmitMyTask extends HttpFileSenderTask {

	public static final int RESPONSE_CODE_SUCCESS = 1;
	public static final int RESPONSE_CODE_ILLEGALUSER = 101;
	public static final int RESPONSE_CODE_DATAFORMAT = 103;
	public static final int RESPONSE_CODE_SERVERERROR = 105;
	public static final int RESPONSE_CODE_REQUESTFINISHED = 106;

	Gson gson;
	String json;
	Json_Task info;
	SubmitMyTaskListener listener;

	public SubmitMyTask(Context context, Json_Task info,
			SubmitMyTaskListener listener) {

		super(G.INSTANCE_HTTP_URL_APPLICATION_SUBMITMYTASK, G.INSTANCE_HTTP_TIMEOUT, "upload");

		// Any Date fields in the task result are written in this pattern, not in the default Gson
		// format.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		this.info = info;
		this.json = gson.toJson(info.getResult());
		HashMap<String, String> paramers = new HashMap<String, String>();
		paramers.put("taskDown", json);
		String imsi = AndroidUtils.GetPhoneIMSI(context);
		paramers.put("imsi", imsi);

		List<UploadTaskPic> pics = info.getResult().getPics();
		// When pics is null, no files are set and no uploadFileName parameter is added.
		if (pics != null) {
			String[] files = new String[pics.size()];

			for (int i = 0; i < pics.size(); i++) {
				files[i] = pics.get(i).getPicName();
				// Keeps the text after the last slash, so dir/p1.jpg gives p1.jpg; a name without
				// a slash has lastIndexOf -1 and stays whole.
				String uploadFileName = pics
						.get(i)
						.getPicName()
						.substring(
								pics.get(i).getPicName().lastIndexOf("/") + 1);
				// Each pass overwrites the same key, so after the loop it holds only the last
				// picture's file name.
				paramers.put("uploadFileName", uploadFileName);
			}

			setFileInfos(files);
		}

		this.setParamers(paramers);
		this.listener = listener;

	}

	@Override
	protected void HandleHttpResponseStatus(
			HttpStringResponseStatus responseStatus) {

		// Logs the raw body before the status is checked, whatever the status.
		Log.e("return code", responseStatus.getResult());

		switch (responseStatus.getCode()) {
		case HttpStringResponseStatus.STATUS_SUCCUES: // ok

			int code;

			try {
				// The success body must be a bare integer; anything that fails to parse goes to
				// OnUploadFailed, and handling stops.
				code = Integer.valueOf(responseStatus.getResult());
			} catch (Exception e) {
				if (listener != null) {
					listener.OnUploadFailed("服务器响应异常");
				}
				return;
			}

			// A numeric code outside these five constants produces no callback.
			switch (code) {
			case RESPONSE_CODE_SUCCESS:
				if (listener != null) {
					listener.OnUploadSuccess(info);
				}
				break;

			case RESPONSE_CODE_ILLEGALUSER:
				if (listener != null) {
					listener.OnUploadFailed("非法用户");
				}
				break;
			case RESPONSE_CODE_DATAFORMAT:
				if (listener != null) {
					listener.OnUploadFailed("上传数据格式错误");
				}
				break;
			case RESPONSE_CODE_SERVERERROR:
				if (listener != null) {
					listener.OnUploadFailed("服务器响应异常");
				}
				break;
			case RESPONSE_CODE_REQUESTFINISHED:
				if (listener != null) {
					listener.OnRequestHasFinished();
				}
				break;
			}
			break;

		// Status 5 goes to OnTipsResponse; every other status that is not success is reported as
		// OnNetworkUnAvailable.
		case 5:

			if (listener != null) {
				listener.OnTipsResponse();
			}

			break;

		default:
			if (listener != null) {
				listener.OnNetworkUnAvailable();
			}
			break;

		}

	}

	@Override
	protected void onCancelled() {
		// The base class handles the cancellation first, and only then is the listener told
		// through OnCancel.
		super.onCancelled();

		if (listener != null) {
			listener.OnCancel();
		}

	}

	/**
	 * Each response fires at most one of these callbacks; OnCancel comes only from onCancelled.
	 */
	public interface SubmitMyTaskListener {

		public void OnTipsResponse();

		public void OnUploadSuccess(Json_Task info);

		public void OnNetworkUnAvailable();

		public void OnUploadFailed(String detail);

		public void OnRequestHasFinished();

		public void OnCancel();

	}

}
