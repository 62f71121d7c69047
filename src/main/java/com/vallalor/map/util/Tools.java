package com.vallalor.map.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public class Tools {
	/**
	 * 截取
	 */
	public static String format(String tileUrl) {
		// Input must have at least 7 characters or substring throws. Slashes become underscores,
		// and only the last 255 characters are kept.
		tileUrl = tileUrl.substring(7).replace("/", "_");
		if (tileUrl.length() > 255) {
			tileUrl = tileUrl.substring(tileUrl.length() - 255);
		}
		return tileUrl;
	}

	/**
	 * Converts a drawable to a bitmap.
	 * 
	 * @param drawable
	 *            Drawable to convert
	 * @return bitmap
	 */
	public static Bitmap getBmpFromDrawable(Drawable drawable) {
		// Throws ClassCastException for any drawable that is not a BitmapDrawable.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/**
	 * Converts a dip value to pixels using the display density.
	 */
	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates, so 3 dip at density 1.5 gives 4 px, not 5.
		return (int) (dip * scale);
	}

	public static void showToast(Context context, String content, boolean isLong) {
		Toast.makeText(context, content, isLong?Toast.LENGTH_LONG:Toast.LENGTH_SHORT).show();
	}
}
