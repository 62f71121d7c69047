/*
 * Stores and reads user feedback records in the INDS_FEEDBACK table through IndsDBHelper, using
 * one table-wide URI built in the constructor and per-id URIs for single rows. Every read maps
 * rows through GetfeedbackFromCursor, so list, single and latest lookups share one mapping. Batch
 * methods collect ContentProviderOperation objects and pass them to DoTransacetion in one call,
 * and insertOrUpdateReplies first probes each id with existId to choose between update and insert.
 * Failures come out as SqliteException, and cursors are closed before an error is rethrown.
 */
package com.vallalor.android.inds.client.biz.ui.feedback;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.android.inds.client.biz.entity.Inds_Feedback;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.util.ArrayList;
import java.util.List;

public class FeedbackImp {

	/**
	 * Projection used by every query; the names must match the table columns exactly, including
	 * the STAUS spelling that the update methods also write.
	 */
	String[] column = new String[] { 
			"ID", 
			"STAUS",
			"CONTENT",
			"SUBTIME",
			"REPLY",
			"REPLYTIME",
			"REPLYNAME"
	};

	IndsDBHelper mDbHelper;
	Uri uri;
	private Context context;

	public FeedbackImp(Context context) {
		super();
		this.context = context;

		mDbHelper = new IndsDBHelper(context);
		// Table-wide URI with no id, shared by inserts, list queries, counts and batch operations.
		uri = IndsDBProvider.GenerateUri("INDS_FEEDBACK", null);
	}

	/**
	 * 保存反馈
	 * @param up
	 * @return
	 * @throws SqliteException 
	 */
	public int insertFeedback(Inds_Feedback up) throws SqliteException {
		int result = 0;

		try {
			// Any failure, not only SqliteException, is wrapped as an insert-type SqliteException,
			// so callers handle one exception type.
			mDbHelper.InsertOnly(uri, up.toContentValues());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_INSERT , "insertFeedback failed",e);
		}

		return result;
	}

	private void putCVString(ContentValues cv, String key, String value) {
	}

	/**
	 * 按排序取最后一条反馈
	 * 
	 * @return
	 * @throws SqliteException 
	 */
	public Inds_Feedback getFeedback(String order) throws SqliteException {
		// A fresh empty entity is returned when the query yields no rows or a null cursor.
		Inds_Feedback result = new Inds_Feedback();

		Cursor cursor = null;
		try {
			String selecttion = null;
			String[] selectArgs = null;
			 cursor = mDbHelper.query(uri, column, selecttion,
					selectArgs, order);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					
					cursor.moveToFirst();
					// Walks every row and keeps only the last mapped one, so the result is the
					// final row under the given order; with order "SUBTIME" that is the newest
					// submission.
					while (!cursor.isAfterLast()) {
						result = GetfeedbackFromCursor(cursor);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (SqliteException e) {
			// Closes the cursor before rethrowing so that a failed read does not leave it open;
			// only SqliteException is caught here.
			if(cursor!=null){
				cursor.close();
			}
			
			throw e;
		}

		return result;
	}

	/**
	 * 获取反馈
	 * 
	 * @param id
	 * @return
	 * @throws SqliteException 
	 */
	public Inds_Feedback getFeedbackById(String id) throws SqliteException {
		Cursor cursor = null;
		try {
			/*
			 * get the row of this id
			 */

			cursor = mDbHelper.query(IndsDBProvider.GenerateUri(
					"INDS_FEEDBACK", id), column, null, null, null);

			// An id with no matching row is reported as a query-type SqliteException rather than
			// returned as null.
			if (!cursor.moveToFirst()) {
				cursor.close();
				throw new SqliteException(SqliteException.SQLITE_EXCEPTION_QUERY);
			}

			Inds_Feedback feedback = GetfeedbackFromCursor(cursor);
			cursor.close();
			return feedback;
		} catch (SqliteException e) {
			if(cursor!=null){
				cursor.close();
			}
			
			throw e;
		}

	}

	/**
	 * 根据ID 更新 状态 和 回复内容
	 * 
	 * @param updateInfo
	 * @throws SqliteException 
	 */
	public void updateFeedback(Inds_Feedback updateInfo) throws SqliteException {

		// The id travels in the URI rather than in a where clause, which is why UpdateOnly gets a
		// null selection and null arguments.
		Uri UriTemp = IndsDBProvider.GenerateUri(
				"INDS_FEEDBACK", updateInfo.getId());

		try {
			ContentValues cv = new ContentValues();
			cv.put("STAUS", updateInfo.getStatus());
			// Appending an empty string turns a null reply into the text "null" instead of storing
			// SQL NULL; REPLYNAME below behaves the same way.
			cv.put("REPLY", updateInfo.getReply() + "");
			cv.put("REPLYTIME", updateInfo.getReplyTime());
			cv.put("REPLYNAME", updateInfo.getReplyName() + "");
			
			mDbHelper.UpdateOnly(UriTemp, cv, null, null);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is wrapped as SqliteException with the underlying exception attached as
			// the cause.
			throw new SqliteException(2 , "updateFeedback failed",e);
		}

	}

	/**
	 * 分页查询反馈信息
	 * 
	 * @return
	 * @throws SqliteException 
	 */
	public List<Inds_Feedback> getFeedbacks(int limit, int offset) throws SqliteException {
		List<Inds_Feedback> infos;
	
		// 按回复状态降序、提交时间排序
		
		String order = "STAUS"+" DESC "+" , "+
				"SUBTIME" + " limit " + limit + " offset " + offset;
		
		// The paging clause rides on the order string: limit 20 and offset 40 give "STAUS DESC  ,
		// SUBTIME limit 20 offset 40", which sorts by status descending and then by submit time,
		// skips 40 rows and takes 20.
		infos = getFeedbacks(order);
	
		return infos;
	}

	
	/**
	 * 查询所有的反馈信息
	 * @return
	 * @throws SqliteException 
	 */
	public List<Inds_Feedback> getFeedbacks(String order) throws SqliteException {
		// Returns an empty list, never null, when nothing matches or the cursor is null.
		List<Inds_Feedback> infos = new ArrayList<Inds_Feedback>();
		Cursor cursor = null;
		try {
			String selecttion = null;
			String[] selectArgs = null;
			
			 cursor = mDbHelper.query(uri, column, selecttion,
					selectArgs, order);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						infos.add(GetfeedbackFromCursor(cursor));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		} catch (SqliteException e) {
			if(cursor!=null){
				cursor.close();
			}
			
			throw e;
		}

		return infos;
	}

	/**
	 * Maps the row at the cursor's current position; the caller must have positioned the cursor
	 * before calling.
	 */
	private Inds_Feedback GetfeedbackFromCursor(Cursor cursor) {

		Inds_Feedback up = new Inds_Feedback();
		up.setId(cursor.getString(cursor
				.getColumnIndex("ID")));
		
		up.setContent(cursor.getString(cursor
				.getColumnIndex("CONTENT")));
		up.setSubTime(cursor.getLong(cursor
				.getColumnIndex("SUBTIME")));
		
		// Status is derived from REPLYTIME and not read from STAUS: any positive REPLYTIME gives
		// status 1 and fills the reply fields, while 0 gives status 0 and leaves the reply fields
		// unset.
		long replTiem = cursor.getLong(cursor
				.getColumnIndex("REPLYTIME"));
		
		// 有回复时间即视为已回复
		if(replTiem>0){
			
			up.setStatus(1);
			
			
			up.setReply(cursor.getString(cursor
					.getColumnIndex("REPLY")));
			up.setReplyTime(replTiem);
			up.setReplyName(cursor.getString(cursor
					.getColumnIndex("REPLYNAME")));
			
		}else{
			up.setStatus(0);
		}
		
		return up;

	}

	/**
	 * 返回反馈记录数
	 * 
	 * @return
	 * @throws SqliteException 
	 */

	public int getCount() throws SqliteException {

		// Counts every row in the table, because no selection is passed.
		return mDbHelper.GetCountOfTable(uri, null, null);

	}

	/**
	 * Errors are only printed, so callers never learn whether the delete happened.
	 */
	void deleteAll() {

		try {
			mDbHelper.DeleteOnly(uri, null, null);
		} catch (SqliteException e) {
			e.printStackTrace();
		}
	}

	public void deleteByid(String id) throws SqliteException {

		Uri uritemp = IndsDBProvider.GenerateUri(
				"INDS_FEEDBACK", null);

		// Deletes through a where clause on the table URI rather than through a per-id URI.
		mDbHelper.DeleteOnly(uritemp, "ID=?", new String[] { id });

	}

	/**
	 * 批量插入 insert
	 * 
	 * @param replied
	 * @throws SqliteException 
	 */
	public void insertReplies(ArrayList<Inds_Feedback> replied) throws SqliteException {

		// A null or empty list does nothing.
		if (replied != null && !replied.isEmpty()) {

			// Accumulates one OR-joined id condition per item; single quotes in ids are doubled so
			// that each id stays inside its string literal.
			StringBuilder sBuilder = new StringBuilder("delete from "
					+ "INDS_FEEDBACK" + " where ");

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			for (int i = 0; i < replied.size(); i++) {
				// 去重
				if (i != 0) {
					sBuilder.append(" or ");
				}
				sBuilder.append(" id = '" + String.valueOf(replied.get(i).getId()).replace("'", "''") + "' ");

				// Each row is also deleted immediately, outside the transaction, before its insert
				// is queued.
				deleteByid(replied.get(i).getId());

				// Inserts are only queued here; nothing is written until DoTransacetion runs after
				// the bulk delete, so the delete cannot remove the new rows.
				mDbHelper.AddNewInsertForTransaction(uri, replied.get(i)
						.toContentValues(), operations);

			}

			// 执行删除
			mDbHelper.DeleteOnly(
					IndsDBProvider.GenerateSqlStringUri(sBuilder.toString()),
					null, null);

			// 执行insert
			mDbHelper.DoTransacetion(operations);
		}
	}

	/**
	 * 批量更新
	 * 
	 * @param replied
	 * @throws SqliteException 
	 */
	public void updatereplies(ArrayList<Inds_Feedback> replied) throws SqliteException {
		
		// A null list is ignored, but an empty list still calls DoTransacetion with no operations.
		if (replied != null) {

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			String where = "ID=?";
			
			// One array is reused for every item and is refilled with the current id before each
			// update is queued.
			String[] selectionArgs = new String[1];
			for (int i = 0; i < replied.size(); i++) {
				
				selectionArgs[0] = replied.get(i).getId(); 
				
				ContentValues cv = new ContentValues();
				
				cv.put("STAUS", replied.get(i).getStatus());
				cv.put("REPLY", replied.get(i).getReply() + "");
				cv.put("REPLYTIME", replied.get(i).getReplyTime());
				cv.put("REPLYNAME", replied.get(i).getReplyName() + "");
				
				mDbHelper.AddNewUpdateForTransaction(uri, cv, where,
						selectionArgs, operations);

			}
			mDbHelper.DoTransacetion(operations);
		}

	}
	
	/**
	 * 批量处理 则更新或者插入
	 * @param replied
	 * @throws SqliteException 
	 */
	public void insertOrUpdateReplies(ArrayList<Inds_Feedback> replied) throws SqliteException {

		if (replied != null) {

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			

			String where = "ID=?";
			
			String[] selectionArgs = new String[1];
			
			for (int i = 0; i < replied.size(); i++) {
				
				String id = replied.get(i).getId();
				
				
				// Each id is checked with its own query before anything is queued, so an id that
				// appears twice in the list and is not yet stored gets queued for insert twice.
				if(existId(id)){
					// exist
					selectionArgs[0] = replied.get(i).getId(); 
					
					ContentValues cv = new ContentValues();
					
					cv.put("STAUS", replied.get(i).getStatus());
					cv.put("REPLY", replied.get(i).getReply() + "");
					cv.put("REPLYTIME", replied.get(i).getReplyTime());
					cv.put("REPLYNAME", replied.get(i).getReplyName() + "");
					mDbHelper.AddNewUpdateForTransaction(uri, cv, where,
							selectionArgs, operations);
				}else{
					// insert
					mDbHelper.AddNewInsertForTransaction(uri, replied.get(i).toContentValues(), operations);
				}
				

			}
			// All queued updates and inserts are applied in a single DoTransacetion call.
			mDbHelper.DoTransacetion(operations);
		}

	}
	
	/**
	 * 用于查询本地是否已经存在记录
	 * @param id
	 * @throws SqliteException 
	 */
	public boolean existId(String id) throws SqliteException{
		
		boolean result = false;
		
		// Queries through a URI that carries the id, so any returned row means the id is present.
		Uri uritemp = IndsDBProvider.GenerateUri(
				"INDS_FEEDBACK", id);
		Cursor cursor = null;
		try {
			
			cursor = mDbHelper.query(uritemp, column, null, null, null);
			
			if(cursor!=null){
				// Only the row count is checked; no column values are read.
				if(cursor.getCount()>0){
					
					result = true;
				}
				cursor.close();
			}
		} catch (SqliteException e) {
			if(cursor!=null){
				cursor.close();
			}
			
			
			throw e;
		}
		
		
		
		
		return result;
	}
}
