/*
 * Hosts two tabs in a TabActivity: the tab with id "sub" embeds Activity_Feedback_commit and the
 * tab with id "my" embeds Activity_Feedback_show. Each indicator is inflated separately from
 * tabwidget_feedback, so each tab has its own text and icon views. These views are kept in fields
 * so the tab-change listener can swap pressed and unpressed icons.
 */
package com.vallalor.android.inds.client.biz.ui.feedback;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;

public class Activity_Feedback extends TabActivity {

	TextView txv_commitFeedback;
	TextView txv_myFeedback;

	ImageView iv_sub;
	ImageView iv_my;

	TabHost.TabSpec tab_CommitFeedback;
	TabHost.TabSpec tab_MyFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before InitTabs, because getTabHost sets up the activity's content and window
		// features must be requested before that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		InitTabs();

	}

	private void InitTabs() {
		TabHost tabHost = getTabHost();

		View tabView_commitFeedback = View.inflate(this, R.layout.tabwidget_feedback, null);
		txv_commitFeedback = (TextView) tabView_commitFeedback.findViewById(R.id.txv_tabtext);
		iv_sub = (ImageView) tabView_commitFeedback.findViewById(R.id.img_tabheader);

		Intent intent_commitFeedback = new Intent(this, Activity_Feedback_commit.class);
		tab_CommitFeedback = tabHost.newTabSpec("sub").setContent(intent_commitFeedback)
				.setIndicator(tabView_commitFeedback);

		View tabView_myFeedback = View.inflate(this, R.layout.tabwidget_feedback, null);
		txv_myFeedback = (TextView) tabView_myFeedback.findViewById(R.id.txv_tabtext);
		iv_my = (ImageView) tabView_myFeedback.findViewById(R.id.img_tabheader);

		Intent intent_myFeedback = new Intent(this, Activity_Feedback_show.class);
		tab_MyFeedback = tabHost.newTabSpec("my").setContent(intent_myFeedback).setIndicator(tabView_myFeedback);

		tabHost.addTab(tab_CommitFeedback);
		tabHost.addTab(tab_MyFeedback);

		txv_commitFeedback.setText(R.string.tab_feedback_up);
		txv_myFeedback.setText(R.string.tab_feedback_my);
		// The starting icons are set by hand: the listener is registered after the tabs are added,
		// and selecting tab 0, which is already current, does not fire it.
		iv_sub.setImageResource(R.drawable.icon_feedback_sub_press);
		iv_my.setImageResource(R.drawable.icon_feedback_my_unpress);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// These ids must match the tags given to newTabSpec; any other id leaves both
				// icons unchanged.
				if (tabId.equals("sub")) {
					iv_sub.setImageResource(R.drawable.icon_feedback_sub_press);
					iv_my.setImageResource(R.drawable.icon_feedback_my_unpress);

				} else if (tabId.equals("my")) {
					iv_sub.setImageResource(R.drawable.icon_feedback_sub_unpress);
					iv_my.setImageResource(R.drawable.icon_feedback_my_press);

				}
			}
		});

		tabHost.setCurrentTab(0);

		ViewGroup.LayoutParams params = tabHost.getTabWidget().getLayoutParams();
		// Changes the tab widget's own params object while still in onCreate, so the new height is
		// used in the first layout pass.
		params.height = getResources().getDimensionPixelSize(R.dimen.tasktab_widget_height);

	}
}
