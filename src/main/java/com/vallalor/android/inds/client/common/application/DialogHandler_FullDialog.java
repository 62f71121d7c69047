/*
 * Carries the title and activity through DialogHandler_Base, plus a message and three text and
 * listener pairs, each matched by position (first, second, third). The fields are package-private
 * with no getters, so only code in this package reads them.
 */
package com.vallalor.android.inds.client.common.application;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Payload of the dialog with a message and up to three buttons, each with its text and listener.
 */
public class DialogHandler_FullDialog extends DialogHandler_Base {
	String message;
	String firstText;
	String secondText;
	String thirdText;
	DialogInterface.OnClickListener firstlistener;
	DialogInterface.OnClickListener secondListener;
	DialogInterface.OnClickListener thirdListener;

	public DialogHandler_FullDialog(Activity activity, String title, String message,
			String firstText, String secondText, String thirdText,
			DialogInterface.OnClickListener firstlistener,
			DialogInterface.OnClickListener secondListener,
			DialogInterface.OnClickListener thirdListener) {
		super(activity, title);
		this.message = message;
		this.firstText = firstText;
		this.secondText = secondText;
		this.thirdText = thirdText;
		this.firstlistener = firstlistener;
		this.secondListener = secondListener;
		this.thirdListener = thirdListener;
	}
}
