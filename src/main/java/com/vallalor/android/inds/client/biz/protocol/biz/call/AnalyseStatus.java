/*
 * Result holder that carries only the inherited code and no payload.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

public class AnalyseStatus extends AnalyseBase {

	public AnalyseStatus(int code) {
		super(code);

	}

}
