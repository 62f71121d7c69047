/*
 * A shared logger, created on first use, that writes under ctsi/logs/loc on external storage;
 * debug mode stays off until setDebug turns it on.
 */
package com.vallalor.android.utils;

import android.os.Environment;

import com.vallalor.logs.BaseLogUtils;

public class CtsiLog extends BaseLogUtils {

	private static CtsiLog log = null ;
	boolean isdebug = false;

	/**
	 * The method is synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized CtsiLog log() {
		if (log == null)
			log = new CtsiLog();
		return log;
	}

	@Override
	protected String getLogPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ctsi/logs/loc/";
	}

	@Override
	protected boolean isDebug() {
		return this.isdebug;
	}

	public void setDebug(boolean isdebug) {
		this.isdebug = isdebug;
	}

	
	
}
