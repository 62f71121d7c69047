package com.vallalor.android.inds.client.biz.protocol.biz;

/**
 * A photo of a task: picName is the full local path of the file.
 */
public class UploadTaskPic {

	String id;
	String picName;
	int index;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
