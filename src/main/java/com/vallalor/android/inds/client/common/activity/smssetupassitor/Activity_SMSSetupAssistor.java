/*
 * Downloads the file at the URL given as the launching intent's data string into a folder on the
 * SD card. It shows a spinner while connecting and a horizontal progress dialog while bytes
 * arrive. onCreate checks the card and starts an AsyncTask, which sends a GET, takes a file name
 * from the Content-Disposition header and picks a free name by adding "(n)" before the first dot.
 * It then streams the body to disk and returns a result code, and onPostExecute acts on that code:
 * a toast and finish, a retry-or-close dialog, or a close-only dialog. The task, HTTP client and
 * progress dialog are activity fields shared with the cancel listeners.
 */
package com.vallalor.android.inds.client.common.activity.smssetupassitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.vallalor.android.inds.client.common.application.CTSIApplication;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Activity_SMSSetupAssistor extends Activity {
	
	/**
	 * Built in the constructor, so its messages run on the thread that creates the activity; this
	 * lets the background task show or hide the spinner without touching views itself.
	 */
	protected Handler baseHandler;
	private ProgressDialog spinnerDialog;
	private final int showPDialog = 1;
	private final int dissmissPDialog = 2;
	CTSIApplication application;
	String url;
	String storeDirectory;
	// 下载任务
	DownLoadNewApkTask task;
	// 下载进度对话框
	Dialog_Download progressDialog;
	// 网络数据请求基类
	HttpClient client;
	private final int Timeout_Connection = 30000;// 30s
	private final int Timeout_Socket = 5000;// 5s

	/**
	 * Posts a message rather than touching the dialog, so it can be called from onPreExecute and
	 * from doInBackground alike.
	 */
	public void showSpinnerDialog(String text) {
		Message msg = baseHandler.obtainMessage();
		msg.what = showPDialog;
		msg.obj = text;
		baseHandler.sendMessage(msg);
	}

	public void dismissSpinnerDialog() {
		Message msg = baseHandler.obtainMessage();
		msg.what = dissmissPDialog;
		this.baseHandler.sendMessage(msg);
	}
	
	public Activity_SMSSetupAssistor(){
		baseHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// One ProgressDialog is kept and reused; each show message replaces its text and
				// re-attaches exitListener to its cancel button.
				case showPDialog:
					if (spinnerDialog == null) {
						spinnerDialog = new ProgressDialog(Activity_SMSSetupAssistor.this);
					}
					spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					spinnerDialog.setMessage(msg.obj.toString());
					spinnerDialog.setCancelable(false);
					spinnerDialog.setButton("取消",exitListener);
					if (!spinnerDialog.isShowing()) {
						spinnerDialog.show();
					}
					break;
				case dissmissPDialog:
					if (spinnerDialog != null&&spinnerDialog.isShowing()) {
						spinnerDialog.dismiss();
					}
					break;
				default:
					break;

				}
				return true;
			}
		});
	}
	
	/**
	 * Shared by the spinner, the no-card dialog, the retry dialog's close button and the
	 * not-a-download dialog. With no task or client yet, as on the no-card path, it only shows the
	 * toast, dismisses and finishes.
	 */
	private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(task!=null&&task.getStatus()!=AsyncTask.Status.FINISHED)
			{
				task.cancel(true);
			}
			if(client!=null){
				client.getConnectionManager().shutdown();
			}
			Toast.makeText(Activity_SMSSetupAssistor.this, "取消下载", Toast.LENGTH_LONG).show();
			dialog.dismiss();
			finish();
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		application=(CTSIApplication)getApplication();
		url=this.getIntent().getDataString();
		storeDirectory =AndroidUtils.GetSDCardPath()+"/CtsiDownload";
		// The dialog's button runs exitListener, so the activity closes without starting any
		// download.
		if(!AndroidUtils.IsSDCardAvailable()){
			application.ShowSimpleDialog(Activity_SMSSetupAssistor.this, "异常", "未检测到SD卡,无法保存文件", exitListener);
			return;
		}
		else {
			startDownload();
		}
	}
	/*********************************************************************************************************************************************
	 * 所需的异步线程任务
	 * 
	 */
	// 根据Content-Disposition解析filename ,根据filename判断是否存在，存在则重命名，不存在则直接使用
	// 建立文件后，根据content-Length文件大小和输出流的写入数量来更新progressDialog

	private void startDownload(){
		// A new task is made on every call because an AsyncTask can execute only once;
		// retryListener depends on this.
		task = new DownLoadNewApkTask();
		task.execute();
	}
	
	/**
	 * Progress values are percentages, except -1, which asks the UI thread to create and show the
	 * progress dialog.
	 */
	class DownLoadNewApkTask extends AsyncTask<Object, Integer, Integer> {
		private final String header_params_Content_Length = "Content-Length";
		private final String header_params_Content_Disposition = "Content-Disposition";
		private final String header_params_Content_Type="Content-Type";
		private final String content_type_download="application/x-msdownload";
		/**
		 * Set by the progress dialog's cancel button and checked between buffer reads, so the loop
		 * stops after the current chunk.
		 */
		private boolean canceled=false;
		String filename;
		long filesize;
		String storepath;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showSpinnerDialog("服务器连接中...");
		}
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpParams httpParameters = new BasicHttpParams();
				// 设置请求超时
				HttpConnectionParams.setConnectionTimeout(httpParameters,Timeout_Connection);
				// 设置读取数据超时
				HttpConnectionParams.setSoTimeout(httpParameters, Timeout_Socket);
				httpGet.setParams(httpParameters);
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() != 200) {// 该代码会作为返回结果返回给onPostExceute
					return Failed;
				} else {
					// Called from the background thread; the handler moves the dismissal onto the
					// UI thread.
					dismissSpinnerDialog();
					InputStream stream = response.getEntity().getContent();
					if (stream != null) {
						// 解析filename
						// 原值形如：Content-Disposition:
						// attachment;filename=xxx.apk
						// 处理：	抽取filename后置换slash为下划线(文件名不得出现)
						// 		以第一个点把文件名分为前后两部分
						// 用于出现相同文件名的处理
						Header[] headers = response
								.getHeaders(header_params_Content_Disposition);
						if (headers != null&& headers.length > 0) {
							// Takes the text after the first '=' up to the next ';' or '=', drops
							// its quotes and turns '/' into '_'. A header with no '=' throws and
							// ends as Failed.
							filename = headers[0].getValue()
									.split("=")[1].split(";")[0].trim().replace("\"", "").replace("/", "_");
							filesize = response.getEntity()
									.getContentLength();
							//解析储存路径
							storepath = storeDirectory +"/"+ filename;
							// Splits at the first dot: for "report.v2.apk" an existing file gives
							// "report(1).v2.apk", then "report(2).v2.apk". A name with no dot
							// makes indexOf return -1, substring throws, and the task ends as
							// Failed.
							String prev_filename=filename.substring(0, filename.indexOf("."));
							String sub_filename=filename.substring(filename.indexOf("."));
							int copyNumber=0;
							while((new File(storepath)).exists())
							{
								copyNumber++;
								filename=prev_filename+"("+copyNumber+")"+sub_filename;
								storepath = storeDirectory +"/"+ filename;
							}
							// 显示下载进度对话框
							publishProgress(new Integer[]{-1});
							FileUtil.createFileAndForders(storepath);
							// The name was just checked to be free, so this creates a new file
							// rather than overwriting one.
							FileOutputStream fos =new FileOutputStream(storepath);
							int length;
							byte[] buf = new byte[2 * 1024];
							long downLoadFileSize = 0;
							publishProgress(new Integer[]{0});
							// Ends when read signals end of stream or after the chunk in which
							// canceled was seen.
							while ((length = stream.read(buf)) > 0&&!canceled) {

								fos.write(buf, 0, length);
								downLoadFileSize += length;
								// Percent of the size sent in Content-Length; e.g. 3072 of 10240 bytes
								// gives 30.
								int downLoadProgress = (int)(((double)downLoadFileSize/(double)filesize)* 100);
								publishProgress(new Integer[]{ downLoadProgress });
								// Once the byte count reaches Content-Length, 100 is published
								// again.
								if (downLoadFileSize >= filesize)
									publishProgress(new Integer[]{100});
								// With a 2048-byte buffer and a 50 ms pause per chunk, throughput
								// stays at or below about 40 KB per second.
								Thread.sleep(50);
							}
							if (fos != null) {
								fos.close();
							}
							if (stream != null) {
								stream.close();
							}
							client.getConnectionManager().shutdown();
							// The partial file is removed. Cancel gets no handling in
							// onPostExecute because the cancel button has already finished the
							// activity.
							if(canceled){
								File file=new File(storepath);
								if(file.exists()){
									file.delete();
								}
								return Cancel;
							}
							else
							return Success;
						}
						else
						{
							// No Content-Disposition header means the response is not treated as a
							// file download.
							client.getConnectionManager().shutdown();
							return NotFileDownload;
						}
					}else
					{
						// Caught by the general handler below and reported as Failed.
						throw new RuntimeException("stream is null");
					}
				}
			}

			catch (ClientProtocolException e) {
				e.printStackTrace();
				return Failed;
			} catch (IOException e) {
				e.printStackTrace();
				return Timeout;
			} catch (Exception e) {
				e.printStackTrace();
				return Failed;
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// filename and filesize were set in doInBackground before -1 was published, so the
			// dialog shows their values.
			if(values[0]==-1){
				progressDialog=new Dialog_Download(filename,filesize);
				progressDialog.show();
			}
			else {
				// Percentages go straight to the progress bar, whose default maximum is 100.
				progressDialog.setProgress(values[0]);
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case Success:
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				Toast.makeText(Activity_SMSSetupAssistor.this,"文件下载完毕 ,保存位置:"+storepath,Toast.LENGTH_LONG).show();
				finish();
				break;
			case Failed:
				// storepath is null if the failure came before a name was chosen. Deleting the
				// partial file lets a retry reuse the same name instead of adding a "(1)" suffix.
				if(!TextUtils.isEmpty(storepath)){
					File file=new File(storepath);
					if(file.exists()){
						file.delete();
					}
				}
				Toast.makeText(Activity_SMSSetupAssistor.this, "文件下载失败",Toast.LENGTH_LONG).show();
				// Retry runs startDownload with a fresh task; close runs exitListener.
				ShowRetryDialog("下载错误", "文件服务器响应异常,是否尝试重新下载？", retryListener, exitListener);
				break;
			case NotFileDownload:
				{
					if(!TextUtils.isEmpty(storepath)){
						File file=new File(storepath);
						if(file.exists()){
							file.delete();
						}
					}
					Toast.makeText(Activity_SMSSetupAssistor.this, "文件下载失败",Toast.LENGTH_LONG).show();
					application.ShowSimpleDialog(Activity_SMSSetupAssistor.this, "下载失败",
							"这不是一个标准的文件下载链接", exitListener);
				}
				break;
			case Timeout:
				if(!TextUtils.isEmpty(storepath)){
					File file=new File(storepath);
					if(file.exists()){
						file.delete();
					}
				}
				Toast.makeText(Activity_SMSSetupAssistor.this, "文件下载超时",Toast.LENGTH_LONG).show();
				ShowRetryDialog("下载超时", "下载超时,是否尝试重新下载？", retryListener, exitListener);
				break;
			case Cancel:
				break;
			}
		}
	}
	/**
	 * 文件下载进度对话框类
	 * @形参 下载的文件名、下载的文件大小（用于计算百分比）
	 */
	class Dialog_Download extends ProgressDialog{
		/**
		 * Kept for callers; the bar itself takes percentages.
		 */
		long filesize;
		public Dialog_Download(String filename,long bytes){
			super(Activity_SMSSetupAssistor.this);
			filesize=bytes;
			// Integer division truncates, so 1500 bytes shows as 1kb and anything under 1024 bytes
			// as 0kb.
			int kb=(int)(bytes/1024);
			this.setTitle("下载");
			this.setMessage("下载文件："+ filename + "\r\n文件大小："+kb+"kb");
			
			this.setCancelable(false);
			this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.setIndeterminate(false);
			this.setCancelable(false);
			this.setButton("取消",new	DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Toast.makeText(Activity_SMSSetupAssistor.this, "文件下载取消", Toast.LENGTH_LONG).show();
					// The running loop sees this after its next read, deletes the partial file and
					// returns Cancel. finish then runs without waiting for that.
					task.canceled=true;
					finish();
				}
			});
		}
	}
	/**
	 * 下载失败后用以提示重试下载的弹出对话框
	 * @param title
	 * @param msg
	 * @param ok_listener
	 * @param no_listener
	 */
	private void ShowRetryDialog(String title, String msg,
									DialogInterface.OnClickListener ok_listener,
									DialogInterface.OnClickListener no_listener) {
		// Not cancelable, so the user must choose retry or close.
		AlertDialog.Builder retryDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setPositiveButton("重试", ok_listener)
				.setNegativeButton("关闭",no_listener)
				.setMessage(msg).setCancelable(false);
		retryDialog.show();
	}
	/**
	 * Result codes of the download task. Failed shares -1 with the show-dialog progress flag, but
	 * the two travel through separate callbacks.
	 */
	private final int Failed=-1;
	private final int Success=1;
	private final int Cancel=2;
	private final int Timeout=3;
	private final int NotFileDownload=4;
	private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The new task overwrites the task field and, when it publishes -1, the progressDialog
			// field.
			startDownload();
		}
	};

}
