/*
 * Shown after a crash. When it starts, it asks the application for a single-button dialog;
 * pressing that button broadcasts the Broadcast_close_application action and finishes this
 * activity.
 */
package com.vallalor.android.inds.client.common.application;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;

/**
 * 响应CrashHandler，提示出错并发送关闭程序的广播
 */
public class Activity_CrashResponse extends BaseSimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("here", "123");
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// This runs in onStart, so the dialog is requested again whenever the activity restarts.
		getDefaultApplication().ShowSimpleDialog(this, "出错啦", "程序出错啦，请关闭后重试或拨打热线电话求助", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//发送广播关闭程序
				
				Intent intent = new Intent("Broadcast_close_application");
				Activity_CrashResponse.this.sendBroadcast(intent);
				
				finish();//关闭处理界面				
			}
		});
	}	
}
