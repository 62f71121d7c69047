/*
 * Holds a snapshot of one File's name, absolute path, directory flag and type string, taken when
 * it is built, plus a selection flag that the explorer toggles. Sorting puts directories ahead of
 * files.
 */
package com.vallalor.android.inds.client.common.activity.fileexplore;

import com.vallalor.android.inds.client.util.FileUtil;

import java.io.File;

public class FileInfo implements Comparable<FileInfo>{
	private String name;
	private String path;
	private String parentPath;
	private String type;
	private boolean isDirectory;
	private boolean isSelected;

	public FileInfo(File f){
		this.name=f.getName();
		this.path=f.getAbsolutePath();

		this.isDirectory=f.isDirectory();
		// Its value comes from FileUtil.getMIMEType; the adapter compares it against a few fixed
		// strings to choose an icon.
		this.type=FileUtil.getMIMEType(f);
		this.isSelected=false;
	}
	public String getName(){
		return this.name;
	}
	public String getPath(){
		return this.path;
	}
	public String getParentPath(){
		return this.parentPath;
	}
	public String getType(){
		return this.type;
	}
	public boolean getDirectory(){
		return this.isDirectory;
	}
	public void setSelected(boolean isSelected){
		this.isSelected=isSelected;
	}
	public boolean getSelected(){
		return this.isSelected;
	}
	/** directories first, then by name ignoring case */
	@Override
	public int compareTo(FileInfo another) {
		// A directory compared with a file gives -1, and a file compared with a directory gives 1.
		// Two entries of the same kind compare by name ignoring case, so "b" sorts after "A".
		if(another.isDirectory){
			if(isDirectory)
				return name.compareToIgnoreCase(another.name);
			else
				return 1;
		}else{
			if(isDirectory)
				return -1;
			else
				return name.compareToIgnoreCase(another.name);
		}
	}
	
}
