/*
 * Runs one download of new data on its own thread and passes the DataDownLoadSuccessFlag from
 * SaveRequireNewData to the listener. A static, synchronized flag lets only one instance send at a
 * time; a second instance reports the type of the holder instead. The order in run is fixed: build
 * the parameters, fire PrevRequest, check stopRequest, claim the flag, wait, send, then release
 * the flag.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vallalor.android.inds.client.biz.Interface.ProtocalInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.ProtocalImp;
import com.vallalor.android.inds.client.biz.protocol.biz.FindNewRequest;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.protocol.http.HttpSenderThreadForStream;
import com.vallalor.android.inds.client.protocol.http.HttpStreamResponseStatus;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

public class RequireDataThread extends HttpSenderThreadForStream {
	// 线程运行标志位

	private int type; // 0：默认 ， 1: 后台 ， 2: 主动
	public static final int type_back = 1, type_front = 2;
	private final static int type_default = 0;
	/**
	 * Shared by every instance and touched only through the synchronized static methods, so
	 * startRunning checks and sets it as one step.
	 */
	private static boolean isRunning = false;
	/**
	 * Type of the instance that holds the flag, or 0 once it is released; reported through
	 * RunningInOtherThread.
	 */
	private static int type_running;

	private DataDownLoadListener listener;
	SharedPreferences preferences;
	Gson gson;

	ProtocalInterface protocalImp;

	private Context mContext;
	/**
	 * Read once in run, after PrevRequest and before the flag is claimed; setting it after that
	 * check does not stop the request.
	 */
	private boolean stopRequest = false;

	public synchronized static boolean IsRunning() { 
		return isRunning;
	}

	public synchronized static void setRunning(boolean isRunning, int type) {
		RequireDataThread.isRunning = isRunning;
		RequireDataThread.type_running = type;
	}

	/** Sets the flag and returns true only when no other thread holds it. */
	private synchronized static boolean startRunning(int type) {
		if (isRunning)
			return false;
		setRunning(true, type);
		return true;
	}

	private synchronized static int getRunningType() {
		return RequireDataThread.type_running;
	}

	public void setStopRequest(boolean stopRequest) { 
		this.stopRequest = stopRequest;
	}

	/**
	 * 
	 * @param timeout
	 * @param type
	 *          0：默认 ， 1: 后台 ， 2: 主动
	 */
	public RequireDataThread(Context context, int timeout, int type,
			DataDownLoadListener listener) {
		// The same timeout value is passed for both timeout arguments of the base sender.
		super(G.INSTANCE_HTTP_URL_APPLICATION_REQUIRENEWDATATASK, timeout, timeout);

		this.type = type;
		this.listener = listener;
		this.mContext = context;

		protocalImp = new ProtocalImp(mContext);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void run() {

		// 请求 新 数据
		String imsi = AndroidUtils.GetPhoneIMSI(mContext);
		// Read in run rather than in the constructor, so the request uses the timestamp stored
		// when the thread starts.
		String timestamp = preferences.getString(
				"Preference_task_download_timestamp",
				"1970-01-01 00:00:00");

		FindNewRequest fn = new FindNewRequest(timestamp, imsi);
		HashMap<String, String> paramers = new HashMap<String, String>();
		gson = G.Gson();
		paramers.put("findNewTaskReq", gson.toJson(fn));

		this.setParamers(paramers);

		if (listener != null) {
			listener.PrevRequest();
		}

		/**
		 * 如果 请求下载新任务的 线程没有停止，则请求；如果 有 请求 下载新任务 的线程 停止指令，则取消上面的活动
		 */
		if (!stopRequest) {

			if (startRunning(this.type)) {

				try {
					// Waits ten seconds while holding the flag; an interrupt only cuts the wait
					// short, and the request is still sent.
					Thread.sleep(10000);
				} catch (InterruptedException e) { 
					e.printStackTrace();
				}

				super.run();

				// Released with type 0 once super.run returns, so a later instance can claim the
				// flag.
				RequireDataThread.setRunning(false, type_default);
			} else {
				
				if (listener != null) {
					// Example: a type 1 thread holds the flag when a type 2 thread starts; the
					// second one receives RunningInOtherThread(1) and sends nothing.
					listener.RunningInOtherThread(RequireDataThread
							.getRunningType());
				}
			}

		} else {
			if (listener != null) {
				listener.OnFindStopService();
			}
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

				// A DataDownLoadException with a code other than the two checked below produces no
				// callback.
				DataDownLoadSuccessFlag flag = protocalImp
						.SaveRequireNewData(responseStatus.getResult());
				if (listener != null) {
					listener.Success(flag);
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
		default:
			if (listener != null)
				listener.ProtocalFailed();
			break;

		}

	}

}
