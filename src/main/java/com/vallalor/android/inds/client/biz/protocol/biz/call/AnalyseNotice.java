/*
 * Pairs a result code with a ResponseNotice and keeps no json string; the notice can be replaced
 * through its setter.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

import com.vallalor.android.inds.client.biz.protocol.biz.ResponseNotice;

public class AnalyseNotice extends AnalyseBase {

	ResponseNotice notice;

	public AnalyseNotice(int code, ResponseNotice notice) {
		super(code);

		this.notice = notice;
	}

	public ResponseNotice getNotice() {
		return notice;
	}

	public void setNotice(ResponseNotice notice) {
		this.notice = notice;
	}

}
