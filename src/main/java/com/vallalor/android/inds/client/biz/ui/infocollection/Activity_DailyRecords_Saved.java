/*
 * Lists saved daily records in pages inside one ListView, with a footer of previous and next
 * buttons, and sizes each page so that it fills the screen. onStart runs LoadSavedRecordsTask,
 * which fills the shared PageView off the main thread and then creates or refreshes
 * SavedRecordsAdapter. The adapter may only be built after that load and after the footer's page
 * is set, because it reads both when it is constructed. Row ids are the page's offset plus the row
 * position, and the click handler, the context menu and DeleteSavedDailyRecordTask all use that id
 * to look records up in the PageView.
 */
package com.vallalor.android.inds.client.biz.ui.infocollection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.vallalor.android.inds.client.biz.Interface.TaskInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.TaskImp;
import com.vallalor.android.inds.client.biz.entity.Inds_Task;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.layout.PageView;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;

import java.util.List;

public class Activity_DailyRecords_Saved extends BaseSimpleActivity {
	/**
	 * Stays null until the first successful load; LoadSavedRecordsTask uses null to tell the first
	 * load from a refresh.
	 */
	SavedRecordsAdapter adaper_savedRecords;
	PageViewFooter view_footer;

	ListView listview_savedRecords;
	LinearLayout layout_savedRecords;
	LayoutInflater inflater;
	PageView<Inds_Task> pgv_savedRecords;
	TaskInterface taskImp;

	/**
	 * Records per page, worked out once in onCreate and passed to the PageView when it is first
	 * built.
	 */
	int pageNum;

	final int ContextMenu_Delete = 0;
	final int ContextMenu_Edit = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout_savedRecords = new LinearLayout(this);
		listview_savedRecords = new ListView(this);
		listview_savedRecords.setLayoutAnimation(AnimationUtils
				.loadLayoutAnimation(this,
						R.anim.layout_top_bottom_slide_up_down));
		listview_savedRecords.setBackgroundColor(getResources().getColor(
				R.color.background));
		layout_savedRecords.addView(listview_savedRecords, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout_savedRecords.setBackgroundColor(getResources().getColor(
				R.color.background));
		setContentView(layout_savedRecords);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Example: a client height of 800 with bar heights of 50, 60 and 70 and an item height of
		// 60 gives (800-50-60-70)/66 = 9 rows, since integer division drops the remainder.
		int clientheight = AndroidUtils.GetHeightOfClient(this);
		int titlebar_height = getResources().getDimensionPixelSize(
				R.dimen.titlebar_height);
		int tasklist_footer_height = getResources().getDimensionPixelSize(
				R.dimen.tasklist_footer_height);
		int tasktab_widget_height = getResources().getDimensionPixelSize(
				R.dimen.tasktab_widget_height);
		int tasklist_item_height = getResources().getDimensionPixelSize(
				R.dimen.tasklist_item_height);
		// number of list items that fit into the remaining client area
		pageNum = (clientheight - titlebar_height - tasklist_footer_height - tasktab_widget_height)
				/ (tasklist_item_height + 6);
		view_footer = new PageViewFooter(this);
		// The footer is attached before any adapter is set, which happens later in
		// LoadSavedRecordsTask. The false flag makes it unselectable, so taps on it never reach
		// onItemClick.
		listview_savedRecords.addFooterView(view_footer.getView(), null, false);

		taskImp = new TaskImp(this);

		listview_savedRecords.setBackgroundColor(getResources().getColor(
				R.color.background));
		listview_savedRecords.setDrawingCacheBackgroundColor(Color.WHITE);
		listview_savedRecords.setDivider(getResources().getDrawable(
				R.drawable.div));
		listview_savedRecords.setFooterDividersEnabled(false);
		listview_savedRecords.setCacheColorHint(Color.WHITE);
		listview_savedRecords
				.setOnCreateContextMenuListener(createContextMenuListener);
		listview_savedRecords.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only after onCreate, so the list reloads when the user returns
		// from the details screen.
		new LoadSavedRecordsTask().execute();
	}

	class PageViewFooter {
		LinearLayout view;
		/**
		 * Holds 0 until the first load sets it to 1, and stays between 1 and the page count after
		 * that.
		 */
		int currentPage;
		ImageView btn_prev;
		ImageView btn_next;
		TextView txv_pageinfo;

		public PageViewFooter(Context context) {
			view = (LinearLayout) View.inflate(context,
					R.layout.layout_button_footer, null);
			btn_prev = (ImageView) view.findViewById(R.id.btn_prev);
			btn_next = (ImageView) view.findViewById(R.id.btn_next);
			txv_pageinfo = (TextView) view.findViewById(R.id.txv_pageinfo);
			btn_prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentPage > 1) {
						--currentPage;
						setCurrentPage(currentPage);
						adaper_savedRecords.notifyDataSetChanged();
					}
				}
			});
			btn_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only increments below the page count, but still redraws and refreshes, so
					// tapping next on the last page just reloads that page.
					if (currentPage < pgv_savedRecords.getPageNum()) {
						++currentPage;
					}
					setCurrentPage(currentPage);
					adaper_savedRecords.notifyDataSetChanged();
				}
			});
		}

		public LinearLayout getView() {
			return view;
		}

		/**
		 * A disabled button stops taking clicks and shows the pressed image as its greyed look.
		 */
		private void setEnable(boolean enable_prev, boolean enable_next) {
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

		public int getCurrentPage() {
			return currentPage;
		}

		/**
		 * Shows the current page and the total, and disables previous on page 1 and next on the
		 * last page; with a single page both are disabled.
		 */
		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
			txv_pageinfo.setText("第" + currentPage + "页 - 共"
					+ pgv_savedRecords.getPageNum() + "页");
			boolean enable_prev = true;
			boolean enable_next = true;

			if (currentPage == 1) {
				enable_prev = false;
			}
			if (currentPage == pgv_savedRecords.getPageNum()) {
				enable_next = false;
			}
			setEnable(enable_prev, enable_next);
		}
	}

	class LoadSavedRecordsTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Built only once, so later reloads keep the same PageView and refill it through
				// setResult.
				if (pgv_savedRecords == null) {
					pgv_savedRecords = new PageView<Inds_Task>(pageNum);
				}
				pgv_savedRecords.setResult(taskImp.getSavedDailyRecords());
			} catch (SqliteException e) {
				e.printStackTrace();
				// The 0 or 1 is boxed as an Integer, and onPostExecute reads it back through
				// toString.
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Integer r = Integer.valueOf(result.toString());
			if (r == 1) {
				boolean hideFoot = false;
				// The footer is hidden when every record fits on one page.
				if (pgv_savedRecords.getRecNum() <= pageNum)
					hideFoot = true;
				if (adaper_savedRecords == null) {
					// The page must be set before the adapter is constructed, because its field
					// initializer reads getCurrentPage.
					view_footer.setCurrentPage(1);
					adaper_savedRecords = new SavedRecordsAdapter();
					listview_savedRecords.setAdapter(adaper_savedRecords);
					if (hideFoot)
						view_footer.getView().setVisibility(View.GONE);
					else
						view_footer.getView().setVisibility(View.VISIBLE);
				} else {
					// Clamps the page to the new page count. Example: if the user was on page 3
					// and the reload now gives 2 pages, page 2 is shown.
					view_footer.setCurrentPage(Math.min(view_footer.getCurrentPage(), pgv_savedRecords.getPageNum()));
					if (hideFoot)
						view_footer.getView().setVisibility(View.GONE);
					else
						view_footer.getView().setVisibility(View.VISIBLE);
					adaper_savedRecords.notifyDataSetChanged();
				}
			} else {
				getDefaultApplication().showToast(
						getResources()
								.getString(R.string.exception_task_query));
			}
		}

	}

	class SavedRecordsAdapter extends BaseAdapter {
		/**
		 * Filled during construction, so pgv_savedRecords and view_footer must already be set up.
		 */
		List<Inds_Task> list_records = pgv_savedRecords
				.getCertainPageRecords(view_footer.getCurrentPage());

		public SavedRecordsAdapter() {

		}

		@Override
		public void notifyDataSetChanged() {
			// The page's records are reloaded before super notifies the ListView, so getCount and
			// getView see the new page.
			list_records = pgv_savedRecords.getCertainPageRecords(view_footer
					.getCurrentPage());
			// step back while the current page became empty (e.g. after a delete)
			while (view_footer.getCurrentPage() > 1
					&& list_records.size() == 0) {
				// Example: deleting the only record on page 3 leaves page 3 empty, so the adapter
				// shows page 2.
				view_footer.setCurrentPage(view_footer.getCurrentPage() - 1);
				list_records = pgv_savedRecords
						.getCertainPageRecords(view_footer.getCurrentPage());

			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list_records.size();
		}

		@Override
		public Object getItem(int position) {
			return list_records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The page's offset plus the row position; the click and context menu handlers pass
			// this value to getInstanceByIndex.
			return pgv_savedRecords.getOffset(view_footer.getCurrentPage())
					.intValue() + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SavedRecordsHolder holder;
			// Every row is a SavedRecordsHolder, so a recycled convertView can be cast and
			// refilled directly.
			if (convertView == null)
				holder = new SavedRecordsHolder(Activity_DailyRecords_Saved.this);
			else
				holder = (SavedRecordsHolder) convertView;

			Inds_Task record = list_records.get(position);
			holder.setDetails(record.getNAME(), record.getCREATE_TIME(),
					record.getHASFINISHED());
			return holder;
		}

	}

	class SavedRecordsHolder extends LinearLayout {
		TextView txv_createdate;
		TextView txv_name;
		TextView txv_header;

		public SavedRecordsHolder(Context context) {
			super(context);
			// Uses the activity's inflater field, which onCreate sets before any row is built.
			inflater.inflate(R.layout.adapter_savedrecords, this);
			txv_createdate = (TextView) findViewById(R.id.txv_createdate);
			txv_name = (TextView) findViewById(R.id.txv_name);
			txv_header = (TextView) findViewById(R.id.txv_header);
		}

		public void setDetails(String name, String createDate, int hasfinish) {
			txv_name.setText(name);
			txv_createdate.setText(createDate);
			// A HASFINISHED of 1 selects the unbegin image; any other value selects begin.
			if (hasfinish == 1) {
				txv_header.setBackgroundResource(R.drawable.unbegin);
			} else {
				txv_header.setBackgroundResource(R.drawable.begin);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the task data source opened in onCreate.
		taskImp.close();
	}

	class DeleteSavedDailyRecordTask extends AsyncTask<Object, Integer, Boolean> {
		int index;
		Inds_Task task;

		public DeleteSavedDailyRecordTask(int index) {
			this.index = index;
			// The lookup happens on the main thread at construction time. If it fails, the
			// exception is swallowed and task stays null.
			try {
				task = pgv_savedRecords.getInstanceByIndex(index);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling here means onCancelled runs instead of onPostExecute, so no dialog is
			// shown and nothing is deleted.
			if (task == null)
				cancel(true);
			else
				showSpinnerDialog("删除日志中...");

		}

		@Override
		protected Boolean doInBackground(Object... params) {
			String id = task.getID();
			try {
				// Deletes by the record's ID, not by its list index.
				taskImp.DeleteTaskById(id);
			} catch (SqliteException e) {
				e.printStackTrace();
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissSpinnerDialog();
			if (result) {
				// The in-memory copy is removed only after the database delete succeeds, using the
				// same index the task was built with; the adapter refresh then steps back a page
				// if this one is now empty.
				pgv_savedRecords.removeInstanceByIndex(index);
				getDefaultApplication().showToast("日志删除成功");
				adaper_savedRecords.notifyDataSetChanged();

			} else {
				getDefaultApplication().showToast("日志删除失败");
			}
		}

	}

	private View.OnCreateContextMenuListener createContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo mMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The id is the adapter's getItemId value, not the position within the current page.
			int index = (int) mMenuInfo.id;
			menu.add(0, ContextMenu_Delete, 0, "删除");
			// only unfinished records can be edited
			if (pgv_savedRecords.getInstanceByIndex(index).getHASFINISHED() == 0) {
				menu.add(0, ContextMenu_Edit, 1, "编辑");
			}
			menu.setHeaderTitle("菜单");
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The same index that onCreateContextMenu used for this row.
		int index = (int) menuInfo.id;
		int menuItemId = item.getItemId();
		switch (menuItemId) {
		case ContextMenu_Delete: {
			new DeleteSavedDailyRecordTask(index).execute();
			break;
		}
		case ContextMenu_Edit: {
			Intent intent = new Intent(Activity_DailyRecords_Saved.this,
					Activity_DailyRecordDetails.class);
			// Unlike a plain click, editing passes only the template and record ids, without the
			// finished flag.
			intent.putExtra("Intent_Template_Id", pgv_savedRecords
					.getInstanceByIndex(index).getTEMPLATE_ID());
			intent.putExtra("Intent_DailyRecord_Id", pgv_savedRecords
					.getInstanceByIndex(index).getID());
			startActivity(intent);
			break;
		}
		}
		// Returns true for every item, so the selection is always marked as handled here.
		return true;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses id rather than position, because position only counts rows within the current
			// page.
			int index = (int) id;
			Inds_Task task = pgv_savedRecords.getInstanceByIndex(index);
			Intent intent = new Intent(Activity_DailyRecords_Saved.this,
					Activity_DailyRecordDetails.class);
			intent.putExtra("Intent_Template_Id", task.getTEMPLATE_ID());
			intent.putExtra("Intent_DailyRecord_Id", task.getID());
			intent.putExtra("Intent_DailyRecord_Finished", task.getHASFINISHED());
			startActivity(intent);
		}

	};
}
