/*
 * Case-insensitive suffix test, so "CLIP.MP4" passes, directories never pass, and other video
 * kinds are left out.
 */
package com.vallalor.android.inds.client.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the recorded video files (.mp4, as CameraHelper names them) of a folder.
 */
public class VideoFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(".mp4");
	}
}
