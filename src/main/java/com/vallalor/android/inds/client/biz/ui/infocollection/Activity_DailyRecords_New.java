/*
 * Shows the stored templates as a paged list: tapping a row logs a record event and opens the
 * detail screen for that template. onCreate builds the list and its footer and works out how many
 * rows fit on one page. Each onStart reloads the templates on a background task into one shared
 * PageView. The footer's current page decides which slice the adapter shows. Item ids are absolute
 * indexes, so a click can look up its template across the whole result.
 */
package com.vallalor.android.inds.client.biz.ui.infocollection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.TemplateInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.TemplateImp;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.biz.entity.Inds_Template;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.layout.PageView;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;

import java.util.List;

public class Activity_DailyRecords_New extends BaseSimpleActivity {

	LayoutInflater inflater;
	LinearLayout layout_newRecords; 
	ListView listview_newrecords; 
	int pageNum;// 列表每页的记录条数
	PageViewFooter view_footer;
	TemplateInterface templateImp; 
	PageView<Inds_Template> pgv_templateList; 
	NewRecordsAdapter adaper_templateList;  
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		layout_newRecords = new LinearLayout(this);
		listview_newrecords = new ListView(this);
		listview_newrecords.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_top_to_bottom_slide));
		listview_newrecords.setBackgroundColor(getResources().getColor(R.color.background));
		
		layout_newRecords.addView(listview_newrecords,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		layout_newRecords.setBackgroundColor(getResources().getColor(R.color.background));
  
		setContentView(layout_newRecords); 
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int clientHeight = AndroidUtils.GetHeightOfClient(this);
		// Screen height minus the title bar, footer, tab widget and menu bar, divided by one row's
		// height, with integer division; e.g. (1200 - 100 - 80 - 120 - 60) / 96 = 840 / 96 = 8
		// rows per page.
		pageNum = (clientHeight 
				- getResources().getDimensionPixelSize(R.dimen.titlebar_height)
				- getResources().getDimensionPixelSize(R.dimen.tasklist_footer_height)
				- getResources().getDimensionPixelSize(R.dimen.tasktab_widget_height)
				- getResources().getDimensionPixelSize(R.dimen.tasklist_menubar_height))
				/ getResources().getDimensionPixelSize(R.dimen.tasklist_item_height);
		
		view_footer = new PageViewFooter(this); 
		// The footer is added as not selectable, so its taps never reach onItemClickListener. It
		// is added here, before setAdapter is called in onPostExecute, as older ListView versions
		// require.
		listview_newrecords.addFooterView(view_footer.getView(), null, false);
		templateImp = new TemplateImp(this);
		
		
		listview_newrecords.setBackgroundColor(getResources().getColor(R.color.background));
		listview_newrecords.setDrawingCacheBackgroundColor(Color.WHITE);
		listview_newrecords.setDivider(getResources().getDrawable(R.drawable.div));
		listview_newrecords.setFooterDividersEnabled(false);
		listview_newrecords.setCacheColorHint(Color.WHITE);
		listview_newrecords.setOnItemClickListener(onItemClickListener);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener  = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id comes from getItemId as page offset plus row position, so it indexes the
			// whole result rather than the visible page; e.g. if page 2 starts at offset 8, its
			// third row gives id 10.
			int index = (int) id;
			Inds_Template template = pgv_templateList.getInstanceByIndex(index);
			// Only the template with ID "000000" is logged with "work_default"; every other
			// template is logged with "work_template".
			if (template.getID().equals("000000")) {
				RecordOperation.addRecord(Activity_DailyRecords_New.this, "work_default"); 
			}
			else {
				RecordOperation.addRecord(Activity_DailyRecords_New.this, "work_template"); 
			} 
			Intent intent =  new Intent(Activity_DailyRecords_New.this,Activity_DailyRecordDetails.class);
			intent.putExtra("Intent_Template_Id", template.getID());
			startActivity(intent);
		}
	}; 
	
	protected void onStart() {
		super.onStart();
		// onStart also runs when returning from the detail screen, so the list reloads each time
		// and reuses the existing PageView and adapter.
		new LoadTemplatesTask().execute();
	}

	protected void onDestroy() {
		super.onDestroy();
		templateImp.close();
	} 
	 
	/**
	 * Holds only the current page's slice. It must be built after pgv_templateList is filled and
	 * the footer's page is set, because the constructor reads both.
	 */
	class NewRecordsAdapter extends BaseAdapter { 
		List<Inds_Template> list_template;
		public NewRecordsAdapter() { 
			super();
			list_template = pgv_templateList.getCertainPageRecords(view_footer.getCurrentPage());
		}
		
		/**
		 * Re-reads the slice before notifying, so page changes and reloads both go through this
		 * method to refresh the rows.
		 */
		public void notifyDataSetChanged() { 
			list_template = pgv_templateList.getCertainPageRecords(view_footer.getCurrentPage()); 
			super.notifyDataSetChanged();
		} 
		@Override
		public int getCount() {
			return list_template.size();
		}
		@Override
		public Object getItem(int position) { 
			return list_template.get(position);
		}
		@Override
		public long getItemId(int position) { 
			return pgv_templateList.getOffset(view_footer.getCurrentPage()).intValue() + position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			NewRecordsHolder holder;
			// Rows are recycled by casting convertView back to a holder; the footer view is never
			// passed in here, because it is not an adapter row.
			if (convertView == null)
				holder = new NewRecordsHolder(Activity_DailyRecords_New.this);
			else
				holder = (NewRecordsHolder) convertView; 
			Inds_Template template =list_template.get(position); 
			holder.setDetails(template.getNAME());

			return holder;
		}
	}
	
	/**
	 * Inflates the row layout into itself, so the row view and its holder are one object.
	 */
	class NewRecordsHolder extends LinearLayout {
		TextView txv_name; 
		public NewRecordsHolder(Context context) {
			super(context);
			inflater.inflate(R.layout.adapter_templates, this);
			txv_name = (TextView) findViewById(R.id.txv_name); 
		}
 
		public void setDetails(String name) {
			txv_name.setText(name); 
		}
	}
	
	class PageViewFooter {
		/**
		 * Stays 0 until onPostExecute first calls setCurrentPage(1); pages count from 1.
		 */
		int currentPage;
		LinearLayout view;
		ImageView btn_prev;
		ImageView btn_next;
		TextView txv_pageinfo;
 
		public PageViewFooter(Context context) {
			view = (LinearLayout) View.inflate(context, R.layout.layout_button_footer, null); 
			btn_prev = (ImageView) view.findViewById(R.id.btn_prev);
			btn_next = (ImageView) view.findViewById(R.id.btn_next);
			txv_pageinfo = (TextView) view.findViewById(R.id.txv_pageinfo);
			btn_prev.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					// Moves back only while above page 1, and refreshes only when the page
					// changed.
					if(currentPage>1){
						currentPage--;
						setCurrentPage(currentPage);
						adaper_templateList.notifyDataSetChanged(); 
					}
				}
			});
			
			btn_next.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					// Moves forward only below the page count, but always refreshes the label,
					// buttons and rows.
					if(currentPage<pgv_templateList.getPageNum()){
						currentPage ++;
					} 
					setCurrentPage(currentPage);
					adaper_templateList.notifyDataSetChanged(); 
				}
			});
		}

		public LinearLayout getView() {return view;}
		
		/**
		 * A disabled button is made unclickable and shows its pressed image.
		 */
		private void setEnable(boolean enable_prev, boolean enable_next){
			if (enable_prev) { 
				btn_prev.setClickable(true);
				btn_prev.setImageResource(R.drawable.btn_prevpage); 
			} else { 
				btn_prev.setClickable(false);
				btn_prev.setImageResource(R.drawable.btn_prevpage_pressed); 
			}
			if (enable_next) { 
				btn_next.setClickable(true);
				btn_next.setImageResource(R.drawable.btn_nextpage); 
			} else { 
				btn_next.setClickable(false);
				btn_next.setImageResource(R.drawable.btn_nextpage_pressed); 
			} 
		}
		
		public int getCurrentPage() { return currentPage;}

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
			txv_pageinfo.setText("第" + currentPage + "页 - "	+ "共" + pgv_templateList.getPageNum() + "页");  
			
			boolean enable_prev = true, enable_next = true;
			// With a single page, both checks hold and both buttons are disabled.
			if (currentPage == 1)
				enable_prev = false;
			if (currentPage == pgv_templateList.getPageNum())
				enable_next = false; 
			setEnable(enable_prev, enable_next);
		}
	}
	
	
	/**
	 * A raw AsyncTask: doInBackground returns 1 on success or 0 on SqliteException, boxed as an
	 * Integer.
	 */
	class LoadTemplatesTask extends AsyncTask {
		public LoadTemplatesTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {

			int result = 0;
			try {
				// The PageView is created once with the page size, and later loads only replace
				// its result.
				if (pgv_templateList == null) {
					pgv_templateList = new PageView<Inds_Template>(pageNum);
				}
				pgv_templateList.setResult(templateImp.getAllTemplates());
				result = 1;

			} catch (SqliteException e) {
				result = 0;
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The boxed result is turned back into an int through its string form.
			Integer ret = Integer.valueOf(result.toString());
			if (ret == 1) { 
				// True when every record fits on one page, in which case the footer is hidden;
				// e.g. 8 records with 8 rows per page hides it, and 9 shows it.
				boolean isAll = pgv_templateList.getRecNum() <= pageNum;
				if (adaper_templateList == null) {
					// The page is set to 1 before the adapter is built, because its constructor
					// reads the current page.
					view_footer.setCurrentPage(1);
					adaper_templateList = new NewRecordsAdapter();
					listview_newrecords.setAdapter(adaper_templateList); 
					if (isAll) {
						view_footer.getView().setVisibility(View.GONE);
					} else {
						view_footer.getView().setVisibility(View.VISIBLE);
					} 
				} else {
					// On a reload the current page is kept within the pages there are and the adapter
					// re-reads its slice.
					view_footer.setCurrentPage(Math.min(view_footer.getCurrentPage(), pgv_templateList.getPageNum()));
					if (isAll) {
						view_footer.getView().setVisibility(View.GONE);
					} else {
						view_footer.getView().setVisibility(View.VISIBLE);
					} 
					adaper_templateList.notifyDataSetChanged(); 
				}
			} else {
				// On a failed load a toast is shown, and the list keeps whatever it showed before.
				getDefaultApplication().showToast(getResources().getString(R.string.exception_task_query));
			}
		}
	}
}
