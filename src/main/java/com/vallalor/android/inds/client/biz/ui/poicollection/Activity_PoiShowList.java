/*
 * Lists saved POIs in pages of nine, with a footer that reports whether more rows exist. Each
 * onStart runs LoadDataImp in the background to load the first page and swap it into poiList,
 * which PoiAdapter reads directly. Later pages are appended on the UI thread by showOneMorePage,
 * which runs when the footer is tapped or the list comes to rest on it. Tapping a row or choosing
 * the detail menu item opens the read-only screen for records with UPED 1 and the editor
 * otherwise. The context menu can also delete a row from both the database and the list.
 */
package com.vallalor.android.inds.client.biz.ui.poicollection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import com.vallalor.android.inds.client.biz.Interface.PoiInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.PoiImp;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.biz.entity.Inds_Poi;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class Activity_PoiShowList extends BaseSimpleActivity {

	ListView listview_Poi;
	PoiAdapter poiAdapter;
	

	PoiInterface poiImp;
	private ImageView bt_new;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecordOperation.addRecord(this,"poi_collect");
		poiImp = new PoiImp(this);

		setTitle("标记列表");
		this.setContentView(R.layout.activity_poilist);
		// 注册监听器
		listview_Poi = (ListView) findViewById(R.id.listview_poi);
		// poiAdapter is still null at this point; the first successful LoadDataImp result creates
		// it.
		listview_Poi.setAdapter(poiAdapter);
		listview_Poi.setOnItemClickListener(poiClickListener);
		listview_Poi.setOnScrollListener(poiScrollListener);
		listview_Poi.setOnCreateContextMenuListener(poilist_menu_listener);

		bt_new = (ImageView) findViewById(R.id.img_poi_new);
		bt_new.setOnClickListener(new Btn_NewClickListener());

		// The footer sits after the last data row, at adapter position poiList.size(), and the
		// scroll listener depends on that position.
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_notice_footer, null);
		loadProgressBar = (ProgressBar) footerView.findViewById(R.id.pgrs);
		loadTextView = (TextView) footerView.findViewById(R.id.loadtext);
		footerView.setOnClickListener(poiFooterClickListener);
		loadTextView.setTextColor(Color.BLACK);
		
		listview_Poi.addFooterView(footerView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The reload replaces the list in onPostExecute; until then the rows shown stay.
		if (poiList == null)
			poiList = new ArrayList<Inds_Poi>();
		// Each task starts from an empty loaded list, so coming back to this screen always drops
		// back to the first page. The argument 1 is never read by doInBackground.
		new LoadDataImp().execute(1);
	}
	
	private View.OnClickListener poiFooterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showOneMorePage();
		}
	};
	

	private int lastItem = 0;
	/** Loads the next page when the list comes to rest at its last item. */
	private final AbsListView.OnScrollListener poiScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The footer's index equals poiList.size(). For example, with 9 rows and 7 visible
			// starting at index 3, lastItem is 3+7-1 = 9, so coming to rest there loads the next
			// page.
			if (lastItem == poiList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				showOneMorePage();
			}
		}

		/**
		 * Callback method to be invoked while the list view or grid view is being scrolled.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Index of the last visible row, counting the footer.
			lastItem = firstVisibleItem + visibleItemCount -1;
		}
	};
	

	private AdapterView.OnItemClickListener poiClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// getItemId returns the position, so id is the index into poiList.
			int pos = (int) id;
			Inds_Poi poi = poiList.get(pos);
			Intent intent = new Intent();

			switch(poi.getUPED()){
			case 1:
				intent.setClass(Activity_PoiShowList.this, Activity_PoiCollectionReadonly.class);
			break;
			default:
				intent.setClass(Activity_PoiShowList.this, Activity_PoiCollection.class);
				break;
			}
			
			intent.putExtra("ID", poi.getID());
			try {
				// The total record count is sent along with the position. A database error only
				// drops this extra; the screen still opens.
				intent.putExtra("noticecount", poiImp.getCount());
			} catch (SqliteException e) {
				e.printStackTrace();
			}
			intent.putExtra("noticepos", pos);// 定义一个标识位
			startActivity(intent);

		}
	};
	
    /**
     * Row positions toggled on and off by SelectListener.
     */
    HashSet<Integer> positionSet = new HashSet<Integer>();

    /**
     * Item ids for the context menu, matched again in onContextItemSelected.
     */
    final int ContextMenu_Detail = 0;
    final int ContextMenu_Delete = 1;
    
	private View.OnCreateContextMenuListener poilist_menu_listener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        	menu.add(0, ContextMenu_Detail, 0, "查看");
			menu.add(0, ContextMenu_Delete, 1, "删除");
			menu.setHeaderTitle("菜单");
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case ContextMenu_Detail:
			showDetail(menuInfo.position);
			break;
		case ContextMenu_Delete:
			// Deletion waits for the yes button. The row index is captured now and carried by
			// DeletePoiOnClickListener until the dialog is answered.
			getDefaultApplication().ShowYesNoDialog(this, "提示", "确认要删除此Poi信息？", new DeletePoiOnClickListener(menuInfo.position), null);
				break;

		}
		return super.onContextItemSelected(item);
	}

	class DeletePoiOnClickListener implements android.content.DialogInterface.OnClickListener {
		private int position;
		public DeletePoiOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			deletePoi(position);
		}
	}

	/**
	 * The record is removed from the database by its ID first, then the same index is removed from
	 * poiList so the two stay in step. A fresh adapter is set instead of notifying the old one.
	 */
	private void deletePoi(int index) {
		try {
        	String id = poiList.get(index).getID();
			poiImp.deleteById(id);
			poiList.remove(index);
			poiAdapter = new PoiAdapter(this);
			listview_Poi.setAdapter(poiAdapter);
		} catch (SqliteException e) {
			e.printStackTrace();
		}
		getDefaultApplication().showToast(getResources().getString(R.string.delete_poi_success));
	}

	/**
	 * Uses the same routing as a row tap: UPED 1 opens the read-only screen, and any other value
	 * opens the editor.
	 */
	void showDetail(int pos) {
		Inds_Poi poi = poiList.get(pos);
		Intent intent = new Intent();
		switch(poi.getUPED()){
		case 1:
			intent.setClass(this, Activity_PoiCollectionReadonly.class);
		break;
		default:
			intent.setClass(this, Activity_PoiCollection.class);
			break;
		}
		intent.putExtra("ID", poi.getID());
		try {
			intent.putExtra("noticecount", poiImp.getCount());
		} catch (SqliteException e) {
			e.printStackTrace();
		}
		intent.putExtra("noticepos", pos);// 定义一个标识位
		startActivity(intent);
	}
	
	class Btn_NewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Activity_PoiShowList.this, Activity_PoiCollection.class);
			// No ID extra is sent, unlike both row routes. FLAG_ACTIVITY_CLEAR_TOP brings back an
			// instance already in the task and closes the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	private List<Inds_Poi> poiList;
	private ProgressBar loadProgressBar;
	private TextView loadTextView;
	/**
	 * Page size, used as the limit in every query.
	 */
	final int page = 9;
	private View footerView;
	
	class LoadDataImp extends AsyncTask {
		/**
		 * Starts empty for each task instance, so the offset used in doInBackground is always 0.
		 */
		List<Inds_Poi> loaded = new ArrayList<Inds_Poi>();
		public LoadDataImp() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showSpinnerDialog("读取数据中...");
		}

		/**
		 * 该方法并不运行在UI线程当中，主要用于异步操作，所有在该方法中不能对UI当中的空间进行设置和修改
		 * 返回值：0 无记录，1 还有更多，2 已到最后一条，-1 出错
		 */
		@Override
		protected Object doInBackground(Object... params) {
			Integer result = -1;
			try {
				int count = poiImp.getCount();

				if (count == 0) {
					result = 0;
				} else {
					// The query text carries page as the limit and loaded.size() as the offset,
					// e.g. " null limit 9 offset 0".
					loaded.addAll(poiImp.getPois(" null limit " + page + " offset " + (loaded.size())));
					// The count is read again after the load. With 5 records the first page holds
					// all 5 and the result is 2; with 20 records it holds 9 and the result is 1.
					if (loaded.size() == poiImp.getCount()) {
						result = 2;
					} else {
						result = 1;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}

			return result;
		}

		/**
		 * 在doInBackground方法执行结束之后在运行，
		 * 并且运行在UI线程当中 可以对UI空间进行设置
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// doInBackground returns an Integer boxed as Object, which is turned back into an int
			// through its string form.
			int nextResult = Integer.valueOf(result.toString());

			if (nextResult >= 0) {
				// Replaces, rather than appends to, the list that the adapter reads.
				poiList = loaded;
				changeProgress(nextResult);
				// The adapter is created lazily on the first successful load; later loads only
				// notify it.
				if (poiAdapter == null) {
					poiAdapter = new PoiAdapter(Activity_PoiShowList.this);
					listview_Poi.setAdapter(poiAdapter);
				} else {
					poiAdapter.notifyDataSetChanged();
				}

				dismissSpinnerDialog();
			} else {
				getDefaultApplication().showToast(getResources().getString(R.string.exception_task_query));
				dismissSpinnerDialog();
			}
		}
	}// end loaddateimpl

	/**
	 * 显示更多数据
	 */
	void showOneMorePage() {
		try {
			// The offset is the current list length, so with 20 records the list grows to 9, 18,
			// then 20. Only the last of those calls sets state 2.
			poiList.addAll(poiImp.getPois("null  limit " + page + " offset " + (poiList.size())));
			if (poiList.size() == poiImp.getCount()) {
				changeProgress(2);
			}
			poiAdapter.notifyDataSetChanged();
		} catch (SqliteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更改进度条
	 */
	void changeProgress(int state) {
		// State 0 means empty, 1 means more are available and 2 means the end was reached. Any
		// other value leaves the footer unchanged.
		switch (state) {
		case 0:
			loadProgressBar.setVisibility(View.GONE);
			loadTextView.setText("无记录");
			break;
		case 1:
			loadProgressBar.setVisibility(View.VISIBLE);
			loadTextView.setText("显示更多");
			break;
		case 2:
			loadProgressBar.setVisibility(View.GONE);
			loadTextView.setText("已到最后一条记录");
			break;
		}
	}

	public class SelectListener implements View.OnClickListener {

		int position;

		View parent;

		public SelectListener(int position, View parent) {
			this.position = position;
			this.parent = parent;
		}

		@Override
		public void onClick(View v) {
			// Toggles this row's position in positionSet, creating the set if needed.
			if (positionSet == null) {
				positionSet = new HashSet<Integer>();
			}

			if (positionSet.contains(position)) {
				positionSet.remove(position);
				((ImageView) v).setImageResource(R.drawable.icon_poi_unsubmit);
			} else {
				positionSet.add(position);
				((ImageView) v).setImageResource(R.drawable.icon_poi_unsubmit);
			}
		}
	}
	
	class PoiAdapter extends BaseAdapter {

		private Context mcontext;

		private LayoutInflater mInflater;

		public PoiAdapter(Context context) {
			mcontext = context;
			mInflater = LayoutInflater.from(mcontext);
		}

		@Override
		public int getCount() {
			// Reads the activity's current poiList field, so replacing that field and calling
			// notifyDataSetChanged is enough to show new data.
			return poiList.size();
		}

		@Override
		public Object getItem(int position) {
			return poiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, and every view is rebound below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_poilist, null);
			}

			ImageView iv_selected = (ImageView) convertView.findViewById(R.id.iv_poi_checkbox);
			
			// UPED 0 shows the unsubmitted icon and 1 shows the submitted one.
			switch(poiList.get(position).getUPED()){
			case 0:
				iv_selected.setImageResource(R.drawable.icon_poi_unsubmit);
			break;
			case 1:
				iv_selected.setImageResource(R.drawable.icon_poi_submited);
			break;
			}
			
			TextView tv_title = (TextView) convertView.findViewById(R.id.txv_poi_title);
			tv_title.setText(poiList.get(position).getTITLE());

			TextView tv_createTime = (TextView) convertView.findViewById(R.id.txv_poi_createtime);
			// The creation time, taken as epoch milliseconds, is shown as a date only.
			String time = DateUtil.Date2String(new Date((long) poiList.get(position).getCREATETIME()), "yyyy-MM-dd");
			tv_createTime.setText(time);

			return convertView;
		}

	}
}
