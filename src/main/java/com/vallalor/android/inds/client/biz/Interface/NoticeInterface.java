package com.vallalor.android.inds.client.biz.Interface;

import com.vallalor.android.inds.client.biz.entity.Inds_Notice;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.util.List;

/**
 * Local store of notices. A DateSpan of -1 turns off the date filter. ChangeType 0 updates only
 * the read flag and 1 only the favourite flag; NoticeImp writes nothing for other values.
 */
public interface NoticeInterface {
	/**
	 * 插入一条公告
	 * @param notice Inds_Notice公告实例
	 * @throws SqliteException 数据库操作异常
	 */
	public void addNotice(Inds_Notice notice) throws SqliteException;
	/**
	 * 更改公告的已读与收藏状态
	 * @param notice 公告实体类
	 * @param ChangeType 0标识更改已读状态 1标识更改收藏状态
	 * @throws SqliteException 数据库操作异常
	 */
	public void updateNotice(Inds_Notice notice,int ChangeType) throws SqliteException;
	/**
	 * 删除一条公告
	 * @param notice Inds_Notice公告实例
	 * @throws SqliteException 数据库操作异常
	 */
	public void deleteNotice(Inds_Notice notice) throws SqliteException;
	/**
	 * 得到公告输列表
	 * @param DateSpan 时间范围, -1表示所有公告
	 */
	public List<Inds_Notice> GetNotice(int DateSpan,String order) throws SqliteException;
	/**
	 * 得到公告输列表的数量
	 * @param DateSpan 时间范围, -1表示所有公告
	 */
	public int getCount(int DateSpan) throws SqliteException;
	/**
	 * 得到指定时间范围内没读的未读公告的数量
	 * @param DateSpan 时间范围, -1表示所有公告
	 */
	public int getUnReadNoticeCount(int DateSpan) throws SqliteException;
	
}
