package com.vallalor.android.inds.client.biz.Interface;

import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadException;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadSuccessFlag;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Each Save method reads a response stream, parses it and stores the result. A call can fail while
 * reading (IOException), on bad content (DataDownLoadException) or while storing
 * (SqliteException).
 */
public interface ProtocalInterface {
	/**
	 * 解析并保存客户信息
	 * @param flow
	 * @throws SqliteException
	 * @throws IOException
	 * @throws DataDownLoadException
	 */
	public void SaveCustomers(InputStream flow) throws SqliteException,IOException,DataDownLoadException;
	/**
	 * 解析并保存外勤人员信息
	 * @param flow
	 * @throws SqliteException
	 * @throws IOException
	 * @throws DataDownLoadException
	 */
	public void SaveOutWorker(InputStream flow) throws SqliteException,IOException,DataDownLoadException;
	/**
	 * 应用启动后显示最新数据是否保存完成
	 * @param flow 流
	 * @return 返回需要显示的数据类型
	 * @throws SqliteException
	 * @throws IOException
	 * @throws DataDownLoadException
	 */
	public DataDownLoadSuccessFlag SaveRequireNewData(InputStream flow) throws SqliteException,IOException,DataDownLoadException;
}
