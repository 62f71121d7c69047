/*
 * Hosts two tabs, "new" and "saved", each running its own activity, with custom indicator views
 * whose header images act as the selection state. Selecting "new" shows the new header as normal
 * and the saved header as pressed; any other tab inverts this. The first tab is shown at start,
 * and the tab widget height is set from a dimension resource.
 */
package com.vallalor.android.inds.client.biz.ui.infocollection;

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

public class TabActivity_DailyRecord extends TabActivity {

  ImageView img_new = null;
  ImageView img_saved = null;
  TabHost.TabSpec tab_NewRecords;
  TabHost.TabSpec tab_SavedRecords;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RecordOperation.addRecord(this, "work");
    // The window feature must be requested before any content is set, and InitTabs adds the tab
    // content afterwards.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    InitTabs();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  private void InitTabs() {
    TabHost tabHost = getTabHost();
    // 初始化内部的固定标签
    Intent intent_New = new Intent(this, Activity_DailyRecords_New.class);
    View tabView_new = View.inflate(this, R.layout.tabwidget_dailyrecord_templates, null);
    View tabView_saved = View.inflate(this, R.layout.tabwidget_dailywork_saved, null);

    img_new = (ImageView) tabView_new.findViewById(R.id.img_tabheader);
    img_saved = (ImageView) tabView_saved.findViewById(R.id.img_tabheader);

    tab_NewRecords = tabHost.newTabSpec("new").setContent(intent_New).setIndicator(tabView_new);

    Intent intent_Saved = new Intent(this, Activity_DailyRecords_Saved.class);
    tab_SavedRecords = tabHost.newTabSpec("saved").setContent(intent_Saved).setIndicator(tabView_saved);
    tabHost.addTab(tab_NewRecords);
    tabHost.addTab(tab_SavedRecords);

    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
      @Override
      public void onTabChanged(String tabId) {
      	// Any tab id other than "new" gets the inverted image pair.
      	if(tabId.equals("new")){
      		 img_new.setImageResource(R.drawable.tab_header_dialy_new_normal);
             img_saved.setImageResource(R.drawable.tab_header_dialy_save_pressed);
      	}else {
      		img_new.setImageResource(R.drawable.tab_header_dialy_new_pressed);
            img_saved.setImageResource(R.drawable.tab_header_dialy_save_normal);
		}

      }
    });
    // Sets the "new" state directly, because the first addTab already made tab 0 current, so
    // setCurrentTab(0) does not call the listener.
    img_new.setImageResource(R.drawable.tab_header_dialy_new_normal);
    img_saved.setImageResource(R.drawable.tab_header_dialy_save_pressed);
    tabHost.setCurrentTab(0);

    ViewGroup.LayoutParams params = tabHost.getTabWidget().getLayoutParams();
    // Sets the tab widget height, in pixels, from the tasktab_widget_height dimension.
    params.height = getResources().getDimensionPixelSize(R.dimen.tasktab_widget_height);

  }

}
