package com.vallalor.android.inds.client.biz.Interface;

import com.vallalor.android.inds.client.biz.entity.Inds_Task;
import com.vallalor.android.inds.client.biz.protocol.biz.json.Json_DailyRecord;
import com.vallalor.android.inds.client.biz.protocol.biz.json.Json_Task;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.util.List;

/**
 * Storage for tasks and daily records. Both SaveOrSubmit methods take IsSubmitToServer: true means
 * a submit, false a plain save. Flags are ints: ChangeFinishedByTaskId takes 0 for unfinished and
 * 1 for finished, and ChangeImportantByTaskId takes 0 for normal and 1 for important.
 * getDailyRecordJsonStringById is keyed by record ID. close releases the database
 * once this instance is no longer used.
 */
public interface TaskInterface {
	/**
	 * 得到未完成的任务
	 * @return
	 */
	public List<Inds_Task> getUnFinishedTask() throws SqliteException;
	/**
	 * 得到完成的任务
	 * @return
	 */
	public List<Inds_Task> getFinishedTask() throws SqliteException;
	/**
	 * 将某个任务的任务信息放入数据库
	 * @param taskId 任务id
	 * @param remark 备注
	 * @param json 任务信息
	 * @param IsSubmitToServer 是保存还是提交，为true就是提交
	 */
	public void SaveOrSubmitJsonOfTaskById(String taskId, String remark, Json_Task json,boolean IsSubmitToServer) throws SqliteException;
	/**
	 * 将日常情况数据插入数据库
	 * @param recordId 记录id
	 * @param remark 备注
	 * @param json 日常情况数据
	 * @param IsSubmitToServer 是保存还是提交，为true就是提交
	 */
	public void SaveOrSubmitJsonOfDailyRecordBy(String recordId, String remark, Json_Task json, boolean IsSubmitToServer) throws SqliteException;
	/**
	 * 更改任务完成标记
	 * @param taskId
	 * @param flag 0为未完成，1为已完成
	 */
	public void ChangeFinishedByTaskId(String taskId,int flag) throws SqliteException;
	/**
	 * 更该任务是否重要标记
	 * @param taskId 任务id
	 * @param flag 0为未重要，1为重要（收藏）
	 */
	public void ChangeImportantByTaskId(String taskId,int flag) throws SqliteException;
	/**
	 * 保存备注
	 * @param taskId
	 * @param remark
	 * @throws SqliteException
	 */
	public void SaveRemarkByTaskId(String taskId,String remark) throws SqliteException;
	/**
	 * 将任务设置为已读
	 * @param taskId
	 * @throws SqliteException
	 */
	public void SetTaskReadedById(String taskId) throws SqliteException;
	/**
	 * 将某个未完成的任务删除
	 * @param taskId 任务id
	 */
	public void DeleteTaskById(String taskId) throws SqliteException;
	/**
	 * 得到某个任务的json字符串
	 * @param taskId 任务id
	 * @return
	 */
	public Json_Task getTaskJsonStringById(String taskId) throws SqliteException;
	/**
	 * 得到某个任务
	 * @param taskId 任务id
	 * @return
	 */
	public Inds_Task getTaskById(String taskId) throws SqliteException;
	/**
	 * 得到日常巡查已保存的信息
	 * @param recordId 记录id
	 * @return
	 */
	public Json_DailyRecord getDailyRecordJsonStringById(String recordId) throws SqliteException;
	/**
	 * 得到未提交的日常巡查信息
	 * @return
	 */
	public List<Inds_Task> getSavedDailyRecords() throws SqliteException;
	/**
	 * 得到未完成的任务数量 
	 * @return
	 */
	public int GetUnFinishedTaskCount() throws SqliteException;
	/**
	 * 关闭数据库
	 * */
	public void close();
}
