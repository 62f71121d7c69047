/*
 * Static and instance helpers around java.io.File used by the file browser and media code.
 * createFileAndForders is the shared step that makes the parent folders and the file before
 * newFile and SaveBitmapToFile open an output stream on it.
 */
package com.vallalor.android.inds.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vallalor.android.inds.client.common.activity.fileexplore.FileInfo;
import com.vallalor.android.inds.client.common.activity.fileexplore.HideFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * File helpers: folder listing for the file browser, MIME kinds, creating, copying and writing
 * files, and reading and saving bitmaps.
 */
public class FileUtil {

	/**
	 * The entries of dir, directories first then by name. Files are left out unless showFiles.
	 */
	public ArrayList<FileInfo> getFileList(String dir, boolean showFiles) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		// listFiles returns null when dir is not a readable directory, which gives an empty list
		// instead of an error.
		File[] files = new File(dir).listFiles(new HideFileFilter(showFiles));
		if (files == null) {
			return list;
		}
		for (File f : files) {
			// Filtered again here, so with showFiles false only directories remain, whatever the
			// filter let through.
			if (showFiles || f.isDirectory()) {
				list.add(new FileInfo(f));
			}
		}
		// Relies on FileInfo's natural ordering.
		Collections.sort(list);
		return list;
	}

	public static String getParentPath(String path) {
		// Null when path has no parent part, such as a bare name.
		return new File(path).getParent();
	}

	/** "image", "audio", "video", "apk", or "*" for any other kind */
	public static String getMIMEType(File f) {
		String name = f.getName();
		// Without a dot, lastIndexOf gives -1, so the whole name is tested: "Photo.JPG" gives
		// "jpg" and "image", "a.tar.gz" gives "gz" and "*", and a file named "apk" gives "apk".
		String end = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		if (end.equals("jpg") || end.equals("jpeg") || end.equals("png") || end.equals("gif")
				|| end.equals("bmp")) {
			return "image";
		} else if (end.equals("mp3") || end.equals("wav") || end.equals("amr")
				|| end.equals("ogg") || end.equals("m4a") || end.equals("mid")) {
			return "audio";
		} else if (end.equals("mp4") || end.equals("3gp") || end.equals("avi")
				|| end.equals("wmv") || end.equals("rmvb") || end.equals("mkv")) {
			return "video";
		} else if (end.equals("apk")) {
			return "apk";
		}
		return "*";
	}

	/** Writes data to path, making its folder first. */
	public static void newFile(String path, byte[] data) throws IOException {
		File file = createFileAndForders(path);
		// Truncates any existing file, so old content is replaced, not appended.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	/** Makes the folders of path and an empty file there if none exists. */
	public static File createFileAndForders(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// mkdirs can fail for a missing parent, which ends the call with an IOException naming the
		// folder.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("无法创建文件夹 " + parent);
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8 * 1024];
				int len;
				// Copies in 8 KiB chunks until read reports end of stream; dst is truncated first,
				// and both streams are closed even when a write fails.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Saves bitmap as PNG at path; a null bitmap saves nothing. Returns whether it was saved. */
	public static boolean SaveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream fos = new FileOutputStream(createFileAndForders(path));
			try {
				// PNG is lossless, so the quality argument 100 has no effect; the stream is closed
				// whatever compress returns.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The bitmap in the file at path, or null when there is none. */
	public static Bitmap GetBitmapFile(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		// Also null when the file exists but cannot be decoded as an image.
		return BitmapFactory.decodeFile(path);
	}

	public static boolean mkDirs(String path) {
		File dir = new File(path);
		// True when the folder already exists or was made; false when path names an existing file.
		return dir.isDirectory() || dir.mkdirs();
	}
}
