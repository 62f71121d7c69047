package com.vallalor.android.inds.client.biz.Interface;

import com.vallalor.android.inds.client.biz.entity.Inds_Outworker;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseOutworker;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.util.List;

/**
 * The outworker list comes from SQLite. Details are parsed from stored JSON, so
 * getOutworkerDetailsById declares plain Exception rather than SqliteException.
 */
public interface OutworkerInterface {
	/**
	 * 得到隐患排查人员列表
	 * @return
	 * @throws SqliteException
	 */
	public List<Inds_Outworker> getOutworkers() throws SqliteException;
	/**
	 * 得到隐患排查人员信息
	 * @param outworkerId
	 * @return
	 * @throws Exception
	 */
	public ResponseOutworker getOutworkerDetailsById(String outworkerId) throws Exception;
}
