/*
 * Sets up crash handling when the app starts and offers app-wide helpers for toasts, alert dialogs
 * and notifications. Each show method packs its arguments into a DialogHandler object or a string,
 * tags the Message with a private code and sends it to a single Handler. That Handler's callback
 * then builds and shows the toast or AlertDialog. Notification ids sent through SendNotification
 * are kept in a list, so they can be cancelled one at a time or all together; the three
 * notification methods are synchronized on the application.
 */
package com.vallalor.android.inds.client.common.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalor.android.inds.client.R;

import java.util.ArrayList;

public class CTSIApplication extends Application {
	/**
	 * Custom toast view, created on the first toast and reused for every later one.
	 */
	ToastView toastView;

	private NotificationManager notificationManager;
	/**
	 * Ids sent through SendNotification and not yet removed, each held once.
	 */
	private ArrayList<Integer> notificationIdList;

	@Override
	public void onCreate() {
		notificationIdList = new ArrayList<Integer>();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 进入异常处理流程，指定全程序异常处理类
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	// //////////////////////////事件处理//////////////////////////////////
	public void sendCTSIBroadcast(Intent intent) {
		sendBroadcast(intent);
	}

	// //////////////////////////Toast消息处理////////////////////////////////////
	// 显示Toast
	private final int showToast = 3;

	class ToastView extends LinearLayout {
		TextView tv;

		public ToastView(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.layout_toastview, this);
			tv = (TextView) findViewById(R.id.message);
		}

		public void setText(String msg) {
			tv.setText(msg);
		}
	}

	/**
	 * Can be called from any thread: the text goes in msg.obj and is shown later by the handler,
	 * not before this method returns.
	 */
	public void showToast(String message) {
		Message msg = handler.obtainMessage();
		msg.what = showToast;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	
	// /////////////////////////弹出式对话框处理///////////////////////////////////
	// 显示出错的对话框
	private final int dialog_error = 4;

	// 显示提示信息的对话框
	private final int dialog_info = 5;

	// 显示“是”，“否”对话框
	private final int dialog_yesno = 6;

	// 显示单个选择列表
	private final int dialog_singleselector = 7;

	// 列表点击选择框
	private final int dialog_listselector = 8;

	// 只有确定的简单对话框
	private final int dialog_simple = 9;

	// 显示全部内容的对话框，最多三个按钮
	private final int dialog_full = 10;

	/**
	 * Created without an explicit Looper while the application object is being built, so it binds
	 * to the main thread's looper and every toast and dialog is built there. msg.what picks the
	 * case: codes 3 to 10 match the constant fields above, and any other code is ignored but still
	 * reported as handled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case showToast:
				if (toastView == null) {
					toastView = new ToastView(CTSIApplication.this);
				}
				// A null message passed to showToast makes toString throw here.
				toastView.setText(msg.obj.toString());
				Toast toast = new Toast(CTSIApplication.this);
				toast.setView(toastView);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
				break;
			case dialog_error:
				// The error and info dialogs share DialogHandler_Alert and differ only in icon and
				// button text. Neither can be closed with the back key, because cancelable is
				// false.
				DialogHandler_Alert dh_error = (DialogHandler_Alert) msg.obj;
				AlertDialog.Builder builder_error = new AlertDialog.Builder(dh_error.getActivity())
						.setTitle(dh_error.getTitle()).setIcon(R.drawable.icon_dialog_error)
						.setNegativeButton("确定", null)
						.setMessage(dh_error.getMsg())
						.setCancelable(false);
				builder_error.show();
				break;

			case dialog_info:
				DialogHandler_Alert dh_info = (DialogHandler_Alert) msg.obj;

				AlertDialog.Builder builder_info = new AlertDialog.Builder(dh_info.getActivity())
						.setTitle(dh_info.getTitle()).setIcon(R.drawable.icon_dialog_info)
						.setNegativeButton("我知道了...", null)
						.setMessage(dh_info.getMsg())
						.setCancelable(false);
				builder_info.show();
				break;

			case dialog_yesno:
				DialogHandler_YesNo dh_yesno = (DialogHandler_YesNo) msg.obj;

				AlertDialog.Builder builder_yesno = new AlertDialog.Builder(dh_yesno.getActivity())
						.setTitle(dh_yesno.getTitle())
						.setIcon(R.drawable.icon_dialog_yesno)
						.setPositiveButton("确认", dh_yesno.getOklistener())
						.setNegativeButton("取消", dh_yesno.getCancellistener())
						.setMessage(dh_yesno.getMsg()).setCancelable(false);
				builder_yesno.show();
				break;

			case dialog_singleselector:
				DialogHandler_SingleSelector dh_single = (DialogHandler_SingleSelector) msg.obj;

				// The single-choice list marks selectedindex as checked and calls changelistener
				// on each tap, while 确定 calls clicklistener. This dialog keeps the default
				// cancelable setting.
				AlertDialog.Builder builder_single = new AlertDialog.Builder(dh_single.getActivity())
						.setTitle(dh_single.getTitle())
						.setSingleChoiceItems(dh_single.getItems(), dh_single.getSelectedindex(), dh_single.getChangelistener())
						.setIcon(R.drawable.icon_dialog_selector)
						.setPositiveButton("确定", dh_single.getClicklistener())
						.setNegativeButton("取消", null);
				builder_single.show();

				break;

			case dialog_listselector:
				DialogHandler_ListSelector dh_list = (DialogHandler_ListSelector) msg.obj;

				// Tapping an item calls the click listener with that item's index and closes the
				// dialog, so no confirm button is added.
				AlertDialog.Builder builder_list = new AlertDialog.Builder(dh_list.getActivity())
						.setTitle(dh_list.getTitle())
						.setCancelable(true)
						.setIcon(R.drawable.icon_dialog_selector)
						.setItems(dh_list.getItems(), dh_list.getClickListener());
				builder_list.show();

				break;

			case dialog_simple:
				DialogHandler_Simple dh_simple = (DialogHandler_Simple) msg.obj;

				// Unlike the error and info dialogs, this one keeps the default cancelable
				// setting, so the back key can close it without calling oklistener.
				AlertDialog.Builder builder_simple = new AlertDialog.Builder(dh_simple.getActivity())
						.setTitle(dh_simple.getTitle())
						.setIcon(R.drawable.icon_dialog_info)
						.setMessage(dh_simple.getMsg())
						.setPositiveButton("确定", dh_simple.getOklistener());
				builder_simple.show();

				break;
			case dialog_full:
				DialogHandler_FullDialog dh_full = (DialogHandler_FullDialog) msg.obj;

				AlertDialog.Builder builder_full = new AlertDialog.Builder(dh_full.getActivity())
						.setTitle(dh_full.getTitle())
						.setIcon(R.drawable.icon_dialog_yesno)
						.setPositiveButton(dh_full.firstText,
								dh_full.firstlistener)
						.setMessage(dh_full.message).setCancelable(false);
				// The buttons depend on which texts are non-empty. With a thirdText, first is
				// positive, second is neutral and third is negative. Without a thirdText but with
				// a secondText, second becomes the negative button. With neither, only the
				// positive button is shown.
				if (!TextUtils.isEmpty(dh_full.thirdText)) {
					builder_full.setNegativeButton(dh_full.thirdText,
							dh_full.thirdListener);
					builder_full.setNeutralButton(dh_full.secondText,
							dh_full.secondListener);
				} else if (!TextUtils.isEmpty(dh_full.secondText)) {
					builder_full.setNegativeButton(dh_full.secondText,
							dh_full.secondListener);
				}
				builder_full.show();

				break;

			}
			return true;
		}
	});

	/* show Yes_No dialog */
	public void ShowYesNoDialog(Activity activity,String title, String message,
			DialogInterface.OnClickListener oklistener,
			DialogInterface.OnClickListener cancellistener) {
		// Each show method follows this pattern: take a pooled Message, set the dialog code, wrap
		// the arguments and post to the handler, so the dialog appears on a later pass of the main
		// loop.
		Message msg = handler.obtainMessage();
		msg.what = dialog_yesno;
		msg.obj = new DialogHandler_YesNo(activity,title, message,
				oklistener, cancellistener);
		handler.sendMessage(msg);
	}

	/* show Error dialog */
	public void ShowErrorAlertDialog(Activity activity,String title, String message) {
		Message msg = handler.obtainMessage();
		msg.what = dialog_error;
		msg.obj = new DialogHandler_Alert(activity,title, message);
		handler.sendMessage(msg);
	}

	/* show Information dialog */
	public void ShowInfoAlertDialog(Activity activity,String title, String message) {
		Message msg = handler.obtainMessage();
		msg.what = dialog_info;
		msg.obj = new DialogHandler_Alert(activity,title, message);
		handler.sendMessage(msg);
	}

	/* show List selector dialog */
	public void ShowSelectListDialog(Activity activity, String title,String[] items,
			DialogInterface.OnClickListener listener) {
		Message msg = handler.obtainMessage();
		msg.what = dialog_listselector;
		msg.obj = new DialogHandler_ListSelector(activity, title, items, listener);
		handler.sendMessage(msg);
	}

	/* show Single Choice dialog */
	public void ShowSingleChoiceDialog(Activity activity,String title,String[] items,int selectedindex,
			DialogInterface.OnClickListener changelistener,
			DialogInterface.OnClickListener clicklistener) {
		Message msg = handler.obtainMessage();
		msg.what = dialog_singleselector;
		msg.obj = new DialogHandler_SingleSelector(activity, title, items,
				selectedindex, changelistener, clicklistener);
		handler.sendMessage(msg);
	}
	
	
	public void ShowSimpleDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener listener){
		Message msg = handler.obtainMessage();
		msg.what = dialog_simple;
		msg.obj = new DialogHandler_Simple(activity, title, message, listener);
		handler.sendMessage(msg);
	}
	
	
	// show dialog with full content
	public void ShowFullDialog(Activity activity,String title, String message,
			String firstText, String secondText, String thirdText,
			DialogInterface.OnClickListener firstlistener,
			DialogInterface.OnClickListener secondListener,
			DialogInterface.OnClickListener thirdListener) {
		Message msg = handler.obtainMessage();
		msg.what = dialog_full;
		msg.obj = new DialogHandler_FullDialog(activity, title, message, firstText,
				secondText, thirdText, firstlistener, secondListener,
				thirdListener);
		handler.sendMessage(msg);
	}
	
	

	/**
	 * Sending an id again replaces that notification and leaves the list as it was, since each id
	 * is recorded only once.
	 */
	public synchronized void SendNotification(int id, Notification notification) {
		if (!notificationIdList.contains(id)) {
			notificationIdList.add(id);
		}
		notificationManager.notify(id, notification);
	}

	public synchronized void removeNotification(int id) {
		for (int i = 0; i < notificationIdList.size(); i++) {
			// The Integer from the list is unboxed, so this compares values. Ids never sent
			// through SendNotification are not cancelled.
			if (id == notificationIdList.get(i)) {
				notificationManager.cancel(id);
				// remove(int) removes by index, not by value, which is why the loop index is used
				// here.
				notificationIdList.remove(i);
				break;
			}
		}
	}

	public synchronized void removeAllNotification() {
		for (int id : notificationIdList)
			notificationManager.cancel(id);
		// Cleared after the loop, because removing inside the for-each would throw
		// ConcurrentModificationException.
		notificationIdList.clear();
	}
}
