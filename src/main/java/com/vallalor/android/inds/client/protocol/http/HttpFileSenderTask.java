/*
 * Uploads files and text fields as one multipart POST on an AsyncTask background thread, then
 * hands a status to the subclass's HandleHttpResponseStatus on the UI thread. setParamers and
 * setFileInfos must be called before execute. A Timer started just before the request fires after
 * 60 seconds and, if hasResponsed is still false, reports status 5 through onProgressUpdate. Any
 * reply, whatever its HTTP code, counts as success with its body as the message, and thrown
 * exceptions map to protocol, response or other statuses.
 */
package com.vallalor.android.inds.client.protocol.http;

import android.os.AsyncTask;
import android.util.Log;

import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.util.AndroidUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public abstract class HttpFileSenderTask extends AsyncTask
{
	private String Url;
	int requestTimeout;
	int responseTimeout;
	private HashMap<String, String> paramers;
	String[] fileInfos;
	String fileParamer;
	DefaultHttpClient client;
	HttpFileSenderTask self;
	/**
	 * volatile because it is written on the background thread and read on the Timer thread and the
	 * UI thread.
	 */
	volatile boolean hasResponsed = false;
	/**
	 * A cancelled Timer refuses new tasks and the single guardTimerTask can be scheduled only
	 * once, so each instance serves one request.
	 */
	private Timer guardTimer = new Timer();
	public HttpFileSenderTask(String url, int requestTimeout, String fileParamer) {
		Url = url;
		this.requestTimeout = requestTimeout;
		// The constructor takes no response timeout; uploads always use the value from G.
		this.responseTimeout = G.INSTANCE_HTTP_UPLOADFILE_TIMEOUT;
		this.fileParamer = fileParamer;
		// self lets the anonymous timer task reach this instance's publishProgress.
		self = this;
	}
	/**
	 * Runs on the Timer's own thread, not the UI thread. If no response has arrived it has
	 * onProgressUpdate report status 5 on the UI thread. A later response still delivers a second
	 * status through onPostExecute.
	 */
	private TimerTask guardTimerTask = new TimerTask()
	{
		public void run(){
			if (!hasResponsed)
				self.publishProgress();
		}
	};
	@Override
	protected void onProgressUpdate(Object... values) {
		// Checked again on the UI thread, since a response may arrive between the timer firing and
		// this callback running.
		if (!hasResponsed)
			HandleHttpResponseStatus(new HttpStringResponseStatus(5, ""));
	}
	public boolean hasResponsed()
	{
		return this.hasResponsed;
	}
	protected HttpStringResponseStatus doInBackground(Object[] params) {
		HttpPost post = new HttpPost(Url);
		BasicHttpParams httpParameters = new BasicHttpParams();		
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				requestTimeout);
		// responseTimeout limits each wait for data on the connection.
		HttpConnectionParams.setSoTimeout(httpParameters, responseTimeout);
		
		client = new DefaultHttpClient(httpParameters);
		HttpResponse response = null;
		client.getConnectionManager().closeExpiredConnections();
		MultipartEntity reqEntity = new MultipartEntity();
		HttpStringResponseStatus status;
		try {
			
		if (paramers != null) {
					Set<String> keyset = paramers.keySet();
					Iterator<String> ite = keyset.iterator();
					while (ite.hasNext()) {
						String key = ite.next();
						// Empty keys are skipped; every other entry becomes a UTF-8 text part
						// named by its key.
						if (!key.equals("")) {
							StringBody param = new StringBody(paramers.get(key),
									Charset.forName("UTF-8"));
							reqEntity.addPart(key, param);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PARAMSFORMAT, "");
			}
		
			if (fileInfos != null) {
			
			// All files share the same part name, so the server receives them as repeated fields
			// under fileParamer.
			for(String filePath:fileInfos){
			// add each file as a part under the file parameter name
				FileBody file = new FileBody(new File(filePath));
				reqEntity.addPart(fileParamer, file)
				;
			}} 
	
		post.setEntity(reqEntity);
		// report a timeout (status 5) if no response has arrived after 60 seconds
		guardTimer.schedule(this.guardTimerTask, 60000);
		
		try{
			response = client.execute(post);
			// Set before the body is read, so once execute returns the timer can no longer report
			// a timeout, even if reading the body then fails.
			hasResponsed = true;
			String reciveMsg = EntityUtils.toString(response.getEntity(), "UTF-8");
			Log.i("HttpFileSenderTask",reciveMsg);
			AndroidUtils.write("HttpFileSenderTask:" + reciveMsg);
			client.getConnectionManager().shutdown(); 
			// Cancelling the timer also drops the pending guard task if the 60 seconds have not
			// yet passed.
			guardTimer.cancel();
			
			status = new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_SUCCUES,
					reciveMsg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			guardTimer.cancel();
			client.getConnectionManager().shutdown(); 
			status = new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_PROTOCOL, "");
		} catch (IOException e) {
			e.printStackTrace();
			guardTimer.cancel();
			client.getConnectionManager().shutdown(); 
			status = new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_RESPONSE, "");
		}catch(Exception e){
            e.printStackTrace();
            guardTimer.cancel();
            client.getConnectionManager().shutdown();
            status = new HttpStringResponseStatus(HttpStringResponseStatus.STATUS_EXCEPTION_OTHER, "");
		}
		
		return status;
	}
	@Override
	protected void onCancelled() {
		// client is only assigned in doInBackground, so it is null if the task is cancelled before
		// that runs.
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
		guardTimer.cancel();
		super.onCancelled();
		
	}

	protected abstract void HandleHttpResponseStatus(
			final HttpStringResponseStatus status);

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		HandleHttpResponseStatus((HttpStringResponseStatus) result);		
	}

	public void setParamers(HashMap<String, String> paramers) {
		this.paramers = paramers;
	}

	public void setFileInfos(String[] fileInfos){
		
		this.fileInfos = fileInfos;
	}
	
}
