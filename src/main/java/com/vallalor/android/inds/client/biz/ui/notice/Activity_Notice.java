/*
 * Shows the notices stored in the local database as a list, newest first and ten at a time, and
 * lets the user open, star, delete and refresh them. A LoadDataNotice task reloads the first page
 * on every start, on a notice-update broadcast from elsewhere, and after a successful server
 * refresh. showOneMorePage appends the next ten, using the current list size as the SQL offset.
 * noticeList is the shared state: the adapter, click listeners, star toggles and deletions all
 * index into it by row position, so it must match what the list view shows. The footer reports
 * through changeProgress whether more rows remain.
 */
package com.vallalor.android.inds.client.biz.ui.notice;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.NoticeInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.NoticeImp;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.biz.entity.Inds_Notice;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadListener;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadSuccessFlag;
import com.vallalor.android.inds.client.biz.protocol.biz.call.RequireDataThread;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.global.P;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.util.ArrayList;
import java.util.List;

public class Activity_Notice extends BaseSimpleActivity {
	ListView listview_Notices;
	NoticeInterface noticeImp;
	
	private List<Inds_Notice> noticeList;
	NoticeAdapter noticeAdapter;
	
	//尾部文件//
	private View footerView;
	private ProgressBar loadProgressBar;
	private TextView loadTextView;
	/**
	 * Rows fetched per query, used as the SQL limit both for the first page and for each appended
	 * page.
	 */
	final int page = 10;
	
	 /**
	  * Callbacks from the RequireDataThread started by the refresh menu item; PrevRequest shows
	  * the spinner, and every other outcome dismisses it and reports the result by toast.
	  */
	 private DataDownLoadListener dataDownLoadListener = new DataDownLoadListener(){

			@Override
			public void IllegalUser() {
				dismissSpinnerDialog();
				getDefaultApplication().showToast("更新数据失败，非法用户");
				
			}

			@Override
			public void OnFindStopService() {
				dismissSpinnerDialog();
				
			}

			@Override
			public void PrevRequest() {
				showSpinnerDialog("请求数据更新中...");
				
			}

			@Override
			public void ProtocalFailed() {
				dismissSpinnerDialog();
				getDefaultApplication().showToast("更新数据失败");
			}

			@Override
			public void RunningInOtherThread(int running_type) {
				dismissSpinnerDialog();
				getDefaultApplication().showToast("后台正在进行更新");
			}

			@Override
			public void SaveToDatabaseFailed() {
				dismissSpinnerDialog();
				getDefaultApplication().showToast("更新数据失败,数据库异常");
				
			}

			@Override
			public void Success(DataDownLoadSuccessFlag mDataDownLoadSuccessFlag) {
				dismissSpinnerDialog();
				getDefaultApplication().showToast("更新数据成功");
				// Broadcasts tell the rest of the app what changed; the notice broadcast carries
				// the SELF flag so this activity's own receiver ignores it, since the reload just
				// below already refreshes the list.
				if(mDataDownLoadSuccessFlag.isUpdatedTask()) {
					Intent intent = new Intent("BroadCase_UpadateTask");
					intent.putExtra("Intent_Broadcast_showNotification", false);
					getDefaultApplication().sendBroadcast(intent);
				}
				if(mDataDownLoadSuccessFlag.isUpdatedNotice()) {
					Intent intent = new Intent("BroadCase_UpadateNotice");
					intent.putExtra("Intent_Broadcast_showNotification", false);
					intent.putExtra("INTENT_BROADCAST_NOTIFICATION_SELF", true);
					getDefaultApplication().sendBroadcast(intent);
				} 
				new LoadDataNotice().execute(1);

			}

			@Override
			public void Failed() {
				dismissSpinnerDialog();
				getDefaultApplication().showToast("更新数据失败");
				
			}

			@Override
			public void TimeOut() {
				dismissSpinnerDialog();
				getDefaultApplication().showToast("更新数据超时,请您选择较好的网络信号环境或检查网络配置");
				
			}	    	
	    };
	    
	    /**
	     * Registered in onCreate and unregistered in onDestroy; reloads the first page for
	     * notice-update broadcasts from other senders, skipping those flagged SELF so one refresh
	     * does not trigger two loads.
	     */
	    private BroadcastReceiver receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean isSelf = intent.getBooleanExtra("INTENT_BROADCAST_NOTIFICATION_SELF", false);
				if(!isSelf){
					new LoadDataNotice().execute(1);
				}
			}
		};
	    

	final int ContextMenu_Delete = 0;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // info.position is the row the menu was opened on, handed to the delete listener so
	    // confirming deletes that row.
	    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    
	    switch (item.getItemId()) {  
        case ContextMenu_Delete:
        	getDefaultApplication().ShowYesNoDialog(this, "提示","确认要删除此通知",new DeleteNoticeOnClickListener(info.position),null);
            break; 
	    }
		return super.onContextItemSelected(item);
	}

	private View.OnCreateContextMenuListener noticelist_menu_listener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(Menu.NONE, ContextMenu_Delete, Menu.NONE, "删除");
			menu.setHeaderTitle("菜单");
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noticeImp = new NoticeImp(this);
		setTitle("通知");
		RecordOperation.addRecord(this, "notification");
		setContentView(R.layout.activity_notice);
		listview_Notices = (ListView)findViewById(R.id.listview_notice);
		// noticeAdapter has not been created yet at this point; the first
		// LoadDataNotice.onPostExecute creates it and sets it on the list.
		listview_Notices.setAdapter(noticeAdapter);
		listview_Notices.setOnItemClickListener(noticeClickListener);
		listview_Notices.setOnCreateContextMenuListener(noticelist_menu_listener);
		
		//尾部//
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_notice_footer, null);
		loadProgressBar = (ProgressBar)footerView.findViewById(R.id.pgrs);
		loadTextView = (TextView)footerView.findViewById(R.id.loadtext);
		footerView.setOnClickListener(noticeFooterClickListener);//绑定事件//
		listview_Notices.addFooterView(footerView);
		
		// Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(receiver, new IntentFilter("BroadCase_UpadateNotice"));

	}

	private View.OnClickListener noticeFooterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showOneMorePage();
		}
	};
	
	private int lastItem = 0;
	/**
	 * lastItem is the index of the last visible row; the footer sits at index noticeList.size(),
	 * so equality means the footer is on screen, e.g. 10 notices, first visible 3, 8 visible gives
	 * 3+8-1 = 10, and when scrolling stops the next page loads.
	 */
	private final AbsListView.OnScrollListener noticeScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (lastItem == noticeList.size() && scrollState == SCROLL_STATE_IDLE) {
				showOneMorePage();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount -1;
		}
	};


	@Override
	protected void onStart() {
		super.onStart();
		getDefaultApplication().removeNotification(R.string.notification_notice);
		// The reload on every start replaces the list, so returning from the detail screen shows
		// current read and favourite states; until then the rows shown stay.
		if (noticeList == null)
			noticeList = new ArrayList<Inds_Notice>();
		new LoadDataNotice().execute(1);		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.menu_notification, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuitem_refresh:
			// The thread runs with the global HTTP timeout and reports back only through
			// dataDownLoadListener.
			RequireDataThread thread = new RequireDataThread(this, G.INSTANCE_HTTP_TIMEOUT, RequireDataThread.type_front, dataDownLoadListener);
			thread.start();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Shows a choice dialog from R.array.delete_notice; whichever item is tapped, the handler
	 * deletes the pressed row.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view, final int pos,
				long id) {
			DialogInterface.OnClickListener chooseListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteNotice(pos);
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Notice.this)
			.setTitle("选择操作").setItems(R.array.delete_notice,chooseListener);
			builder.show();
			return true;
		}
	};
	/**
	 * The list entry is removed only after the database delete returns without SqliteException,
	 * keeping list and database in step; a fresh adapter is then set so the list redraws.
	 */
	private void deleteNotice(int pos){
		Inds_Notice n = noticeList.get(pos);
		try {
			noticeImp.deleteNotice(n);
			noticeList.remove(pos);
			noticeAdapter = new NoticeAdapter(Activity_Notice.this);
			listview_Notices.setAdapter(noticeAdapter);
		} catch (SqliteException e) {
			e.printStackTrace();
		}
		getDefaultApplication().showToast(getResources().getString(R.string.delete_notice_success));
	
	}
	private AdapterView.OnItemClickListener noticeClickListener = new AdapterView.OnItemClickListener()  {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long rowid) {
			// rowid comes from NoticeAdapter.getItemId, which returns the position, so it indexes
			// noticeList directly.
			int position = (int) rowid;
			Inds_Notice not = noticeList.get(position);
			// An unread notice is marked read in memory and in the database before opening, so the
			// list shows it read when onStart reloads.
			if (not.getREAD() == 0 ) {
				not.setREAD(1);
				setRead(not);
			}
			Intent intent = new Intent();
			intent.setClass(Activity_Notice.this, Activity_NoticeReadOnly.class);
			intent.putExtra("notice", not);
			try {
				// Total count for the period plus this row's position let the detail screen page
				// to neighbours with offset queries in the same CREATE_TIME desc order.
				int dateSpace = P.getInstance(Activity_Notice.this).getNotification_Period();
				intent.putExtra("noticecount", noticeImp.getCount(dateSpace));
			} catch (SqliteException e) {
				e.printStackTrace();
			}
			intent.putExtra("noticepos", position);
			startActivity(intent);
		}
	
	};
	
	
	void showOneMorePage(){
		try {
			// The offset equals the rows already held, e.g. 20 held gives "limit 10 offset 20",
			// fetching rows 21 to 30.
			noticeList.addAll(noticeImp.GetNotice(P.getInstance(this).getNotification_Period(), "CREATE_TIME desc limit "+page+" offset "+noticeList.size()));
			 int dateSpace = P.getInstance(this).getNotification_Period();
			 // Only when every row in the period is held does the footer switch to its end text;
			 // otherwise the footer is left as it was.
			 if(noticeList.size()==noticeImp.getCount(dateSpace))
				 changeProgress(2);
			 noticeAdapter.notifyDataSetChanged();
		} catch (SqliteException e) {
			e.printStackTrace();
		}
	}
	// 0: no records, 1: more available, 2: reached the last notice
	void changeProgress(int state){
		// State 0 leaves the progress bar visibility untouched; values outside 0 to 2 change
		// nothing.
		switch (state) {
		case 0:
			loadTextView.setText("无记录");
			break;
		case 1:
			loadProgressBar.setVisibility(View.GONE);
			loadTextView.setText("显示更多");
			break;
		case 2:
			loadProgressBar.setVisibility(View.GONE);
			loadTextView.setText("已到最后一条通告");
			break;
		}
	}
	
	/**
	 * setRead and setFav both save through updateNotice, with 0 and 1 as the second argument; a
	 * SqliteException is only printed.
	 */
	void setRead(Inds_Notice not){
		try {
			noticeImp.updateNotice(not, 0);
		} catch (SqliteException e) {
			e.printStackTrace();
		}
	}
	void setFav(Inds_Notice not){
		try {
			noticeImp.updateNotice(not, 1);
		} catch (SqliteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads noticeList on every call instead of keeping a copy, so replacing noticeList and
	 * calling notifyDataSetChanged is enough to show new data.
	 */
	class NoticeAdapter extends BaseAdapter{
		
		private Context mcontext;
		private LayoutInflater mInflater;
		
		public NoticeAdapter(Context context) {
			super();
			this.mcontext = context;
			this.mInflater = LayoutInflater.from(mcontext);
		}

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder viewholder  = null;
			// A new row view gets its child views looked up once and cached in a ListViewHolder
			// tag; recycled views reuse that tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_noticelist, null);
				viewholder = new ListViewHolder();
				viewholder.iv_read = (ImageView)(convertView.findViewById(R.id.iv_notice_checkbox));
				viewholder.title = (TextView)(convertView.findViewById(R.id.txv_notice_title));
				viewholder.createTime = ((TextView)(convertView.findViewById(R.id.txv_notice_createdate)));
				viewholder.iv_fav = (ImageView)(convertView.findViewById(R.id.iv_notice_fav));
				convertView.setTag(viewholder);
			}else{
				viewholder = (ListViewHolder)convertView.getTag();
			}
			
			// Both branches set icon, background and text colours, because a recycled view still
			// carries the look of the row it showed before.
			if (noticeList.get(position).getREAD()==1) {
				viewholder.iv_read.setImageResource(R.drawable.checkboxselected);
				convertView.setBackgroundColor(Color.parseColor("#f5f5f5"));
				viewholder.title.setTextColor(Color.parseColor("#686868"));
				viewholder.createTime.setTextColor(Color.parseColor("#686868"));
			}else {
				viewholder.iv_read.setImageResource(R.drawable.checkbox);
				convertView.setBackgroundResource(R.drawable.itembg);
				viewholder.title.setTextColor(Color.WHITE);
				viewholder.createTime.setTextColor(Color.WHITE);				
			}
			
			if (noticeList.get(position).getFAVOURITE() == 1) {
				viewholder.iv_fav.setImageResource(R.drawable.staron);
			}else {
				viewholder.iv_fav.setImageResource(R.drawable.staroff);
			}
			
			viewholder.title.setText(noticeList.get(position).getTITLE());
			
			viewholder.createTime.setText(noticeList.get(position).getCREATE_TIME());
			
			// A new FavListener per bind captures this row's position, so a recycled star toggles
			// the notice it now shows.
			viewholder.iv_fav.setOnClickListener(new FavListener(position));

			Log.e("ncis", noticeList.get(position).getTITLE()+" :"+position);
			return convertView;
		}
		
	}
	
	
	 public final class ListViewHolder {
		 public ImageView iv_read;
		 public TextView title;
		 public TextView createTime;
		 public ImageView iv_fav;
       }
	 
	/**
	 * Toggles FAVOURITE between 0 and 1, saves it, and swaps the star icon on the clicked view
	 * without redrawing the list; other values do nothing, and only starring records a usage
	 * entry.
	 */
	public class FavListener implements View.OnClickListener{
		int position;
		public FavListener(int position) {
			super();
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Inds_Notice not = noticeList.get(position);

			switch (not.getFAVOURITE()) {
			case 0:
				not.setFAVOURITE(1);
				RecordOperation.addRecord(Activity_Notice.this, "notification_important");
				setFav(not);
				((ImageView)v).setImageResource(R.drawable.staron);
				break;
			case 1:
				not.setFAVOURITE(0);
				setFav(not);
				((ImageView)v).setImageResource(R.drawable.staroff);
				break;
			default:
				break;
			}
			
		}
	}
	class DeleteNoticeOnClickListener implements DialogInterface.OnClickListener {
		private int position;
		public DeleteNoticeOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteNotice(position);
		}
	}
	/**
	 * Builds the first page off the UI thread and returns a page_type matching changeProgress
	 * states 0 to 2, or -1 when any exception occurs.
	 */
	class LoadDataNotice extends AsyncTask<Object, Void, Object> {
	List<Inds_Notice> loaded = new ArrayList<Inds_Notice>();

	public LoadDataNotice() {
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Object doInBackground(Object... params) {
		Integer page_type = 0;
		try {
			int dateSpace = P.getInstance(Activity_Notice.this).getNotification_Period();
			int noticeCount = noticeImp.getCount(dateSpace);
			// Filled off the UI thread into the task's own list, which onPostExecute puts in
			// noticeList; an empty period leaves it empty.
			if (noticeCount == 0) {
				page_type = 0;
			} else {
				// The task's list starts empty, so the offset is 0 and this always loads the first
				// 10.
				loaded.addAll(noticeImp.GetNotice(dateSpace, "CREATE_TIME desc  limit "+page+" offset "+loaded.size()));
				// E.g. a count of 7 loads 7 rows, giving 2 (end reached); a count of 25 loads 10,
				// giving 1 (more available).
				if (loaded.size() == noticeCount) {
					page_type = 2;
				} else {
					page_type = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			page_type = -1;
		}
		return page_type;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// doInBackground always returns an Integer, so parsing its string form gives back the same
		// value.
		Integer page_type = Integer.valueOf(result.toString());
		if (page_type >= 0) {
			// The list is swapped only on success; on -1 the old rows stay and an error toast is
			// shown.
			noticeList = loaded;
			changeProgress(page_type);
			if (noticeAdapter == null) {
				noticeAdapter = new NoticeAdapter(Activity_Notice.this);
				listview_Notices.setAdapter(noticeAdapter);
			} else {
				noticeAdapter.notifyDataSetChanged();
			}
		} else {
			getDefaultApplication().showToast(getResources().getString(R.string.exception_task_query));
		}
	}
	}
}
