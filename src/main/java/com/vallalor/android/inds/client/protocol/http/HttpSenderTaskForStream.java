/*
 * Sends a form or raw-text POST on an AsyncTask background thread and, on a 200 reply, hands the
 * subclass the open response InputStream instead of a string. The body is URL-encoded fields from
 * setParamers, or the non-empty text given to setString, which replaces them. Failure statuses
 * carry a null stream, and the client is shut down in doInBackground on those paths.
 */
package com.vallalor.android.inds.client.protocol.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.vallalor.android.inds.client.util.AndroidUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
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

public abstract class HttpSenderTaskForStream extends AsyncTask
{
	private String Url;
	int requestTimeout;
	int responseTimeout;
	private HashMap<String, String> paramers;
	DefaultHttpClient client;
	String paramString;
	public HttpSenderTaskForStream(String url, int requestTimeout, int responseTimeout) {
		Url = url;
		this.requestTimeout = requestTimeout;
		this.responseTimeout = responseTimeout;
	}

	
	protected HttpStreamResponseStatus doInBackground(Object[] params) {
		HttpPost post = new HttpPost(Url);
		AndroidUtils.write(Url);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		try {
			if (paramers != null) {
				Set<String> keyset = paramers.keySet();
				Iterator<String> ite = keyset.iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					if (!key.equals(null)) {
						list.add(new BasicNameValuePair(key, paramers.get(key)));
						AndroidUtils.write(key, paramers.get(key));
					}
				}
			}
			// The form entity is set first and stays in place unless paramString is non-empty.
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			AndroidUtils.write(e);
			return new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_PARAMSFORMAT, null);
		}
		// For example, with parameters {a=1} and setString("x"), the body sent is just "x".
		if (!TextUtils.isEmpty(paramString)) {
			try {
				StringEntity strEntity = new StringEntity(paramString, "UTF-8");
				post.setEntity(strEntity);
			} catch (UnsupportedEncodingException e) {
				AndroidUtils.write(e);
				return new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_PARAMSFORMAT,
						null);
			}
		}
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				requestTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, requestTimeout);
		client = new DefaultHttpClient(httpParameters);
		HttpResponse response = null;
		HttpStreamResponseStatus status;
		try{
			response = client.execute(post);
			AndroidUtils.write("responsecode", response.getStatusLine().getStatusCode() + "");
			// Any code other than 200 closes the connection at once, and the subclass gets a null
			// stream.
			if (response.getStatusLine().getStatusCode() != 200) {
				client.getConnectionManager().shutdown(); 
				status = new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_PROTOCOL,
						null);
			} else {
				// The stream is neither read nor closed here; the connection must stay open for
				// the subclass to read it.
				HttpEntity entity = response.getEntity();
				InputStream reciveMsg = entity.getContent();
				status = new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_SUCCUES, reciveMsg);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			AndroidUtils.write(e);
			client.getConnectionManager().shutdown(); 
			status = new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_PROTOCOL,
					null);
		} catch (IOException e) {
			e.printStackTrace();
			AndroidUtils.write(e);
			client.getConnectionManager().shutdown(); 
			status = new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_RESPONSE,
					null);
		}catch(Exception e){
			e.printStackTrace();
			AndroidUtils.write(e);
			client.getConnectionManager().shutdown(); 
			status = new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_OTHER,
					null);
		}
		return status;
	}

	protected abstract void HandleHttpResponseStatus(
			final HttpStreamResponseStatus status);

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The cast holds because doInBackground always returns an HttpStreamResponseStatus.
		HandleHttpResponseStatus((HttpStreamResponseStatus) result);
		// Shutting down only after the handler returns keeps the success stream usable during the
		// callback, so the handler must finish reading it synchronously; afterwards the connection
		// behind it is closed.
		client.getConnectionManager().shutdown(); 
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// client is null if cancellation comes before doInBackground creates it.
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}
	public void setParamers(HashMap<String, String> paramers) {
		this.paramers = paramers;
	}


	public void setString(String s){
		this.paramString = s;
	}
}
