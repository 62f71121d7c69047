/*
 * Sends one POST on an AsyncTask background thread and hands an HttpStringResponseStatus to the
 * subclass on the UI thread. The body is either URL-encoded form fields from setParamers or, when
 * setString has given non-empty text, that raw UTF-8 string, which replaces the form entity. A 200
 * reply yields STATUS_SUCCUES with the body as message; any other code yields
 * STATUS_EXCEPTION_PROTOCOL, and thrown exceptions map to protocol, response or other statuses.
 * The client's connection manager is shut down on every path that reaches the request.
 */
package com.vallalor.android.inds.client.protocol.http;

import android.os.AsyncTask;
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
import org.apache.http.util.EntityUtils;

public abstract class HttpSenderTask extends AsyncTask {
	private String Url;
	int requestTimeout;
	int responseTimeout;
	private HashMap<String, String> paramers;
	/**
	 * Raw request body; when non-empty it overrides the form fields.
	 */
	String paramString;
	DefaultHttpClient client;

	public HttpSenderTask(String url, int requestTimeout, int responseTimeout) {
		Url = url;
		this.requestTimeout = requestTimeout;
		this.responseTimeout = responseTimeout;
	}

	protected HttpStringResponseStatus doInBackground(Object[] params) {
		HttpPost post = new HttpPost(Url);
		AndroidUtils.write(Url);
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		try {
			if (paramers != null) {
				Set<String> keyset = paramers.keySet();
				Iterator<String> ite = keyset.iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					// Empty keys are skipped; with no parameters the list is empty and the form
					// entity has no content.
					if (!key.equals("")) {
						list.add(new BasicNameValuePair(key, paramers.get(key)));
						AndroidUtils.write(key, paramers.get(key));
						}
				}
			}
			// This entity is set first so that a request without setString still carries the form
			// fields.
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			AndroidUtils.write(e);
			return new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PARAMSFORMAT, "");
		}
		// Raw text wins over form fields: for example, with parameters {a=1} and setString("x"),
		// only "x" is sent.
		if (!TextUtils.isEmpty(paramString)) {
			try {
				StringEntity strEntity = new StringEntity(paramString, "UTF-8");
				post.setEntity(strEntity);
			} catch (UnsupportedEncodingException e) {
				AndroidUtils.write(e);
				return new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PARAMSFORMAT,
						"");
			}
		}
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, requestTimeout);
		// responseTimeout limits each wait for data once connected, while requestTimeout limits
		// connection setup.
		HttpConnectionParams.setSoTimeout(httpParameters, responseTimeout);
		client = new DefaultHttpClient(httpParameters);
		HttpResponse response = null;
		HttpStringResponseStatus status;
		try {
			response = client.execute(post);
			AndroidUtils.write("responsecode", response.getStatusLine().getStatusCode() + "");
			// The body is read only on a 200 reply; any other code leaves the message as a fixed
			// text.
			if (response.getStatusLine().getStatusCode() != 200) {
				client.getConnectionManager().shutdown();
				status = new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PROTOCOL,
						"服务器异常");
			} else {
				String reciveMsg = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.i("HttpSenderTask", reciveMsg);
				AndroidUtils.write("HttpSenderTask", reciveMsg);
				client.getConnectionManager().shutdown();
				status = new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_SUCCUES, reciveMsg);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			AndroidUtils.write(e);
			client.getConnectionManager().shutdown();
			status = new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PROTOCOL, "");
		} catch (IOException e) {
			e.printStackTrace();
			AndroidUtils.write(e);
			client.getConnectionManager().shutdown(); 
			status = new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE, "");
		}catch(Exception e){
			e.printStackTrace();
			AndroidUtils.write(e);
			client.getConnectionManager().shutdown();
			status = new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_OTHER, "");
		}
		return status;

	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// client is null if cancellation comes before doInBackground creates it.
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}
	protected abstract void HandleHttpResponseStatus(
			HttpStringResponseStatus status);

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// result is always the HttpStringResponseStatus returned by doInBackground.
		HandleHttpResponseStatus((HttpStringResponseStatus) result);		
	}

	public void setParamers(HashMap<String, String> paramers) {
		this.paramers = paramers;
	}

	public void setString(String s) {
		this.paramString = s;
	}
}
