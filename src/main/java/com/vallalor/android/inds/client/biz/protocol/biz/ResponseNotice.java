package com.vallalor.android.inds.client.biz.protocol.biz;

/**
 * A notice as the server sends it (status 1 live, 2 deleted).
 */
public class ResponseNotice {

	String id;
	String title;
	String create_time;
	String effective_time;
	String enterpriseName;
	String content;
	String createrName;
	int status;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getEffective_time() {
		return effective_time;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public String getContent() {
		return content;
	}

	public String getCreaterName() {
		return createrName;
	}

	public int getStatus() {
		return status;
	}

}
