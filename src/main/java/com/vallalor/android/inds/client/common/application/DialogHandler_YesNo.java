/*
 * Yes/no dialog data: the inherited ok listener serves the 确认 button and cancellistener serves the
 * 取消 button.
 */
package com.vallalor.android.inds.client.common.application;

import android.app.Activity;
import android.content.DialogInterface;

public class DialogHandler_YesNo extends DialogHandler_Simple {
	
	/**
	 * May be null, in which case 取消 just closes the dialog.
	 */
	DialogInterface.OnClickListener cancellistener;

	public DialogHandler_YesNo(Activity activity,String title, String message,
			DialogInterface.OnClickListener oklistener,
			DialogInterface.OnClickListener cancellistener) {
		super(activity,title, message, oklistener);
		this.cancellistener = cancellistener;
	}

	public DialogInterface.OnClickListener getCancellistener() {
		return cancellistener;
	}
	
}
