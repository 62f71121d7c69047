package com.vallalor.android.inds.client.biz.protocol.biz.call;

/**
 * A download the server refused or that could not be read: code is AnalyseBase.CODE_ILLGALUSER
 * (101) or AnalyseBase.CODE_DATA_FORMAT (103).
 */
public class DataDownLoadException extends Exception {

	int code;

	public DataDownLoadException(int code) {
		super("data download failed, code " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
