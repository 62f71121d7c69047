/*
 * Decodes bitmaps and writes a resized JPEG copy. CompressPicture frees both of its bitmaps
 * itself, while the GetBitmapFile results are left to the caller.
 */
package com.vallalor.android.inds.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Bitmap helpers: decoding from a file or a resource, and writing a scaled JPEG copy.
 */
public class ImageUtil {

	public static Bitmap GetBitmapFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap GetBitmapFile(int resId, Context context) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Writes src scaled by scale on each side as a JPEG of the given quality (0-100) to dst.
	 */
	public static void CompressPicture(String src, String dst, double scale, int quality)
			throws Exception {
		Bitmap original = BitmapFactory.decodeFile(src);
		if (original == null) {
			throw new Exception("无法读取图片 " + src);
		}
		// Each side is truncated, then raised to at least 1 px: 4000×3000 at 0.25 gives 1000×750,
		// and a tiny scale still gives 1×1.
		int width = Math.max(1, (int) (original.getWidth() * scale));
		int height = Math.max(1, (int) (original.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(original, width, height, true);
		FileOutputStream fos = new FileOutputStream(FileUtil.createFileAndForders(dst));
		try {
			if (!scaled.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
				throw new Exception("压缩图片失败");
			}
		} finally {
			fos.close();
			// createScaledBitmap can return the source itself when the size is unchanged, so it is
			// recycled only when distinct, avoiding a double recycle.
			if (scaled != original) {
				scaled.recycle();
			}
			original.recycle();
		}
	}
}
