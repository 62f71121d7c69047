/*
 * Abstract holder of one decoded bitmap whose load is left to subclasses.
 */
package com.vallalor.android.inds.client.common.layout;

import android.graphics.Bitmap;

/**
 * A photo shown in a gallery. Subclasses decode it in loadBitmap; release frees the pixels.
 */
public abstract class PhotoItem {
	protected Bitmap bitmap;

	public PhotoItem() {
	}

	public abstract void loadBitmap();

	public void release() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Cleared after recycling, so repeated calls do nothing and getBitmap returns null.
		bitmap = null;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
