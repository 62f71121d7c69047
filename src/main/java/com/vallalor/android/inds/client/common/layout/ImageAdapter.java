/*
 * Serves a list to a gallery-style widget: count, item and id come straight from the list, and
 * subclasses supply getView.
 */
package com.vallalor.android.inds.client.common.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vallalor.android.inds.client.R;

import java.util.List;

/**
 * Gallery adapter over a list of items. Subclasses build the cell in getView and may give it the
 * theme's gallery item background, read here into mGalleryItemBackground.
 */
public abstract class ImageAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mList;
	protected int mGalleryItemBackground;

	public ImageAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mList = list;
		// The styled-attribute array must be recycled after reading, as done below; a theme
		// without the attribute yields 0, meaning no background.
		TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery);
		mGalleryItemBackground = a.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
		a.recycle();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
