/*
 * Downloads a URL to a file with HttpURLConnection, running synchronously on the caller's thread:
 * execute calls doInBackground and passes its result to the subclass's HandleHttpResponseStatus.
 * Optional headers come from setParamers, which must be called before execute to take effect.
 * Success gives STATUS_SUCCUES, a non-200 reply or IOException gives STATUS_EXCEPTION_RESPONSE,
 * and FileNotFoundException gives STATUS_EXCEPTION_OTHER, each with an empty message.
 */
package com.vallalor.android.inds.client.protocol.http;

import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public abstract class FileDownLoaderTask
{
	private String Url;
	int requestTimeout;
	int responseTimeout;
	private HashMap<String, String> paramers;
	String filePathString;
	public FileDownLoaderTask(String url, int requestTimeout, int responseTimeout,String filePath) {
		this.Url = url;
		this.requestTimeout = requestTimeout;
		this.responseTimeout = responseTimeout;
		this.filePathString = filePath;
	}

	public void execute() {
		HttpStringResponseStatus response = doInBackground();
		onPostExecute(response);	
	}
	protected HttpStringResponseStatus doInBackground() {
		try {
			URL myURL = new URL(Url);
			AndroidUtils.write(Url);
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			conn.setConnectTimeout(requestTimeout);
			conn.setReadTimeout(responseTimeout);

			if (paramers != null) {
				Set<String> keyset = paramers.keySet();
				Iterator<String> ite = keyset.iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					// Entries with an empty key are skipped, and every other entry is sent as a
					// request header, not a form field.
					if (!key.equals("")) {
						conn.addRequestProperty(key, paramers.get(key));
						AndroidUtils.write(key, paramers.get(key));
						}
				}
			}

			conn.setDoInput(true);
			conn.connect();
			// 获得响应状态
			if (conn.getResponseCode() == 200) {
				File f = new File(filePathString);
				// The body is written to a ".tmp" file beside the target; an existing file at the
				// target path is removed and replaced by it only once the whole body is read.
				FileUtil.createFileAndForders(filePathString + ".tmp");
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(filePathString + ".tmp");
				byte[] bt = new byte[1024];
				int i = 0;
				// read returns -1 at the end of the stream, which ends the loop; bytes are copied
				// at most 1024 at a time.
				while ((i = is.read(bt)) > 0) {
					fos.write(bt, 0, i);
				}
				fos.flush();
				fos.close();
				is.close();
				if(f.exists()){
					f.delete();
				}
				new File(filePathString + ".tmp").renameTo(f);
			} else {
				return new HttpStringResponseStatus(
						HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE,
						"");
			}
		} catch (FileNotFoundException e) {
			return new HttpStringResponseStatus(
					HttpStringResponseStatus.STATUS_EXCEPTION_OTHER,
					"");
		} catch (IOException e) {
			return new HttpStringResponseStatus(
					HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE,
					"");
		}
		return new HttpStringResponseStatus(
				HttpStringResponseStatus.STATUS_SUCCUES,
				"");

	}

	protected abstract void HandleHttpResponseStatus(
			final HttpStringResponseStatus status);


	/**
	 * The cast holds because execute always passes the HttpStringResponseStatus from
	 * doInBackground.
	 */
	protected void onPostExecute(Object result) {
		HandleHttpResponseStatus((HttpStringResponseStatus) result);
	}

	public void setParamers(HashMap<String, String> paramers) {
		this.paramers = paramers;
	}

}
