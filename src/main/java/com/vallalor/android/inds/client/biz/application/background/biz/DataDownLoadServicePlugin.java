/*
 * Polls for background data by running one RequireDataThread from a Timer, first ten seconds after
 * onStart and then after REQUIRE_INTERVAL. The stopService flag is set by onStart and by the
 * control broadcasts, and it is handed to the download thread through setStopRequest before each
 * run. onCreate must run before onStart, because it builds the download thread and the Timer that
 * onStart uses. onDestroy and schedule share one lock, so no task is queued after the Timer is
 * cancelled.
 */
package com.vallalor.android.inds.client.biz.application.background.biz;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadListener;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadSuccessFlag;
import com.vallalor.android.inds.client.biz.protocol.biz.call.RequireDataThread;
import com.vallalor.android.inds.client.common.application.CTSIApplication;
import com.vallalor.android.inds.client.common.baseservice.ServicePlugin;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.global.P;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives RequireDataThread from a Timer. Every listener outcome except PrevRequest, and
 * RunningInOtherThread with type 1, schedules the next run, so polling continues only through
 * these callbacks, until onDestroy.
 */
public class DataDownLoadServicePlugin implements ServicePlugin {
	private CTSIApplication application ;
	/**
	 * Poll delay in milliseconds. It starts at 120000 (two minutes) and PrevRequest recomputes it,
	 * so later runs may use a longer delay.
	 */
	private int REQUIRE_INTERVAL = 1000 * 120;
	public Handler mHandler;
	
	LooperThread thread = new LooperThread();
	/**
	 * Guarded by this object's lock in onDestroy and schedule. Once true, the polling chain ends.
	 */
	boolean stopThread = false;
	/**
	 * True means the download thread is told to stop its request. It takes effect only at the next
	 * setStopRequest call, not on a run already in progress.
	 */
	boolean stopService = false;
	
	DataDownLoadControlReceiver receiver = new DataDownLoadControlReceiver();
	
	RequireDataThread thread_DownLoad;

	private Service mService;

	public DataDownLoadServicePlugin(Service mService) {
		this.mService = mService;
	}

	@Override
	public IBinder onBind() {
		return null;
	}

	@Override
	public void onCreate() {
		application = (CTSIApplication)mService.getApplication();
		// Built once and reused. Each TimerTask calls run() directly, so downloads execute one
		// after another on the Timer's single background thread.
		thread_DownLoad = new RequireDataThread(mService, G.INSTANCE_HTTP_TIMEOUT, RequireDataThread.type_back, listener);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("BroadCase_StartDataDownload");
		intentfilter.addAction("BroadCase_StopDataDownload");
		mService.registerReceiver(receiver, intentfilter);
		// A Timer cannot be reused after cancel, so each onCreate builds a fresh one.
		timer = new Timer();
		Log.e("DataDownLoadService", "onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		/**
		 * 后台服务临时停止的控制
		 */
		stopService = false;
		int ntype = G.ENTERPOINT_SERVICE_STARTUP;
		// A missing extra reads as 0. A null intent keeps ENTERPOINT_SERVICE_STARTUP.
		if (intent!=null) ntype = intent.getIntExtra("INTENT_BROADCAST_ENTERPOINT", 0);
		// For example, an intent carrying ENTERPOINT_SERVICE_STARTUP sets stopService to true. An
		// intent from any other entry point sets it to false.
		if(ntype == G.ENTERPOINT_SERVICE_STARTUP){
			stopService = true;
			Log.e("DataDownLoadService", "ENTERPOINT_SERVICE_STARTUP"+ntype);
		}else
		{
			stopService = false;
			Log.e("DataDownLoadService", "ENTERPOINT_SERVICE_APPLICATION"+ntype);
		}
		// The flag is pushed before the first run, which the next statement schedules ten seconds
		// (10000 ms) out.
		thread_DownLoad.setStopRequest(stopService);
		/**
		 * 发送数据请求
		 */
		schedule(new TimerTask() {

			@Override
			public void run() {
				thread_DownLoad.run();
			}
		}, 10000);
	}

	@Override
	public void onDestroy() {
		// Ends the polling: no run is scheduled after this.
		synchronized (this) {
			stopThread = true;
			// Cancel drops every queued task, but a task already running finishes and may still
			// call back into the listener.
			timer.cancel();
		}
		// Pairs with the registerReceiver call in onCreate.
		mService.unregisterReceiver(receiver);
	}

	/** Schedules a run on the timer, unless onDestroy ended the polling. */
	private synchronized void schedule(TimerTask task, long delay) {
		// Checked under the same lock onDestroy takes. A racing callback either queues before the
		// cancel, which then drops it, or sees stopThread and queues nothing. This avoids the
		// IllegalStateException that Timer.schedule throws after cancel.
		if (!stopThread)
			timer.schedule(task, delay);
	}

	public Timer timer;

	private DataDownLoadListener listener = new DataDownLoadListener() {
		// 处理非主流程通知
		@Override
		public void Success(DataDownLoadSuccessFlag downloadflag) {
			// Other components learn of new tasks or notices only through these broadcasts, each
			// with showNotification set to true.
			if (downloadflag.isUpdatedTask()) {
				//通知更新任务目录
				Intent mIntent = new Intent("BroadCase_UpadateTask");
				mIntent.putExtra("Intent_Broadcast_showNotification", true);
				application.sendBroadcast(mIntent);
			}
			if(downloadflag.isUpdatedNotice())
			{
				//通知更新通知列表
				Intent mIntent = new Intent("BroadCase_UpadateNotice");
				mIntent.putExtra("Intent_Broadcast_showNotification", true);
				application.sendBroadcast(mIntent);
			}
			// Re-reads stopService, so a start or stop broadcast received since the last run
			// applies to the next one.
			thread_DownLoad.setStopRequest(stopService);
			schedule(new TimerTask() {
				@Override
				public void run() {
					thread_DownLoad.run();
				}
			}, REQUIRE_INTERVAL);
		}

		@Override
		public void TimeOut() {
			thread_DownLoad.setStopRequest(stopService);
			Log.e("DataDownLoadService", "TimeOut");
			schedule(new TimerTask() {
				@Override
				public void run() {
					thread_DownLoad.run();
				}
			}, REQUIRE_INTERVAL);
		}

		@Override
		public void RunningInOtherThread(int Running_type) {
			// type_back is this plugin's own request type. Only a conflict with a different type
			// gets a retry after the interval.
			if (Running_type != RequireDataThread.type_back) {
				thread_DownLoad.setStopRequest(stopService);
				Log.e("DataDownLoadService", "RunningInOtherThread");
				schedule(new TimerTask() {
					@Override
					public void run() {
						thread_DownLoad.run();
					}
				}, REQUIRE_INTERVAL);
			}
		}

		@Override
		public void IllegalUser() {
			thread_DownLoad.setStopRequest(stopService);
			Log.e("DataDownLoadService", "IllegalUser");
			schedule(new TimerTask() {
				@Override
				public void run() {
					thread_DownLoad.run();
				}
			}, REQUIRE_INTERVAL);
		}

		@Override
		public void ProtocalFailed() {
			thread_DownLoad.setStopRequest(stopService);
			Log.e("DataDownLoadService", "ProtocalFailed");
			schedule(new TimerTask() {
				@Override
				public void run() {
					thread_DownLoad.run();
				}
			}, REQUIRE_INTERVAL);
		}

		@Override
		public void Failed() {
			thread_DownLoad.setStopRequest(stopService);
			Log.e("DataDownLoadService", "Failed");
			schedule(new TimerTask() {
				@Override
				public void run() {
					thread_DownLoad.run();
				}
			}, REQUIRE_INTERVAL);
		}

		@Override
		public void PrevRequest() {
			Log.e("DataDownLoadService", "开始数据下载");
			thread_DownLoad.setStopRequest(stopService);
			// Takes the larger of getDataUpdate() seconds converted to milliseconds and 120000.
			// For example, 300 gives 300000 ms, while 60 gives 60000, which is below the floor, so
			// 120000 is used. No run is scheduled from here.
			REQUIRE_INTERVAL = P.getInstance(mService).getDataUpdate()
					* 1000 > (1000 * 60 * 2) ? P.getInstance(mService)
					.getDataUpdate() * 1000 : (1000 * 60 * 2);
		}

		@Override
		public void OnFindStopService() {
			 thread_DownLoad.setStopRequest(stopService);
			Log.e("DataDownLoadService", "OnFindStopService");
			schedule(new TimerTask() {
				@Override
				public void run() {
					 thread_DownLoad.run();
				}
			}, REQUIRE_INTERVAL);
			
		}

		@Override
		public void SaveToDatabaseFailed() {
			thread_DownLoad.setStopRequest(stopService);
			schedule(new TimerTask() {
				@Override
				public void run() {
					 thread_DownLoad.run();
				}
			}, REQUIRE_INTERVAL);
		}
	};

	class LooperThread extends Thread {
		public void run() {
			while (stopThread == false) {
				while (stopService == false) {
					Looper.prepare();
					mHandler = new Handler() {
						public void handleMessage(Message msg) {
						}
					};
					Looper.loop();
				}

			}
		}
	}

	/**
	 * 后台数据下载服务接收广播
	 */
	class DataDownLoadControlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only these two actions change the flag. Any other action leaves stopService as it
			// was.
			if (intent.getAction().equals("BroadCase_StartDataDownload")) {
				stopService = false;
				Log.e("DataDownLoadService", "后台服务打开");
			} else if (intent.getAction().equals("BroadCase_StopDataDownload")) {
				stopService = true;
				Log.e("DataDownLoadService", "后台服务关闭");
			}
		}

	}

}
