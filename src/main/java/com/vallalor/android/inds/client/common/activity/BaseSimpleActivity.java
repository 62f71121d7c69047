/*
 * Base for ordinary screens. onCreate caches the default SharedPreferences, an editor and the
 * application object. It also registers a receiver that finishes the activity on
 * "Broadcast_close_application" until onDestroy unregisters it. The class adds toast and title
 * helpers, and it routes spinner requests through baseHandler, so a single reused dialog is only
 * changed in that handler's callback.
 */
package com.vallalor.android.inds.client.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.application.CTSIApplication;

public class BaseSimpleActivity extends Activity {
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	CTSIApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.style_titlebar);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.editor = this.preferences.edit();
		// The cast throws ClassCastException unless the running Application is a CTSIApplication.
		this.application = (CTSIApplication) getApplication();
		IntentFilter filter = new IntentFilter("Broadcast_close_application");
		registerReceiver(receiver, filter);
	}

	protected void showToast(String msg) {
		// Uses the application object cached in onCreate, so it can only be called after onCreate.
		getDefaultApplication().showToast(msg);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Every title set through this method gets three leading spaces, so "Home" is shown as "
		// Home".
		super.setTitle("   " + title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Finishes this activity on the close broadcast, so one broadcast can end each open screen
	 * built on this class.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	private ProgressDialog pdialog;

	private final int showPDialog = 1;
	private final int dissmissPDialog = 2;

	/**
	 * The text is read with toString in the handler, so it must not be null. Calls may come from
	 * any thread.
	 */
	protected void showSpinnerDialog(String string) {
		Message msg = baseHandler.obtainMessage();
		msg.what = showPDialog;
		msg.obj = string;
		baseHandler.sendMessage(msg);
	}

	protected void dismissSpinnerDialog() {
		Message msg = baseHandler.obtainMessage();
		msg.what = dissmissPDialog;
		baseHandler.sendMessage(msg);
	}

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	protected Handler baseHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case showPDialog:
				// The dialog is created on the first show and then reused. Later shows only
				// replace its message and show it again if it is hidden.
				if (pdialog == null) {
					pdialog = new ProgressDialog(BaseSimpleActivity.this);
				}
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setCancelable(false);
				pdialog.setMessage(msg.obj.toString());
				if (!pdialog.isShowing()) {
					pdialog.show();
				}
				break;
			case dissmissPDialog:
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	protected String getPreference(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	protected int getPreference(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	protected boolean getPreference(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	protected float getPreference(String key, float defValue) {
		return preferences.getFloat(key, defValue);
	}

	protected long getPreference(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	/**
	 * commit writes synchronously and returns only after the value is stored, so each setter
	 * blocks until then.
	 */
	protected void setPreference(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	protected void setPreference(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	protected void setPreference(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	protected void setPreference(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}

	protected void setPreference(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	protected CTSIApplication getDefaultApplication() {
		return application;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, including search, goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
