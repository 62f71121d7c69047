package com.vallalor.android.inds.client.biz.protocol.biz;

/**
 * The answer to one template row: columnId is the row id, content the text or chosen indexes.
 */
public class UploadItemContent {

	String id;
	String columnId;
	String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
