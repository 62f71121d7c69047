/*
 * Carries a list of choices for a dialog with the listener that handles a tap; the listener's
 * which argument is the tapped position in items, so items[which] is the chosen text.
 */
package com.vallalor.android.inds.client.common.application;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Payload of the list dialog: its items and the listener that gets the tapped index.
 */
public class DialogHandler_ListSelector extends DialogHandler_Base {
	String[] items;
	DialogInterface.OnClickListener clickListener;

	public DialogHandler_ListSelector(Activity activity, String title, String[] items,
			DialogInterface.OnClickListener clickListener) {
		super(activity, title);
		this.items = items;
		this.clickListener = clickListener;
	}

	public String[] getItems() {
		return items;
	}

	public DialogInterface.OnClickListener getClickListener() {
		return clickListener;
	}
}
