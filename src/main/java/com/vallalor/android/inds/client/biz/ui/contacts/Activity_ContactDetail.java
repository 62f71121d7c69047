/*
 * Shows one contact fetched by id and lets the user dial it, text it or copy it into the phone's
 * address book. onCreate reads the id from the launching intent, and onStart loads the record on a
 * background task each time the screen starts. onPostExecute then fills the three text views, or
 * closes the screen on failure. The menu actions read the loaded record. Importing first queries
 * the contacts provider for the number and inserts a new raw contact only when none matches.
 */
package com.vallalor.android.inds.client.biz.ui.contacts;

import android.app.AlertDialog;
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
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.OutworkerInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.OutworkerImp;
import com.vallalor.android.inds.client.biz.application.background.uploadRecord.RecordOperation;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseOutworker;
import com.vallalor.android.inds.client.biz.ui.customer.IsContactExsited;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.layout.EditTextLengthed;

public class Activity_ContactDetail extends BaseSimpleActivity {

	OutworkerInterface outworkerImp;

	/**
	 * Contact id from the intent extra Intent_Contact_ID; when it is empty or absent, the load
	 * fails and the screen closes.
	 */
	String id;
	/**
	 * Only a successful load sets this, so it is null until then; menu handling checks it before
	 * any action reads it.
	 */
	ResponseOutworker outworker;

	TextView txv_name;
	TextView txv_tel;
	TextView txv_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Logs a usage record tagged addressbook each time the screen is created.
		RecordOperation.addRecord(Activity_ContactDetail.this, "addressbook");
		setContentView(R.layout.activity_contactdetail);

		txv_name = (TextView) findViewById(R.id.txv_name);
		txv_tel = (TextView) findViewById(R.id.txv_tel);
		txv_email = (TextView) findViewById(R.id.txv_email);

		id = getIntent().getStringExtra("Intent_Contact_ID");

		outworkerImp = new OutworkerImp(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so returning to the screen reloads the record.
		new LoadDataTask().execute();

	}

	class LoadDataTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Returns 0 for a missing id or any failure and 1 only after the fetch returns;
			// onPostExecute uses this to choose between filling the views and closing.
			if (TextUtils.isEmpty(id))
				return 0;
			try {
				outworker = outworkerImp.getOutworkerDetailsById(id);
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissSpinnerDialog();

			// onPostExecute runs on the UI thread, so the views can be updated here directly.
			if (result == 1) {

				txv_name.setText(outworker.getName());

				txv_tel.setText(outworker.getNumber());

				txv_email.setText(outworker.getEmail());

			} else {
				// On failure a toast is shown and the screen finishes rather than showing empty
				// fields.
				getDefaultApplication().showToast("用户信息加载失败");
				finish();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contactdetail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Until the first load has filled outworker there is nothing to import, call or text.
		if (outworker == null)
			return true;
		switch (item.getItemId()) {
		case R.id.menuitem_import:
			
			// A contact without a real name has to be renamed before import
			if (outworker.getNumber().equals(outworker.getName())) {
				new RenameDialog(this).show();
				break;
			}

			IsContactExsited result;
			try {
				result = InsertContactToMyPhone(outworker.getName(),
						outworker.getNumber(), outworker.getEmail());

				// When the number already exists, the message adds the existing contact's display
				// name only when that name is non-empty.
				if (result.isExsited()) {
					String msgString = "当前号码已经存在于手机通讯录中";
					if (!TextUtils.isEmpty(result.getName()))
						msgString += ",对应名称\"" + result.getName() + "\"";
					msgString += ",无需再次导入";
					getDefaultApplication().showToast(msgString);

				} else {
					getDefaultApplication().showToast(
							"保存成功,号码储存至\"" + outworker.getName() + "\"");
				}

			} catch (Exception e) {
				e.printStackTrace();
				getDefaultApplication().showToast("保存失败");
			}
			break;
		case R.id.menuitem_call:
			// Neither click listener reads its view argument, so the menu items pass null.
			onBtnCallClickListener.onClick(null);
			break;
		case R.id.menuitem_msg:
			onBtnMessageClickListener.onClick(null);
			break;
		default:
			break;
		}
		return true;
	}

	private android.view.View.OnClickListener onBtnCallClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(outworker.getNumber())) {
				RecordOperation.addRecord(Activity_ContactDetail.this,
						"addressbook_call");
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + outworker
								.getNumber()));
				startActivity(intent);
			} else {
				getDefaultApplication().ShowErrorAlertDialog(
						Activity_ContactDetail.this, "错误", "此用户没有电话号码");
			}
		}
	};

	private android.view.View.OnClickListener onBtnMessageClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(outworker.getNumber())) {
				// smsto with an empty sms_body opens a compose screen addressed to the number.
				Uri uri = Uri.parse("smsto:" + outworker.getNumber());
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "");
				startActivity(it);
			} else {
				getDefaultApplication().ShowErrorAlertDialog(
						Activity_ContactDetail.this, "错误", "此用户没有电话号码");
			}
		}
	};

	/**
	 * Returns whether the number already existed, together with a name: either the existing
	 * display name or the prefixed name just stored. Provider failures propagate as exceptions,
	 * which both callers turn into a failure toast.
	 */
	private IsContactExsited InsertContactToMyPhone(String name, String pn,
			String email) throws Exception {
		ContentValues values = new ContentValues();

		String[] projectionPhone = { Phone.DISPLAY_NAME, Phone.NUMBER };
		// Matching is an exact string comparison on the stored number, so a number saved with
		// spaces or a country prefix counts as different.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				projectionPhone, Phone.NUMBER + " = ?", new String[] { pn }, null);

		if (cursor.moveToFirst()) {
			String phoneName = cursor.getString(cursor
					.getColumnIndex(Phone.DISPLAY_NAME));
			cursor.close();
			return new IsContactExsited(true, phoneName);
		} else {

			// An empty raw contact is inserted first only to obtain the id that every following
			// data row is attached to.
			Uri rawContactUri = this.getContentResolver().insert(
					RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);

			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			// The stored given name always carries a fixed prefix in front of the supplied name.
			values.put(StructuredName.GIVEN_NAME, "定位调度_"
					+ name);
			this.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
					values);

			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, pn);
			this.getContentResolver()
					.insert(ContactsContract.Data.CONTENT_URI, values);

			// Clearing first keeps the phone fields out of the email row, and an empty email adds
			// no row at all.
			values.clear();
			if (!TextUtils.isEmpty(email)) {
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				values.put(Email.DATA, email);
				values.put(Email.TYPE, Email.TYPE_WORK);
				this.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			return new IsContactExsited(false, "定位调度_"
					+ name);
		}
	}

	/**
	 * Asks for a replacement name and imports the contact under it. The back key cannot cancel the
	 * dialog, so only its buttons close it.
	 */
	class RenameDialog extends AlertDialog.Builder {
		EditTextLengthed editTextLengthed = new EditTextLengthed(
				Activity_ContactDetail.this, 10);
		private DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				IsContactExsited result;
				try {
					// Only the name comes from the dialog; the number and email still come from
					// the loaded record.
					result = InsertContactToMyPhone(editTextLengthed.getText(),
							outworker.getNumber(),outworker.getEmail());

					if (result.isExsited()) {
						String msgString = "当前号码已经存在于手机通讯录中";
						if (!TextUtils.isEmpty(result.getName()))
							msgString += ",对应名称\"" + result.getName() + "\"";
						msgString += ",无需再次导入";
						getDefaultApplication().showToast(msgString);

					} else {
						getDefaultApplication().showToast(
								"保存成功,号码储存至\""
										+ editTextLengthed.getText() + "\"");
					}

				} catch (Exception e) {
					e.printStackTrace();
					getDefaultApplication().showToast("保存失败");
				}
			}
		};

		public RenameDialog(Context context) {
			super(context);
			this.setTitle("修改名称");
			this.setIcon(R.drawable.icon_dialog_info);
			this.setMessage("此人员需要进行重命名:");
			this.setView(editTextLengthed);
			this.setCancelable(false);
			this.setPositiveButton("确定", onOkClickListener);
			// Cancel has no listener, so it just closes the dialog without importing.
			this.setNegativeButton("取消", null);
		}

	}

}
