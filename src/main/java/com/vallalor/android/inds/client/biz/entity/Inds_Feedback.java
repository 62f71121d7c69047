package com.vallalor.android.inds.client.biz.entity;

import android.content.ContentValues;

/**
 * 意见反馈: status 1 once a reply has come, 0 before.
 */
public class Inds_Feedback {

	String id;
	int status;
	String content;
	long subTime;
	String reply;
	long replyTime;
	String replyName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSubTime() {
		return subTime;
	}

	public void setSubTime(long subTime) {
		this.subTime = subTime;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public long getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(long replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	/**
	 * The row of the INDS_FEEDBACK table.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("ID", id);
		cv.put("STAUS", status);
		cv.put("CONTENT", content);
		cv.put("SUBTIME", subTime);
		cv.put("REPLY", reply);
		cv.put("REPLYTIME", replyTime);
		cv.put("REPLYNAME", replyName);
		return cv;
	}

}
