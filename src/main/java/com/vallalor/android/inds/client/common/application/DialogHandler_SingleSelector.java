/*
 * Carries the activity, title, item labels, preselected index and two listeners, which
 * CTSIApplication hands to a single-choice AlertDialog.
 */
package com.vallalor.android.inds.client.common.application;

import android.app.Activity;
import android.content.DialogInterface;

public class DialogHandler_SingleSelector extends DialogHandler_Base {
	String[] items;
	/**
	 * Passed as the checked item; -1 leaves no item checked.
	 */
	int selectedindex;
	// 当选择项改变时触发的事件
	DialogInterface.OnClickListener changelistener;
	// 选择确定后触发的事件
	DialogInterface.OnClickListener clicklistener;

	public DialogHandler_SingleSelector(Activity Activity,String title, String[] items,
			int selectedindex,
			DialogInterface.OnClickListener changelistener,
			DialogInterface.OnClickListener clicklistener) {
		super(Activity,title);

		this.items = items;//具体显示的内容
		this.selectedindex = selectedindex;//当前被选中项
		this.changelistener = changelistener;//当选择项改变时触发的事件
		this.clicklistener = clicklistener;//选择确定后触发的事件
	}

	public String[] getItems() {
		return items;
	}

	public int getSelectedindex() {
		return selectedindex;
	}
	
	/**
	 * Called on every tap in the list, before any confirm, with the index of the tapped item.
	 */
	public DialogInterface.OnClickListener getChangelistener() {
		return changelistener;
	}

	public DialogInterface.OnClickListener getClicklistener() {
		return clicklistener;
	}
}
