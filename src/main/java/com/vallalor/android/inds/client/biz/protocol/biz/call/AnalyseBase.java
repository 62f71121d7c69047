/*
 * Base result holder that carries one integer code, which can be changed after construction; the
 * Analyse subclasses add the parsed payload beside it.
 */
package com.vallalor.android.inds.client.biz.protocol.biz.call;

public class AnalyseBase {



	public static final int TYPE_TASK = 1, TYPE_TEMPLATE = 2, TYPE_NOTICE = 3,
			TYPE_OUTWORKER = 4, TYPE_CUSTOMER = 5,TYPE_STATUS =101,TYPE_TIME =102 ,TYPE_DepartID =103;

	/**
	 * The download handlers compare DataDownLoadException codes against CODE_DATA_FORMAT and
	 * CODE_ILLGALUSER only.
	 */
	public static final int CODE_SUCCESS = 1, CODE_ILLGALUSER = 101,
			CODE_DATA_FORMAT = 103, CODE_SERVER_FAULT = 105;

	int code;

	public AnalyseBase(int code) {
		super();

		this.code = code;
	}


	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
