/*
 * Writes log lines to a file on external storage and to logcat, using static state that init sets.
 * Each level method compares the configured level with its own constant and then passes the text
 * to writeLog. writeLog opens the log file in append mode, writes one timestamped line when enable
 * is true, and closes the file again, so no stream stays open between calls. init must run first:
 * until then level is 0 and no level method passes its check.
 */
package com.vallalor.android.inds.client.common;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CTSILog {

	/**
	 * When this is null or empty, the file is named after the current date in yyyy-MM-dd form.
	 */
	private static String filename;
	private static String path;
	private static OutputStream output;
	public static final int ERROR = 0x01;
	public static final int WARN = 0x02;
	public static final int INFO = 0x04;
	public static final int DEBUG = 0x08;
	public static final int TRACE = 0x10;

	/**
	 * The level methods compare this with >= rather than as a bit mask. With level INFO (4), info,
	 * warn and error pass, while debug (8) and trace (16) are skipped.
	 */
	private static int level;

	/**
	 * 
	 * @param path
	 *            日志保存路径
	 * @param filename
	 *            文件名名称:为NULL时文件名称为当前系统日期(年-月-日)
	 * @param level
	 *            日志输出等级
	 * @param enable
	 *            是否打印日志信息
	 */
	public static void init(String path, String filename, int level,
			boolean enable) {

		CTSILog.path = path;
		CTSILog.filename = filename;
		CTSILog.level = level;
		CTSILog.enable = enable;
	}

	private static FileOutputStream open() {
		String sFileName;
		String sDateStr;
		if (filename == null || filename.length() == 0) {
			sDateStr = getTimeStr("yyyy-MM-dd");
			// path is joined with no separator, so it must end with one: path "/sdcard/log/" with
			// filename "app" gives "/sdcard/log/app.log".
			sFileName = path + sDateStr + ".log";
		} else {
			sFileName = path + filename + ".log";
		}
		FileOutputStream fos = null;
		try {
			File file = new File(sFileName);
			// Any missing parent directories are created before the file itself.
			if ((!file.exists()) && (!file.getParentFile().exists())) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// true opens in append mode, so each line goes after the earlier ones. A failure to
			// open is printed, and the method returns null.
			fos = new FileOutputStream(file, true);

		} catch (IOException e) {
			System.out.println("IOerror:" + e.getMessage());
		} catch (Exception e) {
			System.out.println("error:" + e.getMessage());
		}
		return fos;

	}

	private static String getTimeStr(String datetype) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(datetype);
		Calendar calendarLocal = Calendar.getInstance();
		return dateFormat.format(calendarLocal.getTime());
	}

	private static boolean enable = false;

	private static void Enable() {
		enable = true;
	}

	private static void Disable() {
		enable = false;
	}

	/**
	 * 输出不同等级的logCat日志输出
	 */
	public static void trace(String t) {
		if (CTSILog.level >= CTSILog.TRACE) {
			writeLog("T", t);
			if (enable) {
				Log.v("T", t);
			}
		}
	}

	public static void debug(String d) {
		if (CTSILog.level >= CTSILog.DEBUG) {
			writeLog("D", d);
			if (enable) {
				Log.d("D", d);
			}
		}
	}

	public static void info(String i) {
		if (CTSILog.level >= CTSILog.INFO) {
			writeLog("I", i);
			if (enable) {
				Log.i("I", i);
			}
		}
	}

	public static void warn(String w) {
		if (CTSILog.level >= CTSILog.WARN) {
			writeLog("W", w);
			if (enable) {
				Log.w("W", w);
			}
		}
	}

	public static void error(String e) {
		if (CTSILog.level >= CTSILog.ERROR) {
			writeLog("E", e);
			if (enable) {
				Log.e("E", e);
			}
		}
	}

	/**
	 * Synchronized because every call replaces the shared output field, so concurrent calls would
	 * otherwise close each other's stream.
	 */
	private static synchronized void writeLog(String tag, String str) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			output = open();
			// The file is opened, and created if absent, even when enable is false; only the write
			// is skipped.
			if (enable) {

				if (output == null) {
					System.out.println("Uoutput == null");
					return;
				}
				if (TextUtils.isEmpty(str)) {
					str = "";
				}
				// Each entry has the form "[yyyy-MM-dd HH:mm:ss][I]text" and ends with CRLF.
				str = "[" + getTimeStr("yyyy-MM-dd HH:mm:ss") + "][" + tag
						+ "]" + str + "\r\n";
				try {
					output.write(str.getBytes("UTF-8"));
					output.flush();
				} catch (UnsupportedEncodingException ee) {
					System.out.println("UnsupportedEncodingException:"
							+ ee.getMessage());
				} catch (IOException ioe) {
					System.out.println("IOerror:" + ioe.getMessage());
				}
			}
			close();

		}

	}

	/**
	 * Closes the last stream that writeLog stored; output keeps its reference after closing.
	 */
	public static void close() {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException ioe) {
			System.out.println("IOerror:" + ioe.getMessage());
		}
	}

}
