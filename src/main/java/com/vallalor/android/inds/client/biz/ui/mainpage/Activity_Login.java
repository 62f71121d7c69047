/*
 * Runs the login sequence behind a loading animation and ends by opening Activity_Main. The steps,
 * in order, are: check the SIM's IMSI against the one saved at the last completed login, send a
 * one-time registration SMS, get platform authority, get enterprise application authority, then
 * download outworker and customer data. Each StepN method either starts an AsyncTask whose
 * listener calls the next step, or skips ahead when a boolean flag or preference shows the step
 * already passed. The flags, the task fields and the single dialog field are shared by all
 * listeners. onStart begins the chain, and onStop cancels unfinished tasks, pending handler
 * messages and dialogs.
 */
package com.vallalor.android.inds.client.biz.ui.mainpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.protocol.authority.ApplicationAuthorityListener;
import com.vallalor.android.inds.client.biz.protocol.authority.ApplicationAuthorityTask;
import com.vallalor.android.inds.client.biz.protocol.authority.PlatformAuthorityListener;
import com.vallalor.android.inds.client.biz.protocol.authority.PlatformAuthorityTask;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadListener;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadSuccessFlag;
import com.vallalor.android.inds.client.biz.protocol.biz.call.RefreshCustomerOrOutworkerListener;
import com.vallalor.android.inds.client.biz.protocol.biz.call.RequireCustomerTask;
import com.vallalor.android.inds.client.biz.protocol.biz.call.RequireOutworkerTask;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.global.SystemReset;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.DateUtil;

import java.util.Date;

public class Activity_Login extends BaseSimpleActivity {

	/**
	 * 版本检测是否通过
	 */
	boolean hasCheckedVersion = false;

	/**
	 * 平台注册鉴权状态
	 */
	boolean hasAuthorityByPlatform = false;
	/**
	 * Replaced on every Step2 call and kept here only so onStop can cancel it while it is still
	 * running.
	 */
	PlatformAuthorityTask platformAuthorityTask;

	/**
	 * 企业应用鉴权状态
	 */
	boolean hasAuthorityByApplication = false;
	/**
	 * Same lifecycle as platformAuthorityTask: created in Step3, cancelled in onStop if
	 * unfinished.
	 */
	ApplicationAuthorityTask applicationAuthorityTask;

	/**
	 * 客户信息协议获取
	 */
	RequireCustomerTask requireCustomerTask;

	/**
	 * 外勤信息协议获取
	 */
	RequireOutworkerTask requireOutworkerTask;

	private ImageView imgloading;

	/**
	 * Each listener's PrevRequest writes the current step here before its request goes out.
	 */
	private TextView txv_progress;

	AnimationDrawable anim;

	/**
	 * At most one retry or timeout dialog is kept. Both show methods dismiss the previous one
	 * before replacing it, and onStop dismisses it.
	 */
	AlertDialog dialog;

	/**
	 * Read once in onCreate. An empty value means no SIM was found, and
	 * MainMethod_ThroughAuthority then stops the chain.
	 */
	String imsi_device;
	/**
	 * Loaded in Step0 from the IMSI saved by DataDownload_Success. The authority listeners compare
	 * it with imsi_device to let a timed-out step pass on a SIM that has already completed a
	 * login.
	 */
	String imsi_stored;

	private IndsDBHelper mDbHelper;

	/**
	 * 退出事件
	 */
	private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Finishes only this activity.
			getDefaultApplication().showToast("定位调度客户端退出");
			exit();
		}
	};

	/**
	 * 重置事件
	 */
	private DialogInterface.OnClickListener resetListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clears all three flags so that no step is skipped after the reset, then reruns the
			// chain from its first check.
			hasCheckedVersion = false;
			hasAuthorityByPlatform = false;
			hasAuthorityByApplication = false;
			SystemReset.ResetSystem(Activity_Login.this);
			Step0_CheckIMSI();
		}
	};

	/**
	 * 注册短信发送回调
	 */
	private BroadcastReceiver receiver_handle_sms = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Any result other than RESULT_OK, including a generic failure, shows the retry
			// dialog, whose retry button calls Step1 again.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Log.e("progress", "发送注册短信成功");

				// Platform authority starts 3000 ms after a successful send. onStop's
				// removeCallbacksAndMessages drops this runnable if the activity stops first.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Step2_Platform_Authority();
					}
				}, 3000);

				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			default:
				Log.e("progress", "发送注册短信失败");
				ShowRetryDialog("用户验证", "您好，发送注册短信失败，请先检查您的手机是否欠费或者处于电梯、飞行模式等无网络信号的空间，稍后重试", smsRetryOnclickListener,
						exitListener);
				break;
			}
		}
	};

	/**
	 * 短信重试事件
	 */
	private DialogInterface.OnClickListener smsRetryOnclickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Step1_Send_RegisterMsg();
		}
	};

	private PlatformAuthorityListener platformAuthorityListener = new PlatformAuthorityListener() {
		@Override
		public void OnSuccess(String pn) {
			hasAuthorityByPlatform = true;
			// Step3 reads the stored pn. The second flag means later launches skip the SMS, so it
			// is resent on every launch until platform authority succeeds once.
			setPreference("Preference_pn", pn);
			setPreference("Preference_HasSendRegisterMsg", true);
			Step3_Application_Authority();
		}

		@Override
		public void OnCatchException(String message) {
			getDefaultApplication().showToast(message);
			finish();
		}

		@Override
		public void OnResponseTimeOut() {
			// With no stored IMSI the values never match, so a first login always needs a real
			// response. If the same SIM has logged in before, the timeout counts as a pass.
			if (imsi_stored.equals(imsi_device)) {
				hasAuthorityByPlatform = true;
				Step3_Application_Authority();
			} else {
				ShowTimeOutDialog("用户验证", "网络信号环境较差，请检查网络配置或者选择较好的网络环境进行重试", platformRetryOnClickListener,
						exitListener);
			}

		}

		@Override
		public void PrevRequest() {
			txv_progress.setText("用户验证中...");
		}
	};

	private DialogInterface.OnClickListener platformRetryOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// hasAuthorityByPlatform is still false here, so Step2 builds and runs a new task.
			Step2_Platform_Authority();
		}
	};

	private ApplicationAuthorityListener applicationAuthorityListener = new ApplicationAuthorityListener() {
		@Override
		public void OnSuccess(String RealUserName, String EnterpriseId) {
			hasAuthorityByApplication = true;
			// Preference keys are matched exactly as written, so another spelling would read a
			// different value.
			String stored_EnterpriseId = getPreference("Perference_EnterpriseId", "");
			// An empty stored id means the first login, so the id is saved. A matching id only
			// refreshes the user name. A different id asks to reset, which clears the flags and
			// restarts from Step0.
			if (TextUtils.isEmpty(stored_EnterpriseId)) {
				setPreference("Perference_EnterpriseId", EnterpriseId);
				setPreference("Preference_UserName", RealUserName);
				Authority_Success();
			} else {
				if (stored_EnterpriseId.equals(EnterpriseId)) {

					setPreference("Preference_UserName", RealUserName);
					Authority_Success();
				} else {
					getDefaultApplication().ShowYesNoDialog(Activity_Login.this, "重置",
							"企业变更后，需要清除您在上个企业中的客户端业务数据，是否继续?", resetListener, exitListener);

				}

			}
		}

		@Override
		public void OnResponseTimeOut() {
			// Same IMSI fallback as the platform timeout, here skipping straight to the downloads.
			if (imsi_stored.equals(imsi_device)) {
				hasAuthorityByApplication = true;
				Authority_Success();
			} else {
				ShowTimeOutDialog("用户验证", "网络信号环境较差，请检查网络配置或者选择较好的网络环境进行重试", applicationRetryOnClickListener,
						exitListener);
			}
		}

		@Override
		public void OnCatchException(String message) {
			getDefaultApplication().showToast(message);
			finish();
		}

		@Override
		public void PrevRequest() {
			txv_progress.setText("用户验证中...");
		}

		@Override
		public void OnFindNoActived(String RealUserName, String EnterpriseId) {
			setPreference("Preference_IsActived", false);
			// After recording the inactive state, this is handled exactly like a success. The
			// toast appears over whichever path OnSuccess took.
			OnSuccess(RealUserName, EnterpriseId);

			getDefaultApplication().showToast("您的号码未被激活，将导致您无法使用部分客户端功能");
		}
	};

	private DialogInterface.OnClickListener applicationRetryOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Step3_Application_Authority();
		}
	};

	/**
	 * 外勤信息协议处理监听
	 */
	private RefreshCustomerOrOutworkerListener refreshOutworkerListener = new RefreshCustomerOrOutworkerListener() {
		@Override
		public void TimeOut() {
			getDefaultApplication().showToast("未能链接上网络,更新企业信息请求超时");
			Step5_Download_Customer();
		}

		@Override
		public void Success() {
			Step5_Download_Customer();
		}

		@Override
		public void SaveToDatabaseFailed() {
			Step5_Download_Customer();
			getDefaultApplication().showToast("企业信息存储失败");
		}

		@Override
		public void ProtocalFailed() {
			Step5_Download_Customer();
			getDefaultApplication().showToast("更新企业信息协议异常");
		}

		@Override
		public void PrevRequest() {
			txv_progress.setText("更新企业数据中...");
		}

		@Override
		public void IllegalUser() {
			getDefaultApplication().ShowSimpleDialog(Activity_Login.this, "用户更新", "非法用户，程序退出", exitListener);
		}

		@Override
		public void Failed() {
			Step5_Download_Customer();
			getDefaultApplication().showToast("更新企业数据失败");
		}
	};

	private DialogInterface.OnClickListener outworkerRetryOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Step4_Download_Outworker();
		}
	};

	/**
	 * 客户应用协议处理
	 */
	private RefreshCustomerOrOutworkerListener refreshCustomerListener = new RefreshCustomerOrOutworkerListener() {
		@Override
		public void TimeOut() {
			Step6_Download_MapInfo();
			getDefaultApplication().showToast("未能链接上网络,更新客户信息超时");
		}

		@Override
		public void Success() {
			Step6_Download_MapInfo();
		}

		@Override
		public void SaveToDatabaseFailed() {
			Step6_Download_MapInfo();
			getDefaultApplication().showToast("更新客户存储失败");
		}

		@Override
		public void ProtocalFailed() {
			Step6_Download_MapInfo();
			getDefaultApplication().showToast("更新客户协议异常");
		}

		@Override
		public void PrevRequest() {
			txv_progress.setText("更新客户数据中...");
		}

		@Override
		public void IllegalUser() {
			getDefaultApplication().ShowSimpleDialog(Activity_Login.this, "客户更新", "非法用户，程序退出", exitListener);
		}

		@Override
		public void Failed() {
			Step6_Download_MapInfo();
			getDefaultApplication().showToast("更新客户信息失败");
		}
	};

	private DialogInterface.OnClickListener customerRetryOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Step5_Download_Customer();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		imgloading = (ImageView) findViewById(R.id.splash_loaing);
		txv_progress = (TextView) findViewById(R.id.txv_progress);
		imgloading.setBackgroundResource(R.drawable.loading);
		// This cast requires the loading drawable to be an AnimationDrawable.
		anim = (AnimationDrawable) imgloading.getBackground();
		// Never removed, so start is called on every pre-draw pass. Returning true lets each frame
		// draw.
		imgloading.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				anim.start();
				return true;
			}
		});
		imsi_device = AndroidUtils.GetPhoneIMSI(this);
		mDbHelper = new IndsDBHelper(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered before the chain starts, so Step1's send result can arrive. It is
		// unregistered in onStop, so results are only handled while the activity is started.
		registerReceiver(receiver_handle_sms, new IntentFilter("Broadcast_handle_sms"));

		// Runs on every onStart. Flags already set by an earlier pass in this instance skip the
		// tasks for those steps.
		MainMethod_ThroughAuthority();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver_handle_sms);

		// Drops the delayed Step2 runnable and any queued outworker, customer or download
		// messages.
		handler.removeCallbacksAndMessages(null);
		// Only unfinished tasks are cancelled. cancel(true) also allows interrupting a running
		// background thread.
		if (platformAuthorityTask != null && platformAuthorityTask.getStatus() != AsyncTask.Status.FINISHED) {
			platformAuthorityTask.cancel(true);
		}

		if (applicationAuthorityTask != null && applicationAuthorityTask.getStatus() != AsyncTask.Status.FINISHED) {
			applicationAuthorityTask.cancel(true);
		}

		if (requireCustomerTask != null && requireCustomerTask.getStatus() != AsyncTask.Status.FINISHED) {
			requireCustomerTask.cancel(true);
		}

		if (requireOutworkerTask != null && requireOutworkerTask.getStatus() != AsyncTask.Status.FINISHED) {
			requireOutworkerTask.cancel(true);
		}
		dismissSpinnerDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	@Override
	public void onBackPressed() {
		// Back presses are ignored, so the screen is left only through finish or the main screen.
		;
	}

	private void MainMethod_ThroughAuthority() {

		// isEmpty is true for both null and "", so both count as a missing SIM.
		if (TextUtils.isEmpty(imsi_device)) {
			getDefaultApplication().ShowSimpleDialog(this, "异常", "未发现SIM卡，程序退出", exitListener);
		} else {
			final Uri uri = IndsDBProvider.GenerateUri("DICTIONARY");
			try {
				// The chain starts only if this count query on DICTIONARY completes. On
				// SqliteException only the stack trace is printed.
				mDbHelper.GetCountOfTable(uri, null, null);
				Step0_CheckIMSI();
			} catch (SqliteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 当前号码有没有过登录行为
	 */
	private void Step0_CheckIMSI() {
		imsi_stored = getPreference("Perference_Imsi", "");

		// An empty stored IMSI means no login has completed yet. An equal value means the same
		// SIM. Both continue; any other value means the SIM changed and asks for a reset.
		if (TextUtils.isEmpty(imsi_stored)) {
			Step1_Send_RegisterMsg();
		} else if (imsi_device.equals(imsi_stored)) {
			Step1_Send_RegisterMsg();
		} else {
			getDefaultApplication().ShowYesNoDialog(this, "重置", "更换号码后需要先清除上个号码的客户端业务数据,是否继续?", resetListener, exitListener);
		}
	}

	/**
	 * 发送注册短信
	 */
	private void Step1_Send_RegisterMsg() {
		boolean hasSendRegisterMsg = getPreference("Preference_HasSendRegisterMsg", false);
		if (!hasSendRegisterMsg) {
			// The message body is "zc" followed by the device IMSI, and the send result comes back
			// as the "Broadcast_handle_sms" broadcast handled by receiver_handle_sms.
			String sendMsg = "zc" + imsi_device;
			Log.e("progress", "发送注册短信");
			AndroidUtils.sendSms(this, "10600000000000", sendMsg, "Broadcast_handle_sms");
		} else {
			Step2_Platform_Authority();
		}
	}

	/**
	 * 鉴权
	 */
	private void Step2_Platform_Authority() {
		if (!hasAuthorityByPlatform) {
			// The token is the current time formatted by DateUtil, so each attempt sends a fresh
			// one.
			String tokenId = DateUtil.GetFullFormatDateString(new Date());
			platformAuthorityTask = new PlatformAuthorityTask(tokenId, "", this, platformAuthorityListener);
			platformAuthorityTask.execute();
		} else {
			Step3_Application_Authority();
		}
	}

	/**
	 * 应用鉴权
	 */
	private void Step3_Application_Authority() {
		if (!hasAuthorityByApplication) {
			// Uses the pn saved by platform success, or an empty string when none was stored.
			applicationAuthorityTask = new ApplicationAuthorityTask(this,
					getPreference("Preference_pn", ""), applicationAuthorityListener);
			applicationAuthorityTask.execute();
		} else {
			Authority_Success();
		}
	}

	/**
	 * 平台注册鉴权,企业鉴权 通过后
	 */
	private void Authority_Success() {
		Step4_Download_Outworker();
	}

	/**
	 * Message codes for handler. Only the switch below interprets them.
	 */
	final int showRetryTaskDialog = 1;

	final int downloadSuccess = 2;

	final int refreshOutwork = 3;

	final int refreshCustomer = 4;

	/**
	 * Built in a field initializer without a Looper, so it is bound to the thread that creates the
	 * activity, normally the main thread. Returning true marks every message as handled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case showRetryTaskDialog:
				ShowRetryDialog("任务更新", "下载业务信息超时", taskAndNoticeRetryOnClickListener, exitListener);
				break;
			case downloadSuccess:
				DataDownload_Success();
				break;
			case refreshOutwork:
				requireOutworkerTask = new RequireOutworkerTask(Activity_Login.this, refreshOutworkerListener);
				requireOutworkerTask.execute();
				break;
			case refreshCustomer:
				requireCustomerTask = new RequireCustomerTask(Activity_Login.this, refreshCustomerListener);

				requireCustomerTask.execute();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 任务公告信息下载监听
	 */
	private DataDownLoadListener taskAndNoticeDownloadListener = new DataDownLoadListener() {

		@Override
		public void TimeOut() {
			// Timeout and success go through the handler. The other callbacks below act directly
			// on the calling thread.
			handler.sendEmptyMessage(showRetryTaskDialog);
		}

		@Override
		public void Success(DataDownLoadSuccessFlag flag) {

			handler.sendEmptyMessage(downloadSuccess);
		}

		@Override
		public void SaveToDatabaseFailed() {
			getDefaultApplication().ShowSimpleDialog(Activity_Login.this, "异常", "业务信息存储失败，程序退出", exitListener);
		}

		@Override
		public void RunningInOtherThread(int running_type) {
			// Skips the handler and finishes the login immediately.
			DataDownload_Success();
		}

		@Override
		public void ProtocalFailed() {
			getDefaultApplication().ShowSimpleDialog(Activity_Login.this, "异常", "更新业务信息失败，程序退出", exitListener);
		}

		@Override
		public void PrevRequest() {
			txv_progress.setText("更新业务数据中...");
		}

		@Override
		public void OnFindStopService() {

		}

		@Override
		public void IllegalUser() {
			getDefaultApplication().ShowSimpleDialog(Activity_Login.this, "异常", "非法用户，程序退出", exitListener);
		}

		@Override
		public void Failed() {
			getDefaultApplication().ShowSimpleDialog(Activity_Login.this, "异常", "更新业务信息失败，程序退出", exitListener);
		}
	};

	private DialogInterface.OnClickListener taskAndNoticeRetryOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/**
	 * 下载外勤信息
	 */
	private void Step4_Download_Outworker() {
		// The outworker task is created and executed inside the handler, not in this call.
		Log.e("step", "Step4_Download_Outworker");

		handler.sendEmptyMessage(refreshOutwork);

	}

	/**
	 * 下载客户信息
	 */
	private void Step5_Download_Customer() {
		Log.e("step", "Step5_Download_Customer");

		// Like Step4, this defers creating and executing the customer task to the handler.
		handler.sendEmptyMessage(refreshCustomer);

	}

	/**
	 * 地图信息步骤,直接进入数据下载成功处理
	 */
	private void Step6_Download_MapInfo() {
		// No map data is fetched; this step only completes the login.
		DataDownload_Success();
	}

	/**
	 * 数据下载成功之后的处理
	 */
	private void DataDownload_Success() {
		// Reads the IMSI again and saves it. This makes the current SIM the known one for Step0
		// and the timeout fallbacks on later launches.
		setPreference("Perference_Imsi", AndroidUtils.GetPhoneIMSI(this));
		Intent intent = new Intent(this, Activity_Main.class);
		// CLEAR_TOP removes any activities above an existing Activity_Main instance, and finish
		// takes this screen off the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void exit() {
		finish();
	}

	private void ShowRetryDialog(String title, String msg, DialogInterface.OnClickListener retry,
			DialogInterface.OnClickListener cancel) {
		// Only one dialog is tracked, so the old one is dismissed before the field is overwritten.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(title);
		dialog.setIcon(R.drawable.icon_dialog_info);
		dialog.setButton("重试", retry);
		dialog.setButton2("关闭", cancel);
		dialog.setMessage(msg);
		// Not cancelable, so the user must press retry or close to go on.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void ShowTimeOutDialog(String title, String msg, DialogInterface.OnClickListener retry,
			DialogInterface.OnClickListener cancel) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(title);
		dialog.setIcon(R.drawable.icon_dialog_info);
		dialog.setButton("重试", retry);
		// Adds a neutral button that opens wireless settings without closing the flow. The retry
		// and close actions stay available.
		dialog.setButton3("设置", settingTimeoutlistener);
		dialog.setButton2("关闭", cancel);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.show();
		Log.e("show", "234");
	}

	private DialogInterface.OnClickListener settingTimeoutlistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This is the system action for the wireless settings screen.
			Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
			startActivity(intent);

		}
	};

}
