/*
 * Logs messages and throwables to Logcat and, outside debug mode and when external storage is
 * mounted, appends them to a per-day text file. Subclasses supply the directory through getLogPath
 * and the mode through isDebug. Each file is named getLogPath() + "log_" + day + ".txt". The write
 * methods are synchronized on the instance, and writeException builds a trace string and then goes
 * through write(String).
 */
package com.vallalor.logs;

import android.os.Environment;
import android.util.Log;

import java.io.File;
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

public abstract class BaseLogUtils {

	/**
	 * Timestamp for each entry. The pattern ends in a space, so write(String) puts two spaces
	 * between the time and the message.
	 */
	private static DateFormat df = new SimpleDateFormat(
			"yyyy.MM.dd HH:mm:ss ");
	/**
	 * Day-level suffix, so all entries from one calendar day land in the same file and a new file
	 * starts when the formatted day changes.
	 */
	private static DateFormat ff = new SimpleDateFormat(
			"yyyy-MM-dd");
	
	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount reports a different state and skips the
	 * file step.
	 */
	private static Boolean IsSDCardAvailable(){
       
        if (android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

	// 输出信息并记录日志
	public synchronized void write(String message) {
		Date d = new Date();
		String date = df.format(d);
		String filesuffix = ff.format(d);
		// Logcat always gets the entry, with the timestamp as its tag, even in debug mode.
		Log.e(date, message);
		if (true != isDebug() && IsSDCardAvailable()) {
			File file = new File(getLogPath());
			if (!file.exists()) {
				// The mkdirs result is not checked. If the directory can't be made, the FileWriter
				// constructor throws and the catch below drops the entry.
				file.mkdirs();
			}
			FileWriter fw = null;
			try {
				// Append mode, so repeated calls on one day add to the same file instead of
				// replacing it.
				fw = new FileWriter(getLogPath() + "log_" + filesuffix + ".txt", true);
				fw.write(date + " " + message + "\n");
				fw.flush();
				fw.close();
			} catch (Exception e) {
				if (fw != null) {
					try {
						fw.flush();
						fw.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	public synchronized void write(Throwable throwable) {
		// In debug mode the trace goes only to standard error, not to Logcat or the file.
		if (isDebug()) {
			throwable.printStackTrace();
		} else {
			if (IsSDCardAvailable()) {
				File file = new File(getLogPath());
				if (!file.exists()) {
					file.mkdirs();
				}
				PrintStream ps = null;
				try {
					Date d = new Date();
					String date = df.format(d);
					String filesuffix = ff.format(d);
					ps = new PrintStream(new FileOutputStream(getLogPath() + "log_" + filesuffix + ".txt", true));
					ps.println(date);
					throwable.printStackTrace(ps);
					ps.flush();
					ps.close();
				} catch (Exception e) {
					if (ps != null) {
						ps.flush();
						ps.close();
					}
				}
			}
		}
	}

	/**
	 * Logcat uses the caller's tag. The file line has the form "time : tag> message".
	 */
	public synchronized void write(String tag, String message) {
		Log.e(tag, message);
		if (true != isDebug() && IsSDCardAvailable()) {
			File file = new File(getLogPath());
			if (!file.exists()) {
				file.mkdirs();
			}
			FileWriter fw = null;
			try {
				Date d = new Date();
				String date = df.format(d);
				String filesuffix = ff.format(d);
				fw = new FileWriter(getLogPath() + "log_" + filesuffix + ".txt", true);
				fw.write(date + " : " + tag + "> " + message + "\n");
				fw.flush();
				fw.close();
			} catch (Exception e) {
				if (fw != null) {
					try {
						fw.flush();
						fw.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Not synchronized itself. It formats the whole trace first and then logs it through the
	 * synchronized write(String).
	 */
	public void writeException(Exception ex) {
		if (ex != null) {
			if (isDebug()) {
				ex.printStackTrace();
			} else {
				try {
					Writer info = new StringWriter();
					PrintWriter printWriter = new PrintWriter(info);
					ex.printStackTrace(printWriter);

					Throwable cause = ex.getCause();
					// Walks getCause until null and appends each cause as its own full trace after
					// the top one.
					while (cause != null) {
						cause.printStackTrace(printWriter);
						cause = cause.getCause();
					}

					String exceptionAsString = info.toString();

					printWriter.close();
					info.close();

					write(exceptionAsString);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Directory for log files. It is joined directly to "log_", so it must end with a path
	 * separator.
	 */
	protected abstract String getLogPath();

	/**
	 * When true, output goes only to Logcat or standard error and no file is written.
	 */
	protected abstract boolean isDebug();
}
