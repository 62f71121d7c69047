/*
 * Shows the finished tasks one page at a time in a ListView, with a footer for moving between
 * pages. onCreate works out how many rows fit on the screen, and onStart runs LoadDataTask on each
 * visit to load every finished task into a PageView away from the UI thread. Its onPostExecute
 * either builds the adapter or refreshes it and clamps the page. The footer's currentPage is the
 * shared state: the adapter reads it to pick that page's records and to turn a row position into
 * an index in the whole list. Clicks, context-menu actions and deletes then use that index.
 */
package com.vallalor.android.inds.client.biz.ui.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;

import java.util.List;

/**
 * 完成已处理的task列表视图.
 * 任务进度查询界面视图控制.
 */
public class Activity_FinishedTask extends BaseSimpleActivity {

	ListView lsv_finishedtasks;
	/**
	 * Rows per page, fixed in onCreate; the PageView is built with this value when it is first
	 * created.
	 */
	int pageNum;
	
	LayoutInflater inflater;
	TaskInterface taskImp ;
	TaskListFooter view_footer;
	/**
	 * Created lazily on the first background load and reused on later loads, so its page size
	 * stays at the first pageNum.
	 */
	PageView<Inds_Task> tasklist;
	/**
	 * Stays null until the first successful load; onPostExecute uses that null to tell a first
	 * load from a reload.
	 */
	FinishedTaskAdapter adapter_tasklist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finished_task);

		lsv_finishedtasks = (ListView)findViewById(R.id.listview_finishedtasks);
		
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int heightTotal = AndroidUtils.GetHeightOfClient(this);
		// Space left after the title bar, footer and tab widget, divided by the item height plus 6
		// pixels, using integer division. For example, (800 - 50 - 60 - 70) / (60 + 6) = 620 / 66
		// = 9 rows.
		pageNum = ( heightTotal
					- getResources().getDimensionPixelSize(R.dimen.titlebar_height)
					- getResources().getDimensionPixelSize(R.dimen.tasklist_footer_height)
					- getResources().getDimensionPixelSize(R.dimen.tasktab_widget_height)) / (getResources().getDimensionPixelSize(R.dimen.tasklist_item_height) + 6);
		
		// Closed again in onDestroy.
		taskImp = new TaskImp(this);
		
		view_footer = new TaskListFooter(this);
		//add footer should be done before listview settings.
		lsv_finishedtasks.addFooterView(view_footer.getView(), null, false);
		lsv_finishedtasks.setDivider(getResources().getDrawable(R.drawable.div_tab));
		lsv_finishedtasks.setOnItemClickListener(onListClickListener);
		lsv_finishedtasks.setOnCreateContextMenuListener(tasklist_menu_listener);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the list is reloaded whenever the activity becomes visible
		// again.
		new LoadDataTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//close database.
		taskImp.close();
	}
	
	
	
	////////////////////////////Methods///////////////////////////////////
	/*Listener*/
	final int ContextMenu_Detail = 0;
	/**
	 * These ids are matched against item.getItemId() in onContextItemSelected.
	 */
	final int ContextMenu_Delete = 1;
	private View.OnCreateContextMenuListener tasklist_menu_listener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(Menu.NONE, ContextMenu_Detail, 0, "查看");
			menu.add(Menu.NONE, ContextMenu_Delete, 1, "删除");
			menu.setHeaderTitle("菜单");
		}
	};
	
	private AdapterView.OnItemClickListener onListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id comes from FinishedTaskAdapter.getItemId, which is the page offset plus the
			// row, so it indexes the whole list rather than the page.
			int task_position = (int)id;
			Intent intent = new Intent(Activity_FinishedTask.this, Activity_TaskDetails.class);
			intent.putExtra("Intent_Task_Id", tasklist.getInstanceByIndex(task_position).getID());
			intent.putExtra("Intent_Activity_Enterpoint", G.ENTERPOINT_TASK_FINISHED);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// the item id is the task's index in the whole list, not just the current page
		int task_position = (int) menuinfo.id;
		switch(item.getItemId()) {
			case ContextMenu_Detail:{
				showDetail(task_position);
				break;
			}
			case ContextMenu_Delete:{
				getDefaultApplication().ShowYesNoDialog(this, "提示", "确认要删除此任务？", new DeleteTaskOnClickListener(task_position),null);
				break;
			}
		}
		// The super result is returned for both actions.
		return super.onContextItemSelected(item);
	}
	
	private void showDetail(int position) {
		Intent intent = new Intent(this, Activity_TaskDetails.class);
		intent.putExtra("Intent_Task_Id", tasklist.getInstanceByIndex(position).getID());
		intent.putExtra("Intent_Activity_Enterpoint", G.ENTERPOINT_TASK_FINISHED);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
	}
	
	/** delete a task */
	class DeleteTaskOnClickListener implements DialogInterface.OnClickListener {
		/**
		 * The whole-list index, captured when the menu was opened and used once the user confirms.
		 */
		private int position;
		
		public DeleteTaskOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteTask(position);
		}
	}
	
	private void deleteTask(int position)  {
		try {
			String taskID = tasklist.getInstanceByIndex(position).getID();
			taskImp.DeleteTaskById(taskID);
			// Removed from memory only after the database delete returns, because a
			// SqliteException skips these lines and leaves the list unchanged.
			tasklist.removeInstanceByIndex(position);
			// The adapter's override rereads the current page before redrawing.
			adapter_tasklist.notifyDataSetChanged();
		} catch (SqliteException e) {
			e.printStackTrace();
		}
		getDefaultApplication().showToast(getResources().getString(R.string.delete_poi_success));
	}
	
	class LoadDataTask extends AsyncTask<Object, Object, Object>{

		public LoadDataTask() {
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			boolean success = true;
			try {
				if (tasklist == null) {
					tasklist = new PageView<Inds_Task>(pageNum);
				}
				tasklist.setResult(taskImp.getFinishedTask());
			} catch (SqliteException e) {
				e.printStackTrace();
				success = false;
			}
			
			// Boxed as an Integer of 1 or 0; onPostExecute parses it back through toString.
			return success ? 1 : 0;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			Integer res = Integer.valueOf(result.toString());
			if (res == 1) {
				//initial listview.
				boolean hideVIew = false;
				// The pager is hidden when every record fits on one page.
				if (tasklist.getRecNum() <= pageNum) {
					hideVIew = true;
				}
				
				if (adapter_tasklist == null) {
					// Must be set before the adapter is constructed, because its constructor reads
					// the current page.
					view_footer.setCurrentPage(1);
					
					adapter_tasklist = new FinishedTaskAdapter();
					lsv_finishedtasks.setAdapter(adapter_tasklist);
					
					if (hideVIew) {
						view_footer.getView().setVisibility(View.GONE);
					}else {
						view_footer.getView().setVisibility(View.VISIBLE);
					}
				} else {
					// Keeps the old page but clamps it to the new page count; for example, page 3
					// becomes 2 if a reload leaves only 2 pages.
					view_footer.setCurrentPage(Math.min(view_footer.getCurrentPage(), tasklist.getPageNum()));
					if (hideVIew) {
						view_footer.getView().setVisibility(View.GONE);
					}else {
						view_footer.getView().setVisibility(View.VISIBLE);
					}
					
					adapter_tasklist.notifyDataSetChanged();
				}
				
			} else {
				getDefaultApplication().showToast(getResources().getString(R.string.exception_task_query));
			}
		}
	}
	
	class FinishedTaskAdapter extends BaseAdapter {
		
		/**
		 * Records of the current page only, refreshed in notifyDataSetChanged.
		 */
		List<Inds_Task> tempTaskList;
		
		public FinishedTaskAdapter() {
			super();
			tempTaskList = tasklist.getCertainPageRecords(view_footer.getCurrentPage());
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Rereads the page before super, so the redraw uses the new records.
			tempTaskList = tasklist.getCertainPageRecords(view_footer.getCurrentPage());
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tempTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return tempTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Index in the whole list, which the click, menu and delete handlers pass to
			// getInstanceByIndex.
			return (tasklist.getOffset(view_footer.getCurrentPage()) + position);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			FinishedTaskViewHolder holder;
			// The row view is the holder itself, so a recycled view is simply cast back.
			if (view == null) {
				holder = new FinishedTaskViewHolder(Activity_FinishedTask.this);
			} else {
				holder = (FinishedTaskViewHolder)view;
			}
			Inds_Task task = tempTaskList.get(position);
			// The displayed number is the 1-based index in the whole list, not the row on the
			// page.
			holder.setDetails((tasklist.getOffset(view_footer.getCurrentPage()) + position + 1) + "", task.getNAME()
									, task.getCREATE_TIME(), task.getHASREAD(), task.getISIMPORTANT()
									, task.getFINISH_TIME(), task.getDEADLINE());
			return holder;
		}
	}
	
	class FinishedTaskViewHolder extends LinearLayout {
		
        TextView txv_taskIndex;
        TextView txv_name;
        TextView txv_createDate;
        ImageView img_isImportent;
        ImageView img_index;
        ImageView img_status;
        
        int hasread;
        int isImportent;
        
        public FinishedTaskViewHolder(Context context) {
            super(context);
            inflater.inflate(R.layout.adapter_tasklist, this);
            
            img_index = (ImageView)findViewById(R.id.img_index);
            txv_taskIndex = (TextView) findViewById(R.id.txv_index);
            txv_name = (TextView) findViewById(R.id.txv_name);
            txv_createDate = (TextView) findViewById(R.id.txv_createdate);
            img_isImportent = (ImageView)findViewById(R.id.img_important);
            img_status = (ImageView)findViewById(R.id.img_status);
            
            txv_name.setTextColor(getResources().getColorStateList(R.color.color_text_task_normol));
            txv_createDate.setTextColor(getResources().getColorStateList(R.color.color_text_task_normol));
            img_index.setImageResource(R.drawable.icon_task_finished);
        }

        public void setDetails(String index, String name, String createDate, int hasRead,int isImportent, String finishedTime, String deadLine) {
            txv_taskIndex.setText(index);
            txv_name.setText(name);
            txv_createDate.setText(createDate);
            // Compares the times as text, which follows time order only when both use the same
            // fixed-width format with the largest unit first.
            if (finishedTime.compareToIgnoreCase(deadLine) > 0) {
            	img_status.setImageDrawable(null); //TODO: need 'time out' image resource
            } else {
            	img_status.setImageDrawable(null);//TODO: need 'in time' image resource
            }
            // A value of 1 means important; any other value shows the unimportant flag.
            if (isImportent == 1) {
            	img_isImportent.setImageResource(R.drawable.icon_task_flag_important);
            } else {
            	img_isImportent.setImageResource(R.drawable.icon_task_flag_unimportant);
            }
        }

    }
	
	class TaskListFooter {
		LinearLayout view;
		ImageView btn_prev;
		ImageView btn_next;
		TextView txv_pageinfo;
		
		/**
		 * 1-based page shown in the footer; it stays 0 until setCurrentPage is first called.
		 */
		int currentPage;
		
		public TaskListFooter(Context context) { 
			view = (LinearLayout)View.inflate(context, R.layout.layout_button_footer, null);
			btn_prev = (ImageView)view.findViewById(R.id.btn_prev);
			btn_next = (ImageView)view.findViewById(R.id.btn_next);
			txv_pageinfo = (TextView)view.findViewById(R.id.txv_pageinfo);
			
			view.setClickable(false);
			
			btn_prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves back only from page 2 or later.
					if (currentPage > 1) {
						currentPage -- ;
						setCurrentPage(currentPage);
						adapter_tasklist.notifyDataSetChanged();
					}
				}
			});
			
			btn_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Advances only while below the page count, but it refreshes the label and
					// adapter either way.
					if (currentPage < tasklist.getPageNum()) {
						currentPage ++;
					}
					setCurrentPage(currentPage);
					adapter_tasklist.notifyDataSetChanged();
				}
			});
		}

		public LinearLayout getView() {
			return view;
		}
		
		/**
		 * A disabled button stops taking clicks and shows its pressed image.
		 */
		private void setEnable(boolean enable_prev,boolean enable_next) {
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

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
			txv_pageinfo.setText("第" + currentPage + "页 - 共" + tasklist.getPageNum() + "页");
			
			boolean enable_prev = true;
			boolean enable_next = true;
			if (currentPage == 1) {
				enable_prev = false;
			}
			// With a single page, both previous and next end up disabled.
			if (currentPage == tasklist.getPageNum()) {
				enable_next = false;
			}
			setEnable(enable_prev, enable_next);
		}
		
	}
	
}
