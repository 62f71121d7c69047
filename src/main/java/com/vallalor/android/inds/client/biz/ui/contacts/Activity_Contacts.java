/*
 * Shows the outworker contacts stored in the local SQLite database as a list, with a letter header
 * wherever the first pinyin letter changes, a floating letter tag that follows scrolling, and a
 * tap that opens the contact's detail screen. Each onStart runs LoadDataTask, which reads the rows
 * on a background thread and then, on the UI thread, swaps the shared contacts list and notifies
 * the adapter. The refresh menu item runs RequireOutworkerTask; its listener shows and hides a
 * spinner and, on success, runs LoadDataTask again. The adapter, the scroll listener and the click
 * listener all read the same contacts field.
 */
package com.vallalor.android.inds.client.biz.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.OutworkerInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.OutworkerImp;
import com.vallalor.android.inds.client.biz.entity.Inds_Outworker;
import com.vallalor.android.inds.client.biz.protocol.biz.call.RefreshCustomerOrOutworkerListener;
import com.vallalor.android.inds.client.biz.protocol.biz.call.RequireOutworkerTask;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class Activity_Contacts extends BaseSimpleActivity {

	ListView lsv_contacts;
	TextView txv_tags;
	TextView txv_pn;

	Adatper_Contacts adatper_contacts;
	/**
	 * Replaced as a whole in onPostExecute rather than changed in place, so all readers see the
	 * new list as soon as the field is swapped.
	 */
	List<Inds_Outworker> contacts;
	OutworkerInterface outworkerImp;

	LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("通讯录");
		setContentView(R.layout.activity_contacts);

		lsv_contacts = (ListView) findViewById(R.id.lsv_contacts);
		txv_tags = (TextView) findViewById(R.id.txv_tags);
		txv_pn = (TextView) findViewById(R.id.txv_pn);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		outworkerImp = new OutworkerImp(this);
		contacts = new ArrayList<Inds_Outworker>();
		adatper_contacts = new Adatper_Contacts();
		lsv_contacts.setAdapter(adatper_contacts);
		lsv_contacts.setOnScrollListener(onscrollListener);
		lsv_contacts.setOnItemClickListener(onItemClickListener);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running this in onStart reloads the list each time the activity becomes visible again,
		// for example after returning from the detail screen.
		new LoadDataTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contactlist, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuitem_refresh:
			// PrevRequest shows the spinner and each other callback dismisses it, so every outcome
			// closes it.
			new RequireOutworkerTask(this, refreshCustomerOrOutworkerListener).execute();
			break;

		default:
			break;

		}
		// Returning true marks every item as handled, not only the refresh item.
		return true;
	}

	private RefreshCustomerOrOutworkerListener refreshCustomerOrOutworkerListener = new RefreshCustomerOrOutworkerListener() {

		@Override
		public void Success() {
			dismissSpinnerDialog();
			getDefaultApplication().showToast("更新成功,刷新数据");
			// Reloads from the database so the list shows the rows the refresh just saved.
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
			getDefaultApplication().showToast("更新通讯录失败,请您选择较好的网络信号环境或检查网络配置");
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
			showSpinnerDialog("更新通讯录中...");

		}
	};

	private AbsListView.OnScrollListener onscrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int lastpostion = lsv_contacts.getLastVisiblePosition();
			// getLastVisiblePosition gives -1 when no row is laid out, for example when the list
			// is empty, so the tag is cleared instead.
			if (lastpostion != -1) {

				// middle of the visible range, rounded up
				int itemIndex = 0;
				if ((firstVisibleItem + lastpostion) % 2 == 0) {
					itemIndex = (firstVisibleItem + lastpostion) / 2;
				} else {
					// Example: first 3 and last 8 give a sum of 11, which is odd, so the index is
					// 5 + 1 = 6; first 2 and last 8 give 10 / 2 = 5.
					itemIndex = (firstVisibleItem + lastpostion) / 2 + 1;
				}

				// The tag shows the first character of NAME, not of the pinyin, so this expects
				// each NAME to have at least one character.
				txv_tags.setText(contacts.get(itemIndex).getNAME().substring(0, 1));
			} else {
				txv_tags.setText("");
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(Activity_Contacts.this, Activity_ContactDetail.class);
			// The position indexes contacts directly, in the same order the adapter uses.
			intent.putExtra("Intent_Contact_ID", contacts.get(position).getID());
			// If the detail activity is already in the task, the activities above it are cleared
			// and it is reused instead of being stacked a second time.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	class LoadDataTask extends AsyncTask<Object, Integer, Integer> {
		List<Inds_Outworker> loaded;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// The result code is 1 on success and stays 0 if a SqliteException is thrown.
			int i = 0;
			try {
				// Read into the task's own list: onPostExecute hands it to the adapter and listeners
				// on the UI thread, just before notifying.
				loaded = outworkerImp.getOutworkers();
				i = 1;
			} catch (SqliteException e) {
				e.printStackTrace();
			}
			return i;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				// The swap happens on the UI thread, so the adapter never sees a list that is
				// still being read.
				contacts = loaded;
				txv_pn.setText(getPreference("Preference_pn", ""));

				if (contacts.size() == 0) {
					// With no contacts there is no name to show, so the tag is hidden.
					txv_tags.setVisibility(View.GONE);
				} else {
					txv_tags.setVisibility(View.VISIBLE);
				}

				adatper_contacts.notifyDataSetChanged();
			} else {
				getDefaultApplication().showToast("获取通讯录信息失败,数据库异常");
				// A database error closes the screen after the toast instead of showing an empty
				// list.
				finish();
			}
		}
	}

	/**
	 * Acts as the row view itself, because it inflates adapter_contact into its own layout;
	 * getView casts recycled views back to this class.
	 */
	class ContactViewHolder extends LinearLayout {
		/**
		 * Header text for contacts whose pinyin fails DataUtil.MatchA2Z.
		 */
		public static final String NoCHAR = "#";

		TextView txv_hint;
		TextView txv_name;

		public ContactViewHolder(Context context) {
			super(context);
			mInflater.inflate(R.layout.adapter_contact, this);

			txv_hint = (TextView) findViewById(R.id.txv_hint);
			txv_name = (TextView) findViewById(R.id.txv_name);
		}

		void setDetail(String name, String hint, boolean showHint) {
			txv_name.setText(name);

			if (!showHint) {
				txv_hint.setVisibility(View.GONE);
			} else {
				txv_hint.setVisibility(View.VISIBLE);
			}
			// The hint text is set even when it is hidden, so a recycled row never keeps another
			// contact's letter.
			txv_hint.setText(hint);
		}

	}

	class Adatper_Contacts extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Inds_Outworker contact = contacts.get(position);
			Inds_Outworker lastContact = null;
			if (position > 0) {
				lastContact = contacts.get(position - 1);
			}

			ContactViewHolder view = null;
			if (convertView != null) {
				// The cast holds because every row this adapter returns is created as a
				// ContactViewHolder.
				view = (ContactViewHolder) convertView;
			} else {
				view = new ContactViewHolder(Activity_Contacts.this);
			}

			// Decides whether the header shows the first pinyin letter in upper case or the "#"
			// sign.
			boolean pinyinRight = DataUtil.MatchA2Z(contact.getPINYIN());
			boolean showHint = false;

			// show the letter header only where the initial changes
			if (lastContact != null) {
				if (DataUtil.MatchA2Z(lastContact.getPINYIN())) {

					// Example: a previous pinyin of "li" and a current one of "Liu" both give "L",
					// so no header is shown; "li" followed by "zhang" gives "L" and "Z", so a
					// header is shown.
					if (lastContact.getPINYIN().substring(0, 1).toUpperCase()
							.equals(contact.getPINYIN().substring(0, 1).toUpperCase())) {
						showHint = false;
					} else {
						showHint = true;
					}
				} else {
					// When the previous pinyin fails the match, a header appears only if this one
					// passes; a run of "#" contacts therefore shares one header.
					showHint = pinyinRight;
				}
			} else {
				// The first row always gets a header.
				showHint = true;
			}

			String hint = "";
			if (pinyinRight) {
				hint = contact.getPINYIN().substring(0, 1).toUpperCase();
			} else {
				hint = ContactViewHolder.NoCHAR;
			}

			view.setDetail(contact.getNAME(), hint, showHint);

			return view;
		}
	}
}
