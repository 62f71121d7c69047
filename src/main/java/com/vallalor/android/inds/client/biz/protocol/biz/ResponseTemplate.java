package com.vallalor.android.inds.client.biz.protocol.biz;

import java.util.List;

/**
 * A form template as the server sends it; its items are the rows of a task or daily record.
 */
public class ResponseTemplate {

	String id;
	String title;
	String descr;
	String createrName;
	String enterpriseName;
	String addTime;
	int status;
	List<ResponseTemplateItem> items;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<ResponseTemplateItem> getItems() {
		return items;
	}

	public void setItems(List<ResponseTemplateItem> items) {
		this.items = items;
	}

}
