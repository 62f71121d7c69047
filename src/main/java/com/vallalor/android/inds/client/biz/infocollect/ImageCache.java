/*
 * Decodes image files into ImageInfo objects and keeps them in one process-wide map of soft
 * references, so bitmaps are reused until memory pressure lets the collector drop them.
 * getImageInfo decodes a fixed 1/8 thumbnail under its id. getImageInfoBig shifts the key by 3000
 * and decodes to about 480 pixels through decodeFile. Both check the map first and decode again
 * when the key is missing or its reference was cleared.
 */
package com.vallalor.android.inds.client.biz.infocollect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class ImageCache {
	private static ImageCache cache;
	static int times = 0;
	private Hashtable<Integer, ImageRef> imgInfoRefMap = new Hashtable<Integer, ImageRef>();
	/**
	 * Cleared ImageRefs are enqueued here, so cleanCache can find their keys.
	 */
	private ReferenceQueue<ImageInfo> queue = new ReferenceQueue<ImageInfo>();
	int IMAGE_MAX_SIZE = 480;

	private ImageCache() {
	}

	public static ImageCache getInstance() {
		if (cache == null) {
			cache = new ImageCache();
		}
		return cache;
	}

	private void cacheImageInfo(ImageInfo imageInfo) {
		ImageRef ref = new ImageRef(imageInfo, queue);
		// The key is the ImageInfo's getPosition value, and it replaces any earlier entry under
		// that key.
		imgInfoRefMap.put(imageInfo.getPosition(), ref);
	}
/**
 * 得到小图
 * @param id
 * @param imgPath
 * @param desc
 * @return
 */
	public ImageInfo getImageInfo(Integer id, String imgPath, String desc) {
		ImageInfo imageInfo = null;
		if (imgInfoRefMap.containsKey(id)) {
			ImageRef imageRef = imgInfoRefMap.get(id);
			imageInfo = imageRef.get();
		}
		// This runs when the id is new or its soft reference was cleared. A file that cannot be
		// decoded gives a null bitmap, which is cached like any other.
		if (imageInfo == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Keeps every eighth pixel in each direction, so 1600x1200 becomes 200x150.
			options.inSampleSize = 8;
			options.inJustDecodeBounds = false;
			imageInfo = new ImageInfo(id,
					BitmapFactory.decodeFile(imgPath, options), imgPath, desc);
			cacheImageInfo(imageInfo);
		}
		return imageInfo;
	}

	public void cleanCache() {
		ImageRef ref = null;
		while ((ref = (ImageRef) queue.poll()) != null) {
			imgInfoRefMap.remove(ref._key);
		}
		// Draining the queue first only removes stale keys; this clear then drops every remaining
		// entry too.
		imgInfoRefMap.clear();
	}

	private class ImageRef extends SoftReference<ImageInfo> {
		private Integer _key = 0;

		public ImageRef(ImageInfo r, ReferenceQueue<ImageInfo> q) {
			super(r, q);
			_key = r.getPosition();
		}
	}

	public ImageInfo getImageInfoBig(int id, String imgPath, String desc) {
		ImageInfo imageInfo = null;
		// large images use a separate key range
		id = id + 3000;
		if (imgInfoRefMap.containsKey(id)) {
			ImageRef imageRef = imgInfoRefMap.get(id);
			imageInfo = imageRef.get();
			Log.e("imageCached", imgPath+id);
		}
		if (imageInfo == null) {
			Log.e("imageNotCached", imgPath+id);
			imageInfo = new ImageInfo(id, decodeFile(new File(imgPath)),
					imgPath, desc);
			cacheImageInfo(imageInfo);
		}
		return imageInfo;
	}

	private Bitmap decodeFile(File f) {

		Bitmap bm = null;
		try {
			// Decode image size.
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only outWidth and outHeight, without allocating pixels. The
			// stream is then reopened because this pass consumed it.
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			if ((o.outHeight > IMAGE_MAX_SIZE)
					|| (o.outWidth > IMAGE_MAX_SIZE)) {
				// Picks the power of two nearest to the longest side divided by 480. For
				// 1920x1080, log(0.25)/log(0.5)=2, so scale is 4 and the result is about 480x270;
				// images within 480 keep scale 1.
				scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE
						/ (double) Math.max(o.outHeight, o.outWidth))
						/ Math.log(0.5)));
			}

			// Decode with inSampleSize.
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			bm = BitmapFactory.decodeStream(fis, null, o2);
			
			// The decoder returns null for a file that is not an image.
			if (bm != null)
				Log.e("decodeScale", scale+""+bm.getHeight()+bm.getWidth());
			fis.close();
		} catch (final IOException e) {

		}
		// Returns null when opening or decoding fails, since an IOException is swallowed. A bitmap
		// decoded before a failing close is still returned.
		return bm;
	}
}
