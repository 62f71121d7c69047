/*
 * Shows a non-cancelable upgrade prompt built from the intent extras sent by VersionUpdateService.
 * On request it downloads the new APK, checks its signatures and hands it to the system package
 * installer. Choosing upgrade starts DownLoadNewApkTask, which streams the file to
 * VERSION_LOCAL_APKSAVEPATH while driving the shared progressDialog; its integer result selects
 * the follow-up in onPostExecute. Closing, cancelling or a failed download sends the
 * "Broadcast_close_application" broadcast rather than just finishing this screen.
 */
package com.vallalor.android.inds.client.biz.application.background.version;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.updatenew.VersionFinal;
import com.vallalor.android.inds.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Activity_VersionDialog extends BaseSimpleActivity {

	  private String summary;
	  private String vname;
	  private String url ;
	  private Long fileSize;
	  private int status;
	  private String editTime;
	  
	/**
	 * Result codes returned by doInBackground and switched on in onPostExecute; Cancel means the
	 * loop stopped on the flag, and Timeout is returned for any IOException, not only for
	 * timeouts.
	 */
	private final int Failed = -1;
	 private final int Success = 1;
	 private final int Cancel = 2;
	 private final int Timeout = 3;
	 
	 ProgressDialog progressDialog;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// These keys match the extras written in VersionUpdateService.skip; a missing size extra
		// leaves fileSize at 0.
		url = this.getIntent().getStringExtra("update_tobeversionurl_bundle");
		vname =  this.getIntent().getStringExtra("update_name_bundle");
		summary  =  this.getIntent().getStringExtra("update_summery_bundle");
		fileSize = this.getIntent().getLongExtra("update_tobeversionfilesize_bundle", 0);
		status = this.getIntent().getIntExtra("update_status_bundle", 0);
		editTime =  this.getIntent().getStringExtra("update_edittime_bundle");
 			// initDlg must come first because the prompt's upgrade button and the download task
 			// both use progressDialog.
 			this.initDlg();
			Dialog_Version dlg = 	new Dialog_Version("版本升级");
			dlg.show();
 		
  
	}

 
	 /**
	  * Background download whose canceled flag is set on the UI thread by the cancel button; the
	  * read loop checks the flag once per chunk.
	  */
	 class DownLoadNewApkTask extends AsyncTask<Object, Integer, Integer>{
		 
		 
		 private boolean canceled = false;
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
 				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					
 					InputStream is = response.getEntity().getContent();
					
					if (is == null) {
						throw new RuntimeException("stream is null");
					}	
					
					// Any earlier download is removed and the parent folders are created, so the
					// write always starts from an empty file.
					File file = new File(VersionFinal.VERSION_LOCAL_APKSAVEPATH);
					if(file.exists())
						file.delete();
					
					FileUtil.createFileAndForders(VersionFinal.VERSION_LOCAL_APKSAVEPATH);
					
					FileOutputStream fos = new FileOutputStream(VersionFinal.VERSION_LOCAL_APKSAVEPATH);
					
 					byte[] buf = new byte[2*1024];
					int len;
					
					long downLoadFileSize = 0;
					int downLoadProgress =0;
					
					publishProgress(0);
					
					// Reads 2 KB at a time until end of stream or cancellation, sleeping 50 ms
					// after each chunk, which spaces out the writes and the progress updates.
					while ((len = is.read(buf)) > 0&&!canceled == true) {
						fos.write(buf, 0, len);
											
						downLoadFileSize+= len;
						
						// Percentage of the expected size, e.g. 51,200 of 204,800 bytes gives 25;
						// with a fileSize of 0 the double division gives Infinity, which the int
						// cast turns into Integer.MAX_VALUE.
						downLoadProgress = (int) (((double) downLoadFileSize / fileSize) * 100);
						
						publishProgress(downLoadProgress); 
						
						if(downLoadFileSize>=fileSize)
							publishProgress(100); 
						
						Thread.sleep(50L);
						
					}
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
										
					client.getConnectionManager().shutdown();
					
					// Both a finished and a cancelled download have closed the streams and shut
					// the client down by this point; only the flag decides the code.
					if(!canceled)
					return Success;
					else
						return Cancel;

				}else
				{
 					return Failed;
				}
					

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				
 				return Failed;
			} catch (IOException e) {
				
				// Network and file errors both end here and are shown to the user as a connection
				// problem.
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
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			progressDialog.dismiss();

			
			// Runs on the UI thread; the progress dialog is already dismissed for every outcome.
			switch (result) {
			case Failed:
				
				getDefaultApplication().ShowSimpleDialog(Activity_VersionDialog.this, "版本升级", "升级失败:升级服务异常", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						task.canceled = true;
						
						getDefaultApplication().showToast("升级失败,程序退出");
						
						Intent serviceIntent = new Intent("Broadcast_close_application");
						sendBroadcast(serviceIntent);
					}
				});
				
				break;
				
			case Timeout:
				
				Dialog_Version dlg = 	new Dialog_Version("网络链接");
				dlg.show();
					
				 getDefaultApplication().ShowErrorAlertDialog(Activity_VersionDialog.this, "版本升级", "升级失败:升级连接超时,请您选择较好的网络信号环境或检查网络配置");
 				break;
				
			case Success:
				
				File file = new File(VersionFinal.VERSION_LOCAL_APKSAVEPATH);
				// The file is installed only if it exists and is signed with exactly the same
				// signature set as this app; otherwise it is deleted and an error is shown, and
				// the activity stays open.
				if (!file.exists() || !hasInstalledAppSignatures(file)) { 
					
					if (file.exists())
						file.delete();
					
					 getDefaultApplication().ShowErrorAlertDialog(Activity_VersionDialog.this, "版本验证", "升级失败:升级服务异常");
				
					return;
					
				}
				
								
				File apkFile = new File(VersionFinal.VERSION_LOCAL_APKSAVEPATH); 
				
				getDefaultApplication().showToast("下载@vname版本软件成功，开始进行安装".replace("@vname", vname));
								
				Uri uri = Uri.fromFile(apkFile);   	     
				
				Intent   intent   =   new   Intent(Intent.ACTION_VIEW,uri);   
 
		 
				intent.setData(uri); 
	  
				// Grants read access on the file Uri to the explicitly named system installer
				// component.
				intent.addFlags(   Intent.FLAG_GRANT_READ_URI_PERMISSION);   
				
				 intent.setClassName("com.android.packageinstaller","com.android.packageinstaller.PackageInstallerActivity");
				
				startActivity(intent);
				
				// This screen closes once the installer has been launched.
				finish();
				
				break;
				
			// Nothing is needed here, because the cancel button already sent the close broadcast.
			case Cancel:
				
				break;
			default:
				
				break;
			}
			
		}
		 
		 
	 }
	 
	
	
		/**
		 * Builder for the upgrade prompt, showing version, edit time, summary and size with close
		 * and upgrade buttons; setCancelable(false) stops the back key from dismissing it.
		 */
		class Dialog_Version extends AlertDialog.Builder{
		 
		 
			LinearLayout view ;
			
			
			public Dialog_Version(String titile){
				
			 
				super(Activity_VersionDialog.this);
				
				LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				view =	 (LinearLayout) inflater.inflate(R.layout.dialog_version, null);
				 
		  
				TextView txv_toptitle = (TextView) view.findViewById(R.id.txv_toptitle);
				TextView txv_edittime = (TextView) view.findViewById(R.id.txv_edittime);
  				TextView txv_filesize = (TextView) view.findViewById(R.id.txv_filesize);
				TextView txv_flag = (TextView) view.findViewById(R.id.txv_flag);
				TextView txv_summery = (TextView) view.findViewById(R.id.txv_summery);
				
				txv_toptitle.setText("定位调度服务助手V"+vname);
				txv_edittime.setText(editTime);
				txv_summery.setText(summary);
				// Size in whole kilobytes by truncating division, e.g. 1,536,500 bytes shows as
				// 1500kb.
				int size = (int)(fileSize/1024) ;
				txv_filesize.setText(size+"kb");
 				
				txv_flag.setText("版本升级");
				
				this.setNegativeButton("关闭系统", exitListener);
				this.setPositiveButton("升级", updateListener);
				this.setView(view);
				this.setTitle(titile);
 				this.setCancelable(false);
			}
			
		
					
	 }
			
		private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
 
				
				Activity_VersionDialog.this.finish();
			}
		};
		
		private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener(){
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
 
				// Closing asks the application to shut down by broadcast instead of only finishing
				// this activity.
				Intent serviceIntent = new Intent("Broadcast_close_application");
				sendBroadcast(serviceIntent);
				
			}
		};
		
		/**
		 * Holds the running download so the cancel button and the failure dialog can set its
		 * canceled flag; it stays null until upgrade is pressed.
		 */
		DownLoadNewApkTask task;
		
		private DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener(){
		 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				 getDefaultApplication().showToast("开始下载@vname版本安装文件".replace("@vname", vname));
				 
				 progressDialog.setProgress(0);     //初始化进度
				 
 				 // A new task is created on every press because an AsyncTask instance can be
 				 // executed only once.
 				 DownLoadNewApkTask task =  new DownLoadNewApkTask();
 				 
 				 Activity_VersionDialog.this.task = task;
				 
 				 task.execute();
  
			}
		};
		
		 /**
		  * Compares the archive's signers with the installed app's signers as sets, so their order
		  * does not matter; a missing or empty array, or a failed package lookup, counts as a
		  * mismatch.
		  */
		 private boolean hasInstalledAppSignatures(File apk) {
			 PackageManager pm = getPackageManager();
			 PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			 if (archive == null || archive.signatures == null || archive.signatures.length == 0)
				 return false;
			 try {
				 PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				 if (installed.signatures == null || installed.signatures.length == 0)
					 return false;
				 return new HashSet<Signature>(Arrays.asList(installed.signatures))
						 .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
			 } catch (PackageManager.NameNotFoundException e) {
				 return false;
			 }
		 }
		
		 /**
		  * Reuses an existing dialog; the horizontal style with indeterminate off shows the 0 to
		  * 100 values published by the task.
		  */
		 private void initDlg() {
		        if(progressDialog == null)
		        {
		        	progressDialog = new ProgressDialog(this);
		        }
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        progressDialog.setTitle("提示");    
		  
		        progressDialog.setMessage("下载文件中……");
		  
		        progressDialog.setIndeterminate(false);    
		 
		        progressDialog.setCancelable(false); 
		        
		        progressDialog.setButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// Setting the flag stops the loop at its next chunk check; the close
						// broadcast is sent at once, without waiting for the task to finish.
						task.canceled = true;
						
						getDefaultApplication().showToast("取消升级,程序退出");
						
						Intent serviceIntent = new Intent("Broadcast_close_application");
						sendBroadcast(serviceIntent);
						
					}
				});

		    }
}
