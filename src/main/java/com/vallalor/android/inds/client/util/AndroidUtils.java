/*
 * Static helpers for an Android client: device and network queries through system services, dp and
 * pixel conversion, and a daily log file. The three write methods append to log_<yyyy-MM-dd>.txt
 * under G.INSTANCE_LOG_PATH only when external storage is mounted, creating the folder first and
 * stamping each entry with df. writeException renders a stack trace with its causes and hands it
 * to write(String). Other helpers launch system activities to install an APK, view an image or
 * open location settings, and send SMS.
 */
package com.vallalor.android.inds.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vallalor.android.inds.client.global.G;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AndroidUtils {

	/**
	 * df stamps each log entry and ff names the daily log file, so all entries written on one date
	 * share a file.
	 */
	static DateFormat df = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss ");
	static DateFormat ff = new SimpleDateFormat("yyyy-MM-dd");

	// 是否SD卡存在
	public static Boolean IsSDCardAvailable() {
		// Only the mounted state counts; any other external storage state, read-only included,
		// returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? true : false;
	}

	/**
	 * 获取SIM卡IMSI
	 */
	public static String GetPhoneIMSI(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stays empty if getSubscriberId throws; the exception is logged, not rethrown, and a null
		// from the call is returned as is.
		String str = "";
		try {
			str = tm.getSubscriberId();
		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
		return str;
	} 

	// 判断当前系统中是否存在网络连接通道，包括Mobile&WIFI
	public static Boolean IsNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo localNetworkInfo = connectivityManager
						.getActiveNetworkInfo();
				// All three conditions must hold for true; no connectivity service, no active
				// network, or an exception all give false.
				if ((localNetworkInfo != null)
						&& (localNetworkInfo.isConnected())
						&& (localNetworkInfo.getState() == NetworkInfo.State.CONNECTED)) {
					return true;
				}
				return false;
			}
		} catch (Exception ex) {
			Log.v("error", ex.toString());
		}

		return false;
	}

	// 获取手机类型（2 -》 CDMA； 1 -》 GSM；其他为空字符串）
	public static String GetPhoneType(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String str = "";
		// Any other phone type, such as none or SIP, yields the empty string.
		int phoneType = tm.getPhoneType();

		if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
			str = "CDMA";
		} else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
			str = "GSM";
		}

		return str;
	}

	// transfer dip value to pixel value
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: at density 1.5, 3 dp gives 4.5 + 0.5 =
		// 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	// transfer pixel value to dip value
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: at density 1.5, 5 px gives 3.33 + 0.5, truncated to 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static boolean isEmulator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// True when the device id is null or equals the literal compared here; any other id gives
		// false.
		return imei == null || imei.equals("000000000000000");

	}

	
	public static void write(String s){
		if (IsSDCardAvailable()) {
			File file = new File(G.INSTANCE_LOG_PATH);
			if (!file.exists())
				file.mkdirs();
			FileWriter aWriter = null;
			try {
				Date now = new Date();
				String tt = df.format(now);
				String filesuffix = ff.format(now);	
				// The second argument true opens the file in append mode, so repeated calls add
				// lines to the day's file rather than replacing it.
				aWriter = new FileWriter(G.INSTANCE_LOG_PATH + "log_" + filesuffix + ".txt", true);
				aWriter.write(tt + " " + s + "\n");
				aWriter.flush();
				aWriter.close();
			} catch (Exception e) {
				// On failure the writer is closed if it was opened; the entry itself is dropped
				// and nothing is rethrown.
				if (aWriter != null) {
					try {
						aWriter.flush();
						aWriter.close();
					} catch (java.io.IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public static void write(Throwable e) {
		if (IsSDCardAvailable()) {
			File file = new File(G.INSTANCE_LOG_PATH);
			if (!file.exists())
				file.mkdirs();
			PrintStream ps = null;
			try {
				Date now = new Date();
				String tt = df.format(now);
				String filesuffix = ff.format(now);				
				// Appends like the string variant: a timestamp line, then the full stack trace of
				// e.
				ps = new PrintStream(new FileOutputStream(G.INSTANCE_LOG_PATH + "log_" + filesuffix + ".txt", true));
				ps.println(tt);
				e.printStackTrace(ps);
				ps.flush();
				ps.close();
			} catch (Exception ex) {

				if (ps != null) {
					ps.flush();
					ps.close();
				}
			}
		}
	}

	public static void write(String tag, String s) {
		if (IsSDCardAvailable()) {
			File file = new File(G.INSTANCE_LOG_PATH);
			if (!file.exists())
				file.mkdirs();
			FileWriter aWriter = null;
			try {
				Date now = new Date();
				String tt = df.format(now);
				String filesuffix = ff.format(now);

				aWriter = new FileWriter(G.INSTANCE_LOG_PATH + "log_" + filesuffix + ".txt", true);
				// Entries from this variant carry the tag between the timestamp and the message,
				// separated by " : " and "> ".
				aWriter.write(tt + " : " + tag + "> " + s + "\n");
				aWriter.flush();
				aWriter.close();
			} catch (Exception e) {
				if (aWriter != null) {
					try {
						aWriter.flush();
						aWriter.close();
					} catch (java.io.IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public static void writeException(Exception ex) {
		if (ex != null) {
			ex.getLocalizedMessage();
			try {
				Writer info = new StringWriter();
				PrintWriter printWriter = new PrintWriter(info);
				ex.printStackTrace(printWriter);

				Throwable cause = ex.getCause();
				// Prints each cause's trace in turn after the top-level one; the loop ends at the
				// first null cause.
				while (cause != null) {
					cause.printStackTrace(printWriter);
					cause = cause.getCause();
				}

				String result = info.toString();
				printWriter.close();
				info.close();
				// The whole trace is logged as one write(String) entry, so it gets a single
				// timestamp.
				AndroidUtils.write(result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 关闭当前程序
	public static void CloseCurrentProcess() {
		int pid = android.os.Process.myPid();
		// Kills this app's own process at once; code after the call in the caller does not run.
		android.os.Process.killProcess(pid);
	}

	// 判断ACTIVITY是否活动中
	public static boolean checkBaseActivityAlive(Context mContext, String activityName) {
		boolean isActivityAlive = false;

		try {
			ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first 30 running tasks are checked, and a match needs the full class name
			// of a task's base activity; any exception leaves the result false.
			List<ActivityManager.RunningTaskInfo> mRunningTasks = mActivityManager.getRunningTasks(30);
			for (ActivityManager.RunningTaskInfo amTask : mRunningTasks) {
				if (amTask.baseActivity.getClassName().equals(activityName)) {
					isActivityAlive = true;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isActivityAlive;
	}

	// request method to retrieve clients' width
	public static int GetWidthOfClient(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	// request method to retrieve clients' height
	public static int GetHeightOfClient(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	// get status height
	public static int GetStatusHeight(Context context) {
		// Looks up the platform dimension resource status_bar_height by name at run time and
		// converts it to pixels.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = context.getResources().getDimensionPixelSize(id);
		return statusBarHeight;
	}

	public static int convertPx2Dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Computes the same value as px2dip; convertDip2Px below likewise matches dip2px.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int convertDip2Px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	// 判断GPS是否可用
	public static Boolean IsGPSAvailable(Context context) {

		LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		return alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	// 判断网络定位是否可用
	public static Boolean IsGPS_NetworkAvailable(Context context) {

		LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		return alm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
	}

	// 获取手机通话状态
	public static int GetTelephoneState(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getCallState();
	}

	// 获取手机型号
	public static String GetTelephoneDeviceVersion(Context context) {

		return android.os.Build.MODEL;
	}

	// 获取Android版本号
	public static String GetTelephoneAndroidVersion(Context context) {

		return android.os.Build.VERSION.RELEASE;
	}

	// 获取Sdk版本号
	public static String GetTelephoneAndroidSDK(Context context) {

		return android.os.Build.VERSION.SDK;
	}

	// GetAndroidSDK Number
	public static int GetAndroidSDKVersionCode(Context context) {
		int code = android.os.Build.VERSION.SDK_INT;
		return code;
	}

	// GetContryCode
	public static int GetContryCode(Context context) {
		// Always returns 460; the context is not read.
		return 460;
	}

	// 获取CDMA 信号强度（固定返回 -1）
	public static int GetCDMADbm(Context context) {
		return -1;
	}

	// 采用调用原生态安装的方式来安装

	public static void installApk(String filePath, Context context) throws Exception {
		File file = new File(filePath);
		if (!file.exists()) {
			throw new Exception("文件不存在");
		}
		// 通过Intent安装APK文件
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The intent names the package installer activity explicitly, so the choice of installer
		// is not left to the system; a missing file fails earlier with an exception.
		intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
		context.startActivity(intent);

	}

	public static void GoToLocationSettingView(Activity context) {
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Request code 0 is passed, so the result arrives in the caller's onActivityResult with
		// that code.
		context.startActivityForResult(intent, 0);
	}
	
	/**
	 * 获取设备SD卡目录
	 * @return
	 */
	public static String GetSDCardPath(){
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * 发送短信
	 * @param phonenum
	 * @param text
	 * @throws Exception
	 */
	  public static  void sendSms (String phonenum,String text) throws Exception {  
		  // Only an empty or null number is rejected; the text is sent with no sent or delivery
		  // callbacks.
		  if(TextUtils.isEmpty(phonenum))
			  throw new Exception("电话号码不可为空");
	        SmsManager smsM = SmsManager.getDefault(); //电信卡或者移动卡  
	        smsM.sendTextMessage(phonenum, null, text, null, null);  
	    } 
	  
	  /**
	   * 调用系统默认图片查看器查看图片
	   * @param context
	   * @param path
	   * @throws FileNotFoundException
	   */
	  public static void showPictureUseDefaultViewer(Context context, String path) throws FileNotFoundException {
	    	File f = new File(path);
	    	if (!f.exists())
	    		throw new FileNotFoundException();
	    	Intent intent=new Intent();
	    	intent.setAction(android.content.Intent.ACTION_VIEW);
	    	intent.setDataAndType(Uri.fromFile(f),"image/*");
	    	context.startActivity(intent);
	    }
	  
	  public static void updateTime(Context context,String time){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The argument serves as the preference key, and the current time in epoch milliseconds is
		// stored under it; commit writes synchronously.
		editor.putLong(time, new Date().getTime());
		editor.commit();
	}
	  
	public static void sendSms(Context context, String phonenum, String text, String action) {
		SmsManager smsM = SmsManager.getDefault(); // 电信卡或者移动卡
		Intent itSend = new Intent(action);
		// The broadcast for the given action fires when the send completes, letting a receiver
		// learn the result; with request code 0 and no flags, calls with the same action get the
		// same PendingIntent.
		PendingIntent mSendPI = PendingIntent.getBroadcast(context, 0, itSend, 0);
		smsM.sendTextMessage(phonenum, null, text, mSendPI, null);
	}
	
}
