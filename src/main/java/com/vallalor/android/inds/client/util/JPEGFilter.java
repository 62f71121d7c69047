/*
 * Lower-cases the name first, so "IMG.JPG" passes, while a directory called "x.jpg" fails the
 * isFile test.
 */
package com.vallalor.android.inds.client.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the JPEG photo files (.jpg, .jpeg) of a folder.
 */
public class JPEGFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		String name = file.getName().toLowerCase();
		return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg"));
	}
}
