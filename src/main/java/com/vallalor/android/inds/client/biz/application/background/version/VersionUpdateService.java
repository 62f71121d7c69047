/*
 * Adds version checking to a host Service. onCreate registers a receiver for
 * "BROADCAST_CHECKVERSION", and the first onStart with a non-null intent broadcasts that action
 * with the entry point taken from the start intent. The receiver runs CtsiSoftwareVersionCheckTask
 * with a listener bound to that entry point. When an update is required, skip opens
 * Activity_VersionDialog with the new version's details. onCreate must run before onStart so the
 * receiver exists before the broadcast, and onDestroy unregisters it.
 */
package com.vallalor.android.inds.client.biz.application.background.version;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.vallalor.android.inds.client.common.application.CTSIApplication;
import com.vallalor.android.inds.client.common.baseservice.ServicePlugin;
import com.vallalor.android.inds.client.updatenew.CtsiSoftwareVersionCheckTask;
import com.vallalor.android.inds.client.updatenew.RequireUpdateVersionResponse;
import com.vallalor.android.inds.client.updatenew.VersionCheckerListener;

public  class VersionUpdateService implements ServicePlugin{
	
	Service mService;
	
	CTSIApplication application;
	
	int initType;
	
	public VersionUpdateService(Service service)    {  
		mService = service;
	} 

	@Override
	public IBinder onBind() {	 
		return null;
	}
	
	private  BroadcastReceiver receiver = new BroadcastReceiver() {
          
        @Override  
        public void onReceive(Context context, Intent intent) {   	 
        	
            // The entry point arrives with the broadcast and is -1 if the sender left it out; each
            // broadcast starts a fresh check task.
            int enterpoint = intent.getIntExtra("INTENT_BROADCAST_ENTERPOINT", -1);  //整型  
         	 
        	CtsiSoftwareVersionCheckTask check  =
					new CtsiSoftwareVersionCheckTask(mService,new MyVersionCheckListener(enterpoint));
        	
        	check.execute();
        	
        }  
  
    };  

	@Override
	public void onCreate() {	 
		
		IntentFilter filter = new IntentFilter();  
		
	    filter.addAction("BROADCAST_CHECKVERSION");// 如果还有需要监听的Action，依次添加
		mService.registerReceiver(receiver, filter);  
		
	    application = (CTSIApplication) mService.getApplication();  
	}
	
 
	
	 /**
	  * Limits the check broadcast to the first start that carries an intent; a null intent returns
	  * before the count goes up, so the next start still tries.
	  */
	 int i=0;
	 
	@Override
	public void onStart(Intent intent, int startId) {
			
		if(i==0){
			
			if(intent==null)
				return;
			
			Log.e("try to check version"," check");
 			
			Intent broadcast_intent = new  Intent("BROADCAST_CHECKVERSION");	
			
			// A missing extra gives 0, and such a check never shows the dialog, because skip opens
			// it only for entry point 2.
			initType = intent.getIntExtra("INTENT_BROADCAST_ENTERPOINT", 0);
			
			broadcast_intent.putExtra("INTENT_BROADCAST_ENTERPOINT", initType);
			 
			 mService.sendBroadcast(broadcast_intent); 
			
			i++;
			
		}
		
	
	}

	@Override
	public void onDestroy() {
		
		mService.unregisterReceiver(receiver);
 	}	 
	
	  /**
	   * Maps check outcomes to skip statuses: NoNeedUpdate passes 0 and NeedUpdate passes 2, while
	   * timeouts and other errors are only logged.
	   */
	  class MyVersionCheckListener implements VersionCheckerListener{

		  private int type;
		  
		public MyVersionCheckListener(int type){
			this.type = type;
		}
		
		@Override
		public void ResponseTimeOut() {
			Log.e("VersionUpdateService","升级服务响应超时");
		}
	
		@Override
		public void OtherException() {
			Log.e("VersionUpdateService","升级服务异常");
		}
		
		@Override
		public void PrevRequest() {
			Log.e("VersionUpdateService","开始升级检查");
		}
		
		@Override
		public void NoNeedUpdate() {	 
			Log.e("VersionUpdateService","无需升级");
			skip(type,0,null);
		}
		
		@Override
		public void NeedUpdate(RequireUpdateVersionResponse response){		 
			
			Log.e("VersionUpdateService","强制升级");
			skip(type,2,response);
		}
		
	}
	  
	  /**
	   * Returns at once for status 0 or a null response. The dialog is launched only when the
	   * entry point is 2, e.g. a start with entry point 1 runs the check but never shows the
	   * prompt.
	   */
	  private void skip(int type,int status,RequireUpdateVersionResponse response){
		  
		  if(status==0||response==null)
			  return;
		  
		  Intent intent = new Intent(mService,Activity_VersionDialog.class);
		  
		   
		  intent.putExtra("update_tobeversionfilesize_bundle", response.getSize());
		  intent.putExtra("update_summery_bundle", response.getDesc());
		  intent.putExtra("update_name_bundle", response.getVersion());
		  intent.putExtra("update_edittime_bundle", response.getTime());
		  intent.putExtra("update_tobeversionurl_bundle",response.getUrl());
	 
		  
		  if(type==2){
			  // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
			  // context rather than an Activity.
			  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  mService.startActivity(intent); 
		  }
	 
	  }

	 
	
}
