/*
 * Holds the fields shared by every dialog payload; the subclasses pass activity and title to this
 * constructor and add their own data.
 */
package com.vallalor.android.inds.client.common.application;

import android.app.Activity;

/**
 * Payload of every dialog message: the activity the dialog belongs to and its title.
 */
public class DialogHandler_Base {
	Activity activity;
	String title;

	public DialogHandler_Base(Activity activity, String title) {
		this.activity = activity;
		this.title = title;
	}

	public Activity getActivity() {
		return activity;
	}

	public String getTitle() {
		return title;
	}
}
