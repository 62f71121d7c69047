/*
 * An ImageView subclass that adds only the one-argument context constructor.
 */
package com.vallalor.android.inds.client.ztest;

import android.content.Context;
import android.widget.ImageView;

public class MyImageView extends ImageView{

	public MyImageView(Context context) {
		super(context);
	}

}
