/*
 * Shows the locally stored customers of the current enterprise and department as a paged list, and
 * switches to a swipeable detail view of a single customer. LoadDataTask reads the records in the
 * background into a PageView whose page size is the number of rows that fit on screen. It then
 * rebuilds the ViewFlipper with one detail page per record, while the list adapter and the footer
 * read the current page from that same PageView. currentMode, currentIndex and pageNum are shared
 * by the footer, adapter, item click, gesture and back handlers, so that leaving the detail view
 * returns to the page holding the last customer shown. From a detail page the user can dial, text,
 * view the map or copy the customer into the phone contacts.
 */
package com.vallalor.android.inds.client.biz.ui.customer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.CustomerInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.CustomerImp;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.biz.entity.Inds_Customer;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseCustomer;
import com.vallalor.android.inds.client.biz.protocol.biz.call.RefreshCustomerOrOutworkerListener;
import com.vallalor.android.inds.client.biz.protocol.biz.call.RequireCustomerTask;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.layout.NoConflictScrollView;
import com.vallalor.android.inds.client.common.layout.PageView;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.map.Activity_Map;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.google.gson.Gson;

import java.util.List;

public class Activity_CustomerList extends BaseSimpleActivity {

	ListView lsv_customers;
	Adapter_Customer adapter_customer;
	CustomerListFooter view_footer;
	LayoutInflater mInflater;
	/**
	 * Created on the first load and reused on every later load, so its page size stays the pageNum
	 * it was created with.
	 */
	PageView<Inds_Customer> customers;
	String enterpriseId;
	String departmentId;
	CustomerInterface customerImp;
	/**
	 * Rows per list page, computed once in onCreate. It is also the PageView page size and the
	 * divisor that maps a record index to its page.
	 */
	int pageNum;
	ViewFlipper vfr_customerDetail;
	GestureDetector detector;
	private final int Mode_Detail=1;
	private final int Mode_List=2;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		RecordOperation.addRecord(this, "customer");
		setTitle("客户信息");
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customerImp = new CustomerImp(this);
		// One detector is shared by every detail page, both through its scroll view and through
		// its onTouchEvent, and horizontal flings go to gestureListener.
		detector = new GestureDetector(new gestureListener());
		lsv_customers = (ListView) findViewById(R.id.lsv_customers);
		vfr_customerDetail = (ViewFlipper) findViewById(R.id.vfr_customerDetail);
		lsv_customers.setVisibility(View.VISIBLE);
		vfr_customerDetail.setVisibility(View.GONE);
		lsv_customers.setDivider(getResources().getDrawable(R.drawable.div));
		lsv_customers.setOnItemClickListener(onItemClickListener);
		int clientHeight = AndroidUtils.GetHeightOfClient(this);
		// Screen height minus the title bar, footer and tab widget, divided by an item height plus
		// 6 pixels, using integer division. For example, (800 - 50 - 60 - 60) / (54 + 6) = 630 /
		// 60 = 10 rows per page.
		pageNum = (clientHeight - (int) getResources().getDimension(R.dimen.titlebar_height)
				- getResources().getDimensionPixelSize(R.dimen.tasklist_footer_height) - getResources()
				.getDimensionPixelSize(R.dimen.tasktab_widget_height))
				/ (getResources().getDimensionPixelSize(R.dimen.tasklist_item_height) + 6);
		view_footer = new CustomerListFooter(this);
		lsv_customers.setFooterDividersEnabled(false);
		// The footer is added as not selectable, so taps on the page buttons never reach
		// onItemClick with a footer position.
		lsv_customers.addFooterView(view_footer.getView(), null, false);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads every time the activity becomes visible again, such as after returning from the
		// dialer or the map, so records saved in the meantime appear.
		new LoadDataTask().execute();
	}
	public void onBackPressed() {
		// Leaving detail mode picks the list page from the displayed flipper child. With pageNum
		// 10 and child 23, the page is 23 / 10 + 1 = 3. setCurrentPage then sets currentIndex to
		// 20, and the reload maps 20 back to page 3.
		if (currentMode !=Mode_List) {
			vfr_customerDetail.setVisibility(View.GONE);
			lsv_customers.setVisibility(View.VISIBLE);
			int currentIndex=vfr_customerDetail.getDisplayedChild();
			view_footer.setCurrentPage(currentIndex / pageNum + 1);
			new LoadDataTask().execute();
			// currentMode is set here before the task's onPostExecute runs on the UI thread, so
			// the reload takes the list branch.
			currentMode=Mode_List;
		}else{
			super.onBackPressed();
		}
	}
	/**
	 * Discards every detail page and adds one per record, in record order, so a flipper child
	 * index equals the record index. Pages start unfilled; SetDetail is called only when a page is
	 * about to be shown.
	 */
	private void init(int index) {
		lsv_customers.setVisibility(View.VISIBLE);
		vfr_customerDetail.setVisibility(View.GONE);
		vfr_customerDetail.removeAllViews();
		for (int i = 0; i <customers.getResult().size(); i++) {
			CustomerDetailViewHolder detailViewHolder = new CustomerDetailViewHolder(this, i);
			vfr_customerDetail.addView(detailViewHolder);
		}
		vfr_customerDetail.setDisplayedChild(index);
		System.gc();
	}
	private int currentMode = Mode_List;
	int currentIndex = 0;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean returnVal = false;
		// In detail mode no menu is inflated and false is returned, so only the list view offers
		// the refresh item.
		if (currentMode != Mode_List)
			returnVal = false;
		else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_customerlist, menu);
			returnVal = super.onCreateOptionsMenu(menu);
		}
		return returnVal;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuitem_refresh:{
				// RequireCustomerTask reports through refreshCustomerOrOutworkerListener:
				// PrevRequest shows the spinner, each outcome dismisses it, and only Success
				// reloads the list from the database.
				new RequireCustomerTask(this, refreshCustomerOrOutworkerListener).execute();
				break;
			}

		}
		return true;
	}
	/**
	 * Each failure callback only dismisses the spinner and shows a toast, leaving the records
	 * already on screen untouched.
	 */
	private RefreshCustomerOrOutworkerListener refreshCustomerOrOutworkerListener=new RefreshCustomerOrOutworkerListener(){
		@Override
		public void Success() {
			dismissSpinnerDialog();
			getDefaultApplication().showToast("更新成功,刷新数据");
			new LoadDataTask().execute();
		}
		@Override
		public void SaveToDatabaseFailed() {
			dismissSpinnerDialog();
			getDefaultApplication().showToast("更新失败,数据库异常");
		}
		@Override
		public void TimeOut() {
			dismissSpinnerDialog();
			getDefaultApplication().showToast("更新客户信息失败,请您选择较好的网络信号环境或检查网络配置");
		}
		@Override
		public void IllegalUser() {
			dismissSpinnerDialog();
			getDefaultApplication().showToast("更新失败,用户验证失败");
		}

		@Override
		public void Failed() {
			dismissSpinnerDialog();
			getDefaultApplication().showToast("更新失败");
		}
		@Override
		public void ProtocalFailed() {
			dismissSpinnerDialog();
			getDefaultApplication().showToast("更新失败");
		}
		@Override
		public void PrevRequest() {
			showSpinnerDialog("更新客户信息中...");
		}};
	
	/**
	 * Previous/next page controls below the list. currentPage is 1-based and is read by the
	 * adapter to choose which records to show.
	 */
	class CustomerListFooter {
		LinearLayout view;
		ImageView btn_prev, btn_next;
		TextView txv_pageinfo;
		int currentPage;

		public CustomerListFooter(Context context) {
			view = (LinearLayout) View.inflate(context, R.layout.layout_button_footer, null);
			btn_prev = (ImageView) view.findViewById(R.id.btn_prev);
			btn_next = (ImageView) view.findViewById(R.id.btn_next);
			txv_pageinfo = (TextView) view.findViewById(R.id.txv_pageinfo);
			btn_prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves back only when above page 1. Any page change goes through
					// setCurrentPage, then notifyDataSetChanged so the adapter refetches that
					// page's records.
					if (currentPage > 1) {
						currentPage--;
						setCurrentPage(currentPage);
						adapter_customer.notifyDataSetChanged();
					}
				}
			});
			btn_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Advances only below the page count, but redraws either way.
					if (currentPage < customers.getPageNum()) {
						currentPage++;
					}
					setCurrentPage(currentPage);
					adapter_customer.notifyDataSetChanged();
				}
			});
		}

		public LinearLayout getView() {
			return view;
		}

		/**
		 * A disabled button is made unclickable and shows its pressed image; an enabled one is
		 * made clickable again with its normal image.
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
		 * Also moves currentIndex to the first record of the page: page 3 with pageNum 10 gives
		 * 20. On a single page both buttons are disabled, because page 1 is both first and last.
		 */
		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
			currentIndex = (currentPage - 1) * pageNum;
			txv_pageinfo.setText("第" + currentPage + "页 - 共" + customers.getPageNum() + "页");
			boolean enable_prev = true;
			boolean enable_next = true;
			if (currentPage == 1)
				enable_prev = false;
			if (currentPage == customers.getPageNum())
				enable_next = false;
			setEnable(enable_prev, enable_next);
		}
	}
	/**
	 * Loads all customers off the UI thread and then rebuilds the list and the detail pages on it.
	 * The result is 1 on success and 0 when a SqliteException is caught.
	 */
	class LoadDataTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		};

		@Override
		protected Integer doInBackground(Object... params) {
			Integer integer = 1;
			try {
				if (customers == null) {
					customers = new PageView<Inds_Customer>(pageNum);
				}
				enterpriseId = getPreference("Perference_EnterpriseId","null");
				departmentId = getPreference("Perference_DepartmentId","");
				// Replaces the whole record set on every load, so the detail pages built from it
				// must be rebuilt as well, which onPostExecute does through init.
				customers.setResult(customerImp.getCustomers(enterpriseId, departmentId));


			} catch (SqliteException e) {
				e.printStackTrace();
				integer = 0;
			}
			return integer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				boolean hideFoot=false;
				// The footer is hidden when every record fits on one page, for example 8 records
				// with pageNum 10.
				if (customers.getRecNum() <= pageNum) {
					hideFoot=true;
				}
				if (adapter_customer == null) {
					// The page must be set before the adapter is constructed, because its
					// constructor reads view_footer.getCurrentPage(), which is 0 until set.
					view_footer.setCurrentPage(1);
					adapter_customer = new Adapter_Customer();
					lsv_customers.setAdapter(adapter_customer);
					if (hideFoot) {
						view_footer.getView().setVisibility(View.GONE);
					} else {
						view_footer.getView().setVisibility(View.VISIBLE);
					}
					init(0);
				} else {
					if (hideFoot) {
						view_footer.getView().setVisibility(View.GONE);
					} else {
						view_footer.getView().setVisibility(View.VISIBLE);
					}
					init(0);
				}
				// Clamps currentIndex after the record count has shrunk. If currentIndex was 25
				// and 18 records remain, it becomes 17; with no records it becomes 0.
				if(customers.getRecNum()<currentIndex+1){
				   currentIndex=customers.getRecNum()==0?0:customers.getRecNum()-1;
				}
				// setCurrentPage moves currentIndex to the page's first record; the customer shown
				// in detail mode is kept.
				int index = currentIndex;
				// With currentIndex 17 and pageNum 10 this selects page 2. setCurrentPage moves
				// currentIndex to 10, and the next line restores 17.
				view_footer.setCurrentPage((currentIndex/pageNum)+1);
				currentIndex = index;
				adapter_customer.notifyDataSetChanged();
				// If the reload happens while a customer is shown, such as after returning from
				// the dialer, the same index is filled again. init has replaced every page with an
				// unfilled one.
				if(currentMode!=Mode_Detail){
					vfr_customerDetail.setVisibility(View.GONE);
					lsv_customers.setVisibility(View.VISIBLE);
					currentMode=Mode_List;
				}else{
					vfr_customerDetail.setVisibility(View.VISIBLE);
					lsv_customers.setVisibility(View.GONE);
					CustomerDetailViewHolder viewHolder=(CustomerDetailViewHolder)vfr_customerDetail.getChildAt(currentIndex);
					viewHolder.SetDetail(customers.getInstanceByIndex(currentIndex).getJSON());
					vfr_customerDetail.setDisplayedChild(currentIndex);
					currentMode=Mode_Detail;
				}
			} else {
				// A failed read ends the activity instead of showing an empty list.
				getDefaultApplication().showToast("获取客户信息列表失败");
				finish();
			}
		}
	}
	Gson gson = G.Gson();
	/**
	 * Opens the detail view for a tapped row. The id comes from Adapter_Customer.getItemId and is
	 * used both as the record index and as the flipper child index.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int index=(int)id;
			CustomerDetailViewHolder detailview = (CustomerDetailViewHolder) vfr_customerDetail.getChildAt(index);
			 detailview.SetDetail(customers.getInstanceByIndex(index).getJSON());
			vfr_customerDetail.setDisplayedChild(index);
			vfr_customerDetail.setVisibility(View.VISIBLE);
			lsv_customers.setVisibility(View.GONE);
			currentIndex = index;
			currentMode = Mode_Detail;
		}
	};
	/**
	 * Holds only the records of the footer's current page. getCount, getItem and getView all index
	 * into that page list.
	 */
	class Adapter_Customer extends BaseAdapter {
		List<Inds_Customer> tempCustomerList;
		public Adapter_Customer() {
			super();
			tempCustomerList = customers.getCertainPageRecords(view_footer.getCurrentPage());
		}
		@Override
		public void notifyDataSetChanged() {
			tempCustomerList = customers.getCertainPageRecords(view_footer.getCurrentPage());
			super.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return tempCustomerList.size();
		}
 
		@Override
		public Object getItem(int position) {
			return tempCustomerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Adds the row position to PageView's offset for the current page. onItemClick relies
			// on the sum being the record's index in the full result.
			return customers.getOffset(view_footer.getCurrentPage()) + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CustomerViewHolder view;
			// Recycled rows are reused and only their name text is replaced.
			if (convertView != null) {
				view = (CustomerViewHolder) convertView;
			} else {
				view = new CustomerViewHolder(Activity_CustomerList.this);
			}
		 
			Inds_Customer customer=tempCustomerList.get(position);
			view.setDetail(customer.getNAME());
			return view;
		}
	}
	
	class CustomerViewHolder extends LinearLayout {
		TextView txv_name;

		public CustomerViewHolder(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Row view for the list. This constructor inflates the row layout into itself and looks up
		 * the name field.
		 */
		public CustomerViewHolder(Context context) {
			super(context);
			mInflater.inflate(R.layout.adapter_customer, this);
			txv_name = (TextView) findViewById(R.id.txv_name);
		}

		public void setDetail(String name) {
			txv_name.setText(name);
		}
	}
	/**
	 * One page of the detail flipper for the record at index. isfirst and islast are fixed when
	 * the page is built and stop onFling at the ends. mCustomer stays null until SetDetail fills
	 * the page.
	 */
	class CustomerDetailViewHolder extends LinearLayout {
		NoConflictScrollView slv_main;
		boolean islast = false;
		boolean isfirst = false;
		public CustomerDetailViewHolder(Context context, int index) {
			super(context);
			mInflater.inflate(R.layout.layout_customerdetail, this);
			slv_main = (NoConflictScrollView) findViewById(R.id.slv_main);
			txv_name = (TextView) findViewById(R.id.txv_name);
			txv_contactname = (TextView) findViewById(R.id.txv_contactname);
			txv_tel = (TextView) findViewById(R.id.txv_tel);
			txv_email = (TextView) findViewById(R.id.txv_email);
			txv_address = (TextView) findViewById(R.id.txv_address);
			btn_msg = (ImageView) findViewById(R.id.btn_msg);
			btn_tel = (ImageView) findViewById(R.id.btn_tel);
			btn_import = (ImageView) findViewById(R.id.btn_import);
			btn_viewmap = (ImageView) findViewById(R.id.btn_viewmap);
			
			// Gives the scroll view the shared detector, so horizontal flings can be detected over
			// the scrolling content.
			slv_main.setGestureDetector(detector);
			this.index = index;
			if (index == 0) {
				isfirst = true;
			}
			// With a single record, that page is both first and last, so a swipe in either
			// direction shows a toast instead of moving.
			if (index == customers.getRecNum() - 1) {
				islast = true;
			}
			btn_msg.setOnClickListener(onBtnMessageClickListener);
			btn_tel.setOnClickListener(onBtnCallClickListener);
			btn_import.setOnClickListener(onBtnImportClickListener);
			btn_viewmap.setOnClickListener(onBtnMapViewClickListener);
		}
		ResponseCustomer mCustomer;
		TextView txv_name, txv_contactname, txv_tel, txv_email, txv_address;
		ImageView btn_msg, btn_tel, btn_import, btn_viewmap;
		int index;
		/**
		 * Parses the record's JSON into ResponseCustomer and keeps it in mCustomer. The button
		 * handlers read the phone, names, email and coordinates from it.
		 */
		public void SetDetail(String json) {
			mCustomer = gson.fromJson(json, ResponseCustomer.class);
			txv_name.setText(mCustomer.getName());
			txv_contactname.setText(mCustomer.getContactPerson());
			txv_tel.setText(mCustomer.getTelephone());
			txv_email.setText(mCustomer.getEmail());
			txv_address.setText(mCustomer.getAddress());
		}
		private OnClickListener onBtnCallClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens before the page is filled. With an empty number an error dialog
				// is shown instead.
				if (mCustomer != null) {
					if (!TextUtils.isEmpty(mCustomer.getTelephone())) {
						RecordOperation.addRecord(Activity_CustomerList.this, "customer_call");
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call itself.
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" +mCustomer.getTelephone()));
						Activity_CustomerList.this.startActivity(intent);
					} else {
						getDefaultApplication().ShowErrorAlertDialog(
								Activity_CustomerList.this, "错误", "此用户没有电话号码");
					}
				}
			}
		};
		
		private OnClickListener onBtnMessageClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCustomer != null) {
					if (!TextUtils.isEmpty(mCustomer.getTelephone())) {
						// Opens a messaging screen addressed to the customer's number, with an
						// empty body extra.
						Uri uri = Uri.parse("smsto:" + mCustomer.getTelephone());
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", "");
						Activity_CustomerList.this.startActivity(it);
					} else {
						getDefaultApplication().ShowErrorAlertDialog(
								Activity_CustomerList.this, "错误", "此用户没有电话号码");
					}
				}
			}
		};

		private OnClickListener onBtnImportClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; importClickListener does the insert if the user
				// answers yes.
				if (TextUtils.isEmpty(mCustomer.getTelephone())) {
					getDefaultApplication().ShowErrorAlertDialog(
							Activity_CustomerList.this, "错误", "此用户没有电话号码");
				} else {
					getDefaultApplication().ShowYesNoDialog(
							Activity_CustomerList.this, "提示", "是否将此用户导入手机?",
							importClickListener, null);
				}
			}
		};
		private DialogInterface.OnClickListener importClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The contact name is the customer name, with "_" and the contact person appended
				// when present, for example "Store" and "Sales" give "Store_Sales". An existing
				// number only reports the stored name, while any exception from the insert shows a
				// failure toast.
				if (!TextUtils.isEmpty(mCustomer.getTelephone())) {
					try {
						String name = mCustomer.getName();
						if (!TextUtils.isEmpty(mCustomer.getContactPerson())) {
							name = name + "_" + mCustomer.getContactPerson();
						}
						IsContactExsited result = InsertContactToMyPhone(name,mCustomer.getTelephone(),mCustomer.getEmail());
						if (result.isExsited()) {
							String msgString = "当前号码已经存在于手机通讯录中";
							if (!TextUtils.isEmpty(result.getName())) {
								msgString += ",对应名称\""+ result.getName()+"\"";
							}
							msgString += ",无需再次导入";
							getDefaultApplication().showToast(msgString);
						} else {
							RecordOperation.addRecord(Activity_CustomerList.this, "customer_store");
							getDefaultApplication().showToast("保存成功");
						}
					} catch (Exception e) {
						e.printStackTrace();
						getDefaultApplication().showToast("保存失败");
					}
				} else {
					getDefaultApplication().ShowErrorAlertDialog(	Activity_CustomerList.this, "错误", "此用户没有电话号码");
				}
			}
		};
		private OnClickListener onBtnMapViewClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordOperation.addRecord(Activity_CustomerList.this, "customer_mapview");
				// Shows the map only when both latitude and longitude are greater than zero; any
				// other pair shows a no-location dialog.
				if (mCustomer.getLatitude() > 0 && mCustomer.getLongitude() > 0) {
					Activity_Map.ShowPositon(Activity_CustomerList.this,mCustomer.getLatitude(), mCustomer.getLongitude());
				} else {
					getDefaultApplication().ShowErrorAlertDialog(
							Activity_CustomerList.this, "无法定位", "当前客户没有位置信息");
				}

			}
		};

		public int getIndex() {
			return index;
		}

		public boolean hasInited() {
			return mCustomer != null;
		}

		/**
		 * Touches are ignored unless a customer is shown. Otherwise they are passed to the shared
		 * detector, so flings move between pages.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (currentMode != Mode_Detail)
				return false;
			 return (detector.onTouchEvent(event));
		}
	}

	/**
	 * Handles swipes between detail pages. onDown returns true so the detector keeps receiving the
	 * rest of the gesture, and only onFling acts.
	 */
	class gestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A left swipe of more than 50 pixels moves to the next record; for example, from
			// x=300 to x=200 is 100. The neighbour page is filled first if needed, and
			// currentIndex follows so that pressing back opens the right list page.
			if (e1.getX() - e2.getX() > 50) {
				vfr_customerDetail.setInAnimation(AnimationUtils.loadAnimation(Activity_CustomerList.this,R.anim.push_left_in));
				vfr_customerDetail.setOutAnimation(AnimationUtils.loadAnimation(Activity_CustomerList.this,R.anim.push_left_out));
				int current = vfr_customerDetail.getDisplayedChild();
				if (!((CustomerDetailViewHolder) vfr_customerDetail.getChildAt(current)).islast) {
					CustomerDetailViewHolder nextViewHolder = (CustomerDetailViewHolder) vfr_customerDetail.getChildAt(current + 1);
					if (!nextViewHolder.hasInited()) {
						nextViewHolder.SetDetail(customers.getInstanceByIndex(current + 1).getJSON());
					}
					vfr_customerDetail.showNext();
					currentIndex = current + 1;
					return true;
				} else {
					getDefaultApplication().showToast("最后一条");
				}
			} else if (e1.getX() - e2.getX() < -50) {
				vfr_customerDetail.setInAnimation(AnimationUtils.loadAnimation(Activity_CustomerList.this,R.anim.push_right_in));
				vfr_customerDetail.setOutAnimation(AnimationUtils.loadAnimation(Activity_CustomerList.this,R.anim.push_right_out));
				int current = vfr_customerDetail.getDisplayedChild();
				if (!((CustomerDetailViewHolder) vfr_customerDetail.getChildAt(current)).isfirst) {
					CustomerDetailViewHolder nextViewHolder = (CustomerDetailViewHolder) vfr_customerDetail.getChildAt(current - 1);
					if (!nextViewHolder.hasInited()) {
						nextViewHolder.SetDetail(customers.getInstanceByIndex(current - 1).getJSON());
					}
					vfr_customerDetail.showPrevious();
					currentIndex = current - 1;
					return true;
				} else {
					getDefaultApplication().showToast("第一条");
				}
			}
			// Slower or shorter swipes, and swipes at either end, return false.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	
	/****
	 * 插入联系人,若存在同一号码,则返回true 并附带名称,无需再次保存 若没有同一号码,则插入
	 * 
	 * **/
	private IsContactExsited InsertContactToMyPhone(String name, String pn, String email) throws Exception {
		ContentValues values = new ContentValues();
        String[] proj=new String[] {
        		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        		ContactsContract.CommonDataKinds.Phone.NUMBER,
        	};
        Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
        		proj,
        		ContactsContract.CommonDataKinds.Phone.NUMBER+" = ?", new String[] { pn }, null);
		if(cur.moveToFirst()){
			String phoneName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			cur.close();
			return new IsContactExsited(true, phoneName);
		}
		else{
			 
			// values is still empty, so this creates a bare raw contact; its id, parsed from the
			// returned URI, links the data rows inserted next.
			Uri rawContactUri = getContentResolver().insert( ContactsContract.RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			
			// Cleared before each data row so that keys from the previous row are not carried into
			// the next insert.
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
			values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
			getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			values.put(ContactsContract.Data.MIMETYPE,"vnd.android.cursor.item/phone_v2");
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, pn);
			getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			
			values.clear();
			// The email row is written only when an email is present.
			if(!TextUtils.isEmpty(email)){
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE,"vnd.android.cursor.item/email_v2");
		    values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
		    values.put(ContactsContract.CommonDataKinds.Email.TYPE,ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		    getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values); 
			}
			// Reports that the number was not already present, passing back the name just stored.
			return new IsContactExsited(false, name);
		}
	}

}
