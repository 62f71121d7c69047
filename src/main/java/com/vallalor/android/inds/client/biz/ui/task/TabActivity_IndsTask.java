/*
 * Hosts two tabs, one for unfinished tasks and one for finished tasks, each running its own
 * activity. It records a "task" entry on creation and builds custom tab indicators. A tab-change
 * listener swaps the indicator images, and the tab widget height is set from the same dimension
 * Activity_FinishedTask subtracts when sizing its pages.
 */
package com.vallalor.android.inds.client.biz.ui.task;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;

/**
 * 任务进度查询主界面控制.
 */
public class TabActivity_IndsTask extends TabActivity {

	TabHost.TabSpec tab_UnfinishTask, tab_FinishedTask;
	
	ImageView img_unfinish;
	ImageView img_finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Called with the label "task" before the tabs are built.
		RecordOperation.addRecord(this, "task");
		InitTabs();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/***
	 * 标签的统一处理
	 */
	private void InitTabs() {
		TabHost tabHost = getTabHost();

		Intent intent_Unfinish = new Intent(this,Activity_UnfinishTask.class);
		View tabView_unfinish = View.inflate(this,R.layout.tabwidget_task_todo,null);
		View tabView_finished = View.inflate(this,R.layout.tabwidget_task_done,null);
		
		img_unfinish = (ImageView) tabView_unfinish.findViewById(R.id.img_tabheader);
		img_finished = (ImageView) tabView_finished.findViewById(R.id.img_tabheader);
		
		tab_UnfinishTask = tabHost.newTabSpec("unfinish").setContent(intent_Unfinish).setIndicator(
				tabView_unfinish);

		Intent intent_Finished = new Intent(this,Activity_FinishedTask.class);
		tab_FinishedTask = tabHost.newTabSpec("finished").setContent(intent_Finished).setIndicator(
				tabView_finished);

		tabHost.addTab(tab_UnfinishTask);
		tabHost.addTab(tab_FinishedTask);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Ids are the tags given to newTabSpec, "unfinish" and "finished".
				if (tabId.equals("unfinish")) {
					img_unfinish.setImageResource(R.drawable.todo_normal);
					img_finished.setImageResource(R.drawable.done_pressed);
				} else {
					img_unfinish.setImageResource(R.drawable.todo_pressed);
					img_finished.setImageResource(R.drawable.done_normal);
				}
			}
		});
		// The images are set by hand because the change listener is not called for the first tab,
		// which is already current.
		img_unfinish.setImageResource(R.drawable.todo_normal);
		img_finished.setImageResource(R.drawable.done_pressed);
		tabHost.setCurrentTab(0);
		
		ViewGroup.LayoutParams params = tabHost.getTabWidget().getLayoutParams();
		// This height in pixels is the same tasktab_widget_height resource Activity_FinishedTask
		// subtracts when it works out rows per page.
		params.height = getResources().getDimensionPixelSize(R.dimen.tasktab_widget_height);
	}

}
