/*
 * Builds a fixed location upload request and sends it over UDP when the first button is tapped.
 * onCreate calls generateRequest before it constructs the LocationUdpSenderTask, because the task
 * takes the request field as it stands at that moment. The click handler then executes that task,
 * and the outcome comes back through LocationListener, which only logs the three error cases.
 * Nested helpers cover other test paths: polling the unfinished-task count into the layout,
 * building a batch of upload-task requests, and showing a dialog for each data download outcome.
 */
package com.vallalor.android.inds.client.biz.ui.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.imp.TaskImp;
import com.vallalor.android.inds.client.biz.entity.Inds_Task;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskInfoRequest;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadListener;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadSuccessFlag;
import com.vallalor.android.inds.client.biz.protocol.location.LocationItem;
import com.vallalor.android.inds.client.biz.protocol.location.LocationUploadRequest;
import com.vallalor.android.inds.client.biz.protocol.location.LocationUploadResponse;
import com.vallalor.android.inds.client.biz.protocol.location.LocationUploadStatusListener;
import com.vallalor.android.inds.client.biz.protocol.location.LocationUdpSenderTask;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_MultiSelector;
import com.vallalor.android.inds.client.biz.ui.task.layout.Layout_Template_Photo;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestActivity extends BaseSimpleActivity {
	Button button;
	Button buttonB;
	EditText edt_test;

	Layout_Template_Photo layout_Template_Photo;
	Layout_Template_MultiSelector selector;

	LooperThread thread = new LooperThread();
	public Handler mHandler;
	boolean stopThread = false;
	LinearLayout layout_test;
	TaskImp taskimp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);

		button = (Button) findViewById(R.id.btn1);
		buttonB = (Button) findViewById(R.id.btn1);
		edt_test = (EditText) findViewById(R.id.edt_test);
		layout_test = (LinearLayout) findViewById(R.id.layout_test);

		// Fills the request field first, so the task constructor below receives a built request
		// rather than null.
		generateRequest();
		try {
			// Address, port and timeout come from G. If this constructor throws
			// UnsupportedEncodingException, the exception is only printed and task stays null, so
			// a later click would throw NullPointerException.
			task = new LocationUdpSenderTask(G.INSTANCE_UDP_ADDRESS, G.INSTANCE_UDP_PORT,
					G.INSTANCE_UDP_TIMEOUT, request, new LocationListener());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// GetCountTask reads the unfinished-task list through this TaskImp, which is built with
		// this activity.
		taskimp = new TaskImp(this);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the LocationUdpSenderTask field declared below. An AsyncTask instance can
				// be executed only once, so a second click on the same instance throws
				// IllegalStateException.
				TestActivity.this.task.execute();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Makes its own thread a Looper thread and publishes a Handler in mHandler for other threads
	 * to post to. mHandler is assigned on this thread, so it stays null until run() reaches that
	 * line; Looper.loop() blocks until the looper quits.
	 */
	class LooperThread extends Thread {
		@Override
		public void run() {
			while (true) {
				if (!stopThread) {
					// 将当前线程初始化为Looper线程
					Looper.prepare();
					mHandler = new Handler() {
						public void handleMessage(Message msg) {
						}
					};
					// 开始循环处理消息队列 无限循环
					Looper.loop();
				}
			}
		}
	}

	/**
	 * Each pass of doInBackground reads the unfinished-task count on the worker thread and
	 * publishes it. AsyncTask runs onProgressUpdate on the UI thread, where it appends one
	 * TextView per count, so layout_test gains a line each second.
	 */
	class GetCountTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... values) {
			// values[0] is the Integer that publishProgress(i) boxed.
			TextView txv = new TextView(TestActivity.this);
			txv.setText(values[0].toString());
			layout_test.addView(txv,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected Object doInBackground(Object... params) {
			// No exit condition: each pass reads, publishes and sleeps 1000 ms, and a
			// SqliteException only skips that pass's publish.
			while (true) {
				try {
					List<Inds_Task> list = taskimp.getUnFinishedTask();
					int i = list.size();
					publishProgress(i);
				} catch (SqliteException e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Builds ten UploadTaskInfoRequest objects in a local list, then sleeps three times for 2000
	 * ms, about 6 seconds in all.
	 */
	class AddThread extends Thread {

		int j = 0;

		public AddThread(int i) {
			this.j = i;
		}

		@Override
		public void run() {
			super.run();
			List<UploadTaskInfoRequest> list = new ArrayList<UploadTaskInfoRequest>();
			for (int i = 0; i < 10; i++) {
				Log.e("add", i + "");
				UploadTaskInfoRequest request = new UploadTaskInfoRequest();
				// The id is "index" plus j*100+i, so j=2 gives index200 through index209. The name
				// uses i alone, so every thread produces the same ten names.
				request.setId("index" + (j * 100 + i));
				request.setName("index" + i);
				request.setPics(new ArrayList<>());
				request.setRendTime(new Date());
				request.setResult("");
				request.setSendType(UploadTaskInfoRequest.SENDTYPE_DAILYRECORD);
				request.setStatus(UploadTaskInfoRequest.STATUS_CREATE);
				request.setTemplateId("AddThread:" + i);
				list.add(request);
			}

			for (int i = 0; i < 3; i++) {
				try {
					sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Reports each download outcome, Success included, through the application's
	 * ShowErrorAlertDialog, with the callback's own name as the message. RunningInOtherThread,
	 * OnFindStopService and PrevRequest do nothing.
	 */
	class myDataDownLoadListener implements DataDownLoadListener {

		@Override
		public void RunningInOtherThread(int running_type) {
		}

		@Override
		public void SaveToDatabaseFailed() {
			getDefaultApplication().ShowErrorAlertDialog(TestActivity.this,
					"123", "SaveToDatabaseFailed");
		}

		@Override
		public void TimeOut() {
			getDefaultApplication().ShowErrorAlertDialog(TestActivity.this,
					"123", "TimeOut");
		}

		@Override
		public void IllegalUser() {
			getDefaultApplication().ShowErrorAlertDialog(TestActivity.this,
					"123", "IllegalUser");
		}

		@Override
		public void Failed() {
			getDefaultApplication().ShowErrorAlertDialog(TestActivity.this,
					"123", "Failed");
		}

		@Override
		public void ProtocalFailed() {
			getDefaultApplication().ShowErrorAlertDialog(TestActivity.this,
					"123", "ProtocalFailed");
		}

		@Override
		public void Success(DataDownLoadSuccessFlag flag) {
			getDefaultApplication().ShowErrorAlertDialog(TestActivity.this,
					"123", "Success");
		}

		@Override
		public void OnFindStopService() {
		}

		@Override
		public void PrevRequest() {
		}
	}

	/**
	 * Receives the UDP send outcome for task. Only timeout or unavailable port, unknown host and
	 * other exceptions are acted on, each logged under the "error" tag; the server-result
	 * callbacks are empty.
	 */
	class LocationListener implements LocationUploadStatusListener {

		@Override
		public void onUnavailablePortOrTimeout() {
			Log.e("error", "timeout");
		}

		@Override
		public void unknowHost() {
			Log.e("error", "unknowHost");
		}

		@Override
		public void catchOtherException() {
			Log.e("error", "otherException");

		}

		@Override
		public void findSuccess(LocationUploadResponse response) {

		}

		@Override
		public void findIllegalUser() {

		}

		@Override
		public void findNoPolicy() {

		}

		@Override
		public void findPlatformError() {

		}

		@Override
		public void findFormatException() {

		}

	}

	LocationUdpSenderTask task;
	LocationUploadRequest request;

	/**
	 * Builds three LocationItems, each stamped with the current time in milliseconds. It wraps
	 * them in a request that is stamped again with the current time and carries the IMSI value
	 * that AndroidUtils.GetPhoneIMSI returns for this activity.
	 */
	void generateRequest() {
		ArrayList<LocationItem> list = new ArrayList<LocationItem>();
		list.add(new LocationItem(201, 0, 0, 0, new Date().getTime(),
				1378789001, 395443301, 0, 131, 241, 0, "你好啊"));
		list.add(new LocationItem(202, 0, 0, 0, new Date().getTime(),
				1378789002, 395443302, 0, 132, 242, 0, "你好啊2"));
		list.add(new LocationItem(204, 0, 0, 0, new Date().getTime(),
				1378789003, 395443303, 0, 133, 243, 0, "你好啊3"));
		request = new LocationUploadRequest(new Date().getTime(),
				AndroidUtils.GetPhoneIMSI(TestActivity.this), list);
	}
}
