/*
 * A FileFilter that keeps a show-files flag and two pattern strings; accept ignores them all and
 * returns true.
 */
package com.vallalor.android.inds.client.common.activity.fileexplore;

import android.content.Intent;

import java.io.File;
import java.io.FileFilter;

/**
 * @ClassName: HideFileFilter
 * @Function: File Filter for the File Browser; currently accepts every file
 */
public class HideFileFilter implements FileFilter{
	/**
	 * Decides whether getMatchString also reads the file pattern; accept reads none of these
	 * fields.
	 */
	private boolean isShowFile;
	private String patternFile;
	private String patternDirectory;
	
	public HideFileFilter(boolean isShowFile){
		this.isShowFile=isShowFile;
	}
	
	public void getMatchString(){
		Intent intent=new Intent();
		patternDirectory=intent.getStringExtra(FileExploreActivity.INTENTPARAMS_MATCHDIRECTORY);
		if (isShowFile) {
			patternFile=intent.getStringExtra(FileExploreActivity.INTENTPARAMS_MATCHFILE);
		}
	}	
	
	@Override
	public boolean accept(File file) {
		return true;
	}

}
