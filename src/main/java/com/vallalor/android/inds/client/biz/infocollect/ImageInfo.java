package com.vallalor.android.inds.client.biz.infocollect;

import android.graphics.Bitmap;

/**
 * A decoded picture held by ImageCache: its key (gallery position), bitmap, file path and
 * description.
 */
public class ImageInfo {
	private Integer position;
	private Bitmap bitmap;
	private String path;
	private String desc;

	public ImageInfo(Integer position, Bitmap bitmap, String path, String desc) {
		this.position = position;
		this.bitmap = bitmap;
		this.path = path;
		this.desc = desc;
	}

	public Integer getPosition() {
		return position;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getPath() {
		return path;
	}

	public String getDesc() {
		return desc;
	}
}
