/*
 * Builds the same form or string body as HttpSenderThread and posts it with a new
 * DefaultHttpClient. Instead of a decoded string, it hands the handler an HttpStreamResponseStatus
 * that carries the raw response stream on success and null otherwise. Because the connection
 * manager is shut down right after the handler returns, the handler must finish reading the stream
 * before it returns. Parameters and the string body must be set before start.
 */
package com.vallalor.android.inds.client.protocol.http;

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

/**
 * Sends a POST request to Url on its own thread and hands the response body
 * stream to HandleHttpResponseStatus on that thread; the connection is shut
 * down once the handler returns. requestTimeout is used for both the
 * connection and the socket timeout.
 */
public abstract class HttpSenderThreadForStream extends Thread {
	int requestTimeout;
	int responseTimeout;
	private String Url;

	private HashMap<String, String> paramers;
	/**
	 * When non-empty, this string replaces the form parameters as the request body.
	 */
	String paramString;
	public HttpSenderThreadForStream(String Url,int RequestTimeout,int ResponseTimeout) {
		super();
		this.Url = Url;
		this.requestTimeout = RequestTimeout;
		this.responseTimeout = ResponseTimeout;
		
	}
	@Override
	public void run() {
		HttpPost httpPost = new HttpPost(Url);
	        AndroidUtils.write(Url);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        try {

				// With no map, the form body is empty. Entries with an empty key are skipped.
				if(paramers != null){
					Set<String> keyset = paramers.keySet();
					Iterator<String> ite = keyset.iterator();
					while(ite.hasNext()){
						String key = ite.next();
						if(!key.equals("")){
							params.add(new BasicNameValuePair(key,paramers.get(key)));
							AndroidUtils.write(key,paramers.get(key));
						}
							
					} 
				}

				// UTF-8 form encoding, for example {"a":"x y"} becomes "a=x+y".
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();	
				AndroidUtils.write(e);
				// Error statuses carry a null stream, so handlers must check the code before
				// calling getResult.
				this.HandleHttpResponseStatus(new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_PARAMSFORMAT,null));
				return;
			}
			// The string body replaces the form entity set above.
			if(!TextUtils.isEmpty(paramString)){
				AndroidUtils.write("paramString", paramString);
				try {
					StringEntity strEntity = new StringEntity(paramString,HTTP.UTF_8);
					httpPost.setEntity(strEntity);
				} catch (UnsupportedEncodingException e) {
					this.HandleHttpResponseStatus(new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_PARAMSFORMAT,null));
					return;

				}
			}
	        
	      BasicHttpParams httpParameters = new BasicHttpParams();  
	  	  HttpConnectionParams.setConnectionTimeout(httpParameters, requestTimeout); 
	  	  HttpConnectionParams.setSoTimeout(httpParameters, requestTimeout);  
		  DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);  
	        try {
	            HttpResponse response = httpclient.execute(httpPost);
	            AndroidUtils.write("responsecode",response.getStatusLine().getStatusCode()+"");
	            // For a non-200 status, the body is not read and the handler gets a null stream.
	            if(response.getStatusLine().getStatusCode() != 200){
	            	httpclient.getConnectionManager().shutdown();
		            this.HandleHttpResponseStatus(new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_PROTOCOL,null));
	            }else{
		            // The stream reads from the live connection, so it can only be read until
		            // shutdown runs after the handler returns.
		            InputStream is = response.getEntity().getContent();
		            this.HandleHttpResponseStatus(new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_SUCCUES,is));
		            httpclient.getConnectionManager().shutdown();
	            }
	            
	        } catch (ClientProtocolException e) {
	        	// ClientProtocolException extends IOException, so it has to be caught first. Both
	        	// paths shut the client down before reporting.
	        	e.printStackTrace();
	        	AndroidUtils.write(e);
	        	httpclient.getConnectionManager().shutdown();
	        	this.HandleHttpResponseStatus(new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_PROTOCOL,null));
	        	 
	        } catch (IOException e) {
	        	e.printStackTrace();
				AndroidUtils.write(e);
				httpclient.getConnectionManager().shutdown();
	        	this.HandleHttpResponseStatus(new HttpStreamResponseStatus(HttpStreamResponseStatus.STATUS_EXCEPTION_RESPONSE,null));

	        }
		
	}
	
	
	protected abstract void HandleHttpResponseStatus(HttpStreamResponseStatus responseStatus);

	/**
	 * Read only in run, so set it before start.
	 */
	public void setParamers(HashMap<String, String> paramers) {
		this.paramers = paramers;
	}
	/**
	 * A non-empty value is sent as a UTF-8 StringEntity instead of the form parameters.
	 */
	public void setString(String s){
		this.paramString = s;
		
	}
}
