/*
 * Builds a GET URL by appending each parameter that has a non-empty key as key=Uri.encode(value),
 * sends it with a new DefaultHttpClient in doInBackground, and turns the outcome into an
 * HttpStringResponseStatus code. AsyncTask returns that status to onPostExecute, which passes it
 * to the subclass's HandleHttpResponseStatus. The client is kept in a field so that onCancelled
 * can shut it down. Parameters must be set with setParamers before execute, because doInBackground
 * reads them on the worker thread.
 */
package com.vallalor.android.inds.client.protocol.http;

import android.net.Uri;
import android.os.AsyncTask;

import com.vallalor.android.inds.client.util.AndroidUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends a GET request to Url, with the parameters appended as a query string
 * (each value percent-encoded), in the background and hands the result to
 * HandleHttpResponseStatus on the UI thread. requestTimeout is used for both
 * the connection and the socket timeout.
 */

public abstract class HttpSenderTaskGetMethod extends AsyncTask {
    int requestTimeout;
    int responseTimeout;
	private String Url;
	/**
	 * Null until doInBackground creates it, and replaced each time doInBackground runs.
	 */
	DefaultHttpClient client;
	private HashMap<String, String> paramers;
	public HttpSenderTaskGetMethod(String Url,int RequestTimeout,int ResponseTimeout) {
		super();
		this.Url = Url;
		this.requestTimeout = RequestTimeout;
		this.responseTimeout = ResponseTimeout;
		
	}
	@Override
	protected HttpStringResponseStatus doInBackground(Object... params) {
		List<NameValuePair> nameValuePaires = new ArrayList<NameValuePair>();
		if(paramers != null){
			Set<String> keyset = paramers.keySet();
			Iterator<String> ite = keyset.iterator();
			if(keyset.size()>0){
				// The query string is appended to the Url field itself, so the built URL stays in
				// this instance after the request.
				Url += "?";
			}
			while(ite.hasNext()){
				String key = ite.next();
				if(!key.equals("")){
					Url += key + "=" + Uri.encode(paramers.get(key)) + "&";
				}
			} 
		}
		// Removes the single '&' that the loop leaves after the last pair.
		if(Url.endsWith("&")){
			Url = Url.substring(0, Url.length() - 1);
		}
		HttpGet httpget = new HttpGet(Url);
		AndroidUtils.write(Url);
		
		BasicHttpParams httpParameters = new BasicHttpParams();  
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, requestTimeout); 
		HttpConnectionParams.setSoTimeout(httpParameters, requestTimeout);  
		
		client = new DefaultHttpClient(httpParameters); 
		try {
			HttpResponse response = client.execute(httpget);
			AndroidUtils.write("responsecode",response.getStatusLine().getStatusCode()+"");
			// Any status other than 200, including other 2xx codes, is reported as a protocol
			// error with a fixed message, and the body is not read.
			if(response.getStatusLine().getStatusCode() != 200){
				client.getConnectionManager().shutdown();
				return new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PROTOCOL,"服务器异常");  
			}
			// The entity's declared charset is used if present; otherwise the body is decoded as
			// UTF-8.
			String reciveMsg = EntityUtils.toString(response.getEntity(), "UTF-8");
			AndroidUtils.write("reciveMsg:",reciveMsg);
			client.getConnectionManager().shutdown();
			return new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_SUCCUES,reciveMsg);
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so this clause has to come before the
			// IOException one. It maps to the same code as a non-200 status, but with an empty
			// message.
			e.printStackTrace();
			AndroidUtils.write(e);
			client.getConnectionManager().shutdown();
			return new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PROTOCOL,"");
		} catch (IOException e) {
			e.printStackTrace();
			AndroidUtils.write(e);
			client.getConnectionManager().shutdown();
			return new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE,"");
		}catch (Exception e) {
			// Runtime exceptions from execute or from reading the body are reported as
			// STATUS_EXCEPTION_OTHER.
			e.printStackTrace();
			AndroidUtils.write(e);
			client.getConnectionManager().shutdown();
			return new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_OTHER,"");
		}
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// client is still null if the task is cancelled before doInBackground creates it.
		if(client != null)
			client.getConnectionManager().shutdown();
	}
	protected abstract void HandleHttpResponseStatus(HttpStringResponseStatus responseStatus);

	@Override
	protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The cast holds because every return in doInBackground yields an
			// HttpStringResponseStatus.
			this.HandleHttpResponseStatus((HttpStringResponseStatus)result);
		}
	/**
	 * The map is only read when doInBackground runs, so changes made after execute may or may not
	 * be seen.
	 */
	public void setParamers(HashMap<String, String> paramers) {
		this.paramers = paramers;
	}
	
}
