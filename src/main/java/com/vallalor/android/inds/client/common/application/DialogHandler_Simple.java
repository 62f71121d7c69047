/*
 * Alert dialog data plus one click listener; the simple dialog uses it for its confirm button, and
 * DialogHandler_YesNo extends it.
 */
package com.vallalor.android.inds.client.common.application;

import android.app.Activity;
import android.content.DialogInterface;

public class DialogHandler_Simple extends DialogHandler_Alert {

	DialogInterface.OnClickListener oklistener;

	public DialogHandler_Simple(Activity activity, String title, String message,
			DialogInterface.OnClickListener oklistener) {
		super(activity,title, message);
		this.oklistener = oklistener;
	}

	public DialogInterface.OnClickListener getOklistener() {
		return oklistener;
	}
}
