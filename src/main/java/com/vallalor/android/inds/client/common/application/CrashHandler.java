/*
 * Replaces the process-wide uncaught-exception handler with a singleton that logs the throwable,
 * launches the crash screen and kills the process. init must run first, because uncaughtException
 * reads the stored context.
 */
package com.vallalor.android.inds.client.common.application;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Catches exceptions no code catches, logs them, opens Activity_CrashResponse, which tells the
 * user and closes the program, and ends the crashed process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The previous default handler is not kept, so it never runs after this one.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		Intent intent = new Intent(context, Activity_CrashResponse.class);
		// Needed because the stored context need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// As the platform's own handler does: the crash screen comes up in a fresh process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
