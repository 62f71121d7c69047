/*
 * Adds the message text to the base payload; readers get title and activity from
 * DialogHandler_Base and the text through getMsg.
 */
package com.vallalor.android.inds.client.common.application;

import android.app.Activity;

/**
 * Payload of the error and information dialogs: title and message.
 */
public class DialogHandler_Alert extends DialogHandler_Base {
	String msg;

	public DialogHandler_Alert(Activity activity, String title, String message) {
		super(activity, title);
		this.msg = message;
	}

	public String getMsg() {
		return msg;
	}
}
