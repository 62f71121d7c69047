/*
 * Builds a UTF-8 URL-encoded form body from the parameters with non-empty keys. A non-empty string
 * from setString replaces that body. The prev hook then runs, and the request is posted with a new
 * DefaultHttpClient. Each outcome is mapped to an HttpStringResponseStatus and passed to
 * HandleHttpResponseStatus on this thread, not on the UI thread. The setters must be called before
 * start.
 */
package com.vallalor.android.inds.client.protocol.http;

import android.text.TextUtils;
import android.util.Log;

import com.vallalor.android.inds.client.util.AndroidUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends a POST request to Url on its own thread and hands the result to
 * HandleHttpResponseStatus on that thread. A string set with setString
 * replaces the form parameters as the request body. requestTimeout is used
 * for both the connection and the socket timeout.
 */

public abstract class HttpSenderThread extends Thread {
	int requestTimeout;
	int responseTimeout;
	private String Url;

	private HashMap<String, String> paramers;
	/**
	 * When non-empty, this string replaces the form parameters as the request body.
	 */
	String paramString;

	public HttpSenderThread(String Url, int RequestTimeout, int ResponseTimeout) {
		super();
		this.Url = Url;
		this.requestTimeout = RequestTimeout;
		this.responseTimeout = ResponseTimeout;

	}

	/**
	 * Hook that does nothing by default. It runs on the sender thread after the body is set and
	 * before the client is created and the request sent.
	 */
	protected void prev() {
	}

	@Override
	public void run() {

		HttpPost httpPost = new HttpPost(Url);
		AndroidUtils.write(Url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {

			// With no map, params stays empty and the form body is an empty string.
			if (paramers != null) {
				Set<String> keyset = paramers.keySet();
				Iterator<String> ite = keyset.iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					if (!key.equals("")) {
						params.add(new BasicNameValuePair(key, paramers
								.get(key)));
						AndroidUtils.write(key, paramers.get(key));
					}

				}
			}

			// Pairs are form-encoded, so {"a":"x y"} becomes the body "a=x+y".
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			AndroidUtils.write(e);
			// Reports the failure and returns, so no request is sent.
			this.HandleHttpResponseStatus(new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PARAMSFORMAT, ""));
			return;
		}
		// TextUtils.isEmpty treats null and "" alike, so either keeps the form body set above.
		if (!TextUtils.isEmpty(paramString)) {
			AndroidUtils.write("paramString", paramString);
			try {
				StringEntity strEntity = new StringEntity(paramString,
						HTTP.UTF_8);
				httpPost.setEntity(strEntity);
			} catch (UnsupportedEncodingException e) {
				AndroidUtils.write(e);
				this.HandleHttpResponseStatus(new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PARAMSFORMAT,
						""));
				return;

			}
		}

		prev();

		BasicHttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters,
				requestTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, requestTimeout);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse response = httpclient.execute(httpPost);
			// The body is read before the status is checked, so a non-200 body is read and logged
			// but not passed on.
			String reciveMsg = EntityUtils.toString(response.getEntity(),
					HTTP.UTF_8);

			Log.i("HttpSenderThread", reciveMsg);
			AndroidUtils.write("HttpSenderThread:" + reciveMsg);
			AndroidUtils.write("responsecode:"
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != 200) {
				httpclient.getConnectionManager().shutdown();
				// A non-200 status is reported with a fixed message, and shutdown happens before
				// the handler is called.
				this.HandleHttpResponseStatus(new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PROTOCOL,
						"服务器异常"));
			} else {
				// On success the handler runs before the connection manager is shut down.
				this.HandleHttpResponseStatus(new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_SUCCUES,
						reciveMsg));
				httpclient.getConnectionManager().shutdown();
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so this clause must come before the
			// IOException one.
			AndroidUtils.write(e);
			e.printStackTrace();
			httpclient.getConnectionManager().shutdown();
			this.HandleHttpResponseStatus(new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PROTOCOL, ""));
		} catch (IOException e) {
			e.printStackTrace();
			AndroidUtils.write(e);
			httpclient.getConnectionManager().shutdown();
			this.HandleHttpResponseStatus(new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE, ""));
		} catch (Exception e) {
			// Because the handler is called inside the try block, a runtime exception it throws is
			// caught here and leads to a second handler call with STATUS_EXCEPTION_OTHER.
			e.printStackTrace();
			AndroidUtils.write(e);
			httpclient.getConnectionManager().shutdown();
			this.HandleHttpResponseStatus(new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_OTHER, ""));
		}

	}

	/**
	 * Read only in run, so set it before start.
	 */
	public void setParamers(HashMap<String, String> paramers) {
		this.paramers = paramers;
	}

	/**
	 * A non-empty value makes run send this string as a UTF-8 StringEntity instead of the form
	 * parameters.
	 */
	public void setString(String s) {
		this.paramString = s;

	}

	protected abstract void HandleHttpResponseStatus(HttpStringResponseStatus responseStatus);
}
