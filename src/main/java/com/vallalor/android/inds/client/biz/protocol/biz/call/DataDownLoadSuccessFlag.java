/*
 * Immutable trio of booleans saying whether tasks, templates and notices were updated;
 * SaveRequireNewData returns it, and RequireDataThread passes it to DataDownLoadListener.Success
 * unchanged.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

public class DataDownLoadSuccessFlag {
	
	private boolean updatedTask,updatedTemplate,updatedNotice;

	public DataDownLoadSuccessFlag(boolean updateTask,boolean updateTemplate,boolean updatedNotice) {
		this.updatedTask = updateTask;
		this.updatedTemplate = updateTemplate;
		this.updatedNotice = updatedNotice;
	}
	
	
	public boolean isUpdatedTask() {
		return updatedTask;
	}


	public boolean isUpdatedTemplate() {
		return updatedTemplate;
	}

	public boolean isUpdatedNotice() {
		return updatedNotice;
	} 
}
