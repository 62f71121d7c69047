/*
 * Reads and writes rows of the INDS_TASK table through an IndsDBHelper, addressing either the
 * whole table with a selection or a single row through a URI built from its id. Ordinary tasks and
 * daily records share the table and are told apart by TYPE, SENDTYPE_TASK or SENDTYPE_DAILYRECORD.
 * List queries share the columns projection and orderby, and each row is mapped by
 * GetTaskWithOutJsonFromCursor, which leaves out the JSON column. The full payload is read by id
 * and parsed with Gson into Json_Task or Json_DailyRecord, and the save methods serialize it back
 * into JSON along with the remark and finish state.
 */
package com.vallalor.android.inds.client.biz.Interface.imp;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.vallalor.android.inds.client.biz.Interface.TaskInterface;
import com.vallalor.android.inds.client.biz.entity.Inds_Task;
import com.vallalor.android.inds.client.biz.protocol.biz.UploadTaskInfoRequest;
import com.vallalor.android.inds.client.biz.protocol.biz.json.Json_DailyRecord;
import com.vallalor.android.inds.client.biz.protocol.biz.json.Json_Task;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.DateUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TaskImp implements TaskInterface {

	IndsDBHelper mDbHelper;
	Context mContext;

	public TaskImp(Context ctx) {
		this.mContext = ctx;
		this.mDbHelper = new IndsDBHelper(this.mContext);
	}

	/**
	 * One Gson instance from G serves both parsing the JSON column and serializing payloads back
	 * into it.
	 */
	Gson g = G.Gson();

	/**
	 * Projection for list and by-id queries; GetTaskWithOutJsonFromCursor looks up every one of
	 * these names, so a column dropped here must also be dropped there.
	 */
	String[] columns = new String[] { "ID", "NAME", "DESCR",
			"REMARK", "CREATE_TIME", "EFFECTIVE_TIME",
			"DEADLINE", "FINISH_TIME", "TYPE", "STATUS",

			"CUSTOMER_ID", "HASREAD", "ISIMPORTANT", "HASFINISHED",
			"TEMPLATE_ID" };

	/**
	 * Important tasks come first (ISIMPORTANT 1 before 0), then the latest EFFECTIVE_TIME within
	 * each group.
	 */
	String orderby = "ISIMPORTANT Desc,EFFECTIVE_TIME Desc" ;

	@Override
	public void close() {

	}

	@Override
	public List<Inds_Task> getUnFinishedTask() throws SqliteException {

		// Unfinished ordinary tasks: HASFINISHED is bound as "0" and TYPE as SENDTYPE_TASK, so
		// daily records never appear in this list.
		String selection = "HASFINISHED=? and TYPE=?";
		String[] selectionArgs = new String[] { "0", String.valueOf(UploadTaskInfoRequest.SENDTYPE_TASK) };

		List<Inds_Task> re = new ArrayList<Inds_Task>();
		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK");

		Cursor c = null ;
		try {
			c = mDbHelper.query(uri, columns, selection, selectionArgs, orderby);

			// moveToFirst returns false on an empty cursor, so no matches yields an empty list
			// rather than an error.
			if (c != null && c.moveToFirst()) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					re.add(GetTaskWithOutJsonFromCursor(c));
					c.moveToNext();
				}
			}
			c.close();
		} catch (SqliteException e) {
			if (c!=null){
				c.close();
			}
			throw e ;
		}
		
		return re;
	}

	@Override
	public List<Inds_Task> getFinishedTask() throws SqliteException {
		List<Inds_Task> re = new ArrayList<Inds_Task>();
		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK");

		String selection = "HASFINISHED=? and TYPE=?";
		// Same filter as getUnFinishedTask, but with HASFINISHED bound as "1".
		String[] selectionArgs = new String[] { "1", String.valueOf(UploadTaskInfoRequest.SENDTYPE_TASK) };
		Cursor c = mDbHelper.query(uri, columns, selection, selectionArgs, orderby);

		if (c != null && c.moveToFirst()) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				re.add(GetTaskWithOutJsonFromCursor(c));
				c.moveToNext();
			}
		}
		c.close();
		return re;
	}

	@Override
	public List<Inds_Task> getSavedDailyRecords() throws SqliteException {
		List<Inds_Task> re = new ArrayList<Inds_Task>();
		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK");

		// Daily records are matched on TYPE alone, so both saved and submitted ones are returned.
		String selection = "TYPE=?";
		String[] selectionArgs = new String[] { String.valueOf(UploadTaskInfoRequest.SENDTYPE_DAILYRECORD) };

		Cursor c = null;
		try {
			c = mDbHelper.query(uri, columns, selection, selectionArgs, orderby);

			if (c != null && c.moveToFirst()) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					re.add(GetTaskWithOutJsonFromCursor(c));
					c.moveToNext();
				}
			}
			c.close();
		} catch (SqliteException e) {
			if (c!=null){
				c.close();
			}
			throw e ;
		}
		return re;
	}

	@Override
	public Json_Task getTaskJsonStringById(String id) throws SqliteException{

		// Row URI for the id; only the JSON column is read and parsed as a Json_Task.
		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK", id);
		String v = mDbHelper.GetStringColumnValue(uri, "JSON", null, null);
		return g.fromJson(v, Json_Task.class);
	}

	@Override
	public void SaveOrSubmitJsonOfTaskById(String id, String remark, Json_Task request, boolean issubmit) throws SqliteException{

		String json_req = g.toJson(request);

		ContentValues css = new ContentValues();
		// Submitting sets HASFINISHED to 1 and stamps FINISH_TIME from the result's rend time. A
		// plain save writes only REMARK and JSON and leaves the finish state as it was.
		if (issubmit) {
			css.put("HASFINISHED", 1);
			css.put("FINISH_TIME",
					DateUtil.GetFullFormatDateString(request.getResult().getRendTime()));

		}
		css.put("REMARK", remark);
		css.put("JSON", json_req);
		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK", id);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The update is applied directly to the row addressed by the id URI.
		mDbHelper.UpdateOnly(uri, css, null, null);
		mDbHelper.DoTransacetion(ops);

	}

	@Override
	public Json_DailyRecord getDailyRecordJsonStringById(String id) throws SqliteException{
		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK", id);
		String v = mDbHelper.GetStringColumnValue(uri, "JSON", null, null);
		return g.fromJson(v, Json_DailyRecord.class);
	}

	@Override
	public void SaveOrSubmitJsonOfDailyRecordBy(String id, String remark, Json_Task request, boolean issubmit) throws SqliteException{

		// 1 检测当前的任务id在数据库中是否存在
		// 是全更新 1.保存 2.提交 否全插入 1.保存 2.提交
		boolean isNew = false;

		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK", id);

		// Counts rows at the id URI. Zero means the record is inserted, and any other count means
		// it is updated.
		int count = mDbHelper.GetCountOfTable(uri, null, null);

		if (count == 0) {
			isNew = true;
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// These values are written on both insert and update.
		ContentValues v = new ContentValues();
		v.put("TEMPLATE_ID", request.getResult().getTemplateId());
		v.put("JSON", g.toJson(request));
		v.put("NAME", request.getResult().getName());
		v.put("REMARK", remark);

		// Submitting sets DEADLINE and FINISH_TIME to the rend time, STATUS_SUCCESS and
		// HASFINISHED 1. Saving sets STATUS_CREATE and HASFINISHED 0, so saving a record that was
		// already submitted marks it unfinished again.
		if (issubmit) {
			v.put("DEADLINE", DateUtil.GetFullFormatDateString(request.getResult().getRendTime()));
			v.put("FINISH_TIME",
					DateUtil.GetFullFormatDateString(request.getResult().getRendTime()));
			v.put("STATUS", UploadTaskInfoRequest.STATUS_SUCCESS);
			v.put("HASFINISHED", 1);
		} else {
			v.put("STATUS", UploadTaskInfoRequest.STATUS_CREATE);
			v.put("HASFINISHED", 0);
		}

		// Set only on first insert: the caller's id, creation and effective times, TYPE as a daily
		// record so it shows in getSavedDailyRecords and not in the task lists, not important, and
		// already read.
		if (isNew) {

			v.put("ID", id);
			v.put("CREATE_TIME", DateUtil.GetFullFormatDateString(request.getResult().getRendTime()));
			v.put("EFFECTIVE_TIME",
					DateUtil.GetFullFormatDateString(request.getResult().getRendTime()));

			v.put("TYPE", UploadTaskInfoRequest.SENDTYPE_DAILYRECORD);
			v.put("ISIMPORTANT", 0);
			v.put("HASREAD", 1);

			mDbHelper.AddNewInsertForTransaction(uri, v, ops);

		} else {

			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
			builder.withValues(v);
			// Appends an update for this row to ops.
			mDbHelper.AddNewUpdateForTransaction(uri, v, null, null, ops);
		}

		// A batch failure is logged and reaches the caller as a SqliteException.
		try {
			// Runs every queued operation as one batch against the provider with this authority.
			mContext.getContentResolver().applyBatch("com.vallalor.android.inds.client.db", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e("error", e.getMessage());
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_TRANSACTION, e.getMessage());
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			Log.e("error", e.getMessage());
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_TRANSACTION, e.getMessage());
		}

	}

	@Override
	public void DeleteTaskById(String id) throws SqliteException{
		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK", id);
		mDbHelper.DeleteOnly(uri, null, null);
	}

	/**
	 * Maps the row the cursor currently points at without moving the cursor, so the caller does
	 * the positioning.
	 */
	private Inds_Task GetTaskWithOutJsonFromCursor(Cursor c) {
		Inds_Task task = new Inds_Task();
		task.setID(c.getString(c.getColumnIndex("ID")));
		task.setNAME(c.getString(c.getColumnIndex("NAME")));
		task.setDESCR(c.getString(c.getColumnIndex("DESCR")));
		task.setREMARK(c.getString(c.getColumnIndex("REMARK")));

		task.setCREATE_TIME(c.getString(c.getColumnIndex("CREATE_TIME")));
		task.setEFFECTIVE_TIME(c.getString(c.getColumnIndex("EFFECTIVE_TIME")));
		task.setDEADLINE(c.getString(c.getColumnIndex("DEADLINE")));
		task.setFINISH_TIME(c.getString(c.getColumnIndex("FINISH_TIME")));

		// TYPE and STATUS are read as ints, like the HASREAD, ISIMPORTANT and HASFINISHED flags;
		// all other fields are read as strings.
		task.setTYPE(c.getInt(c.getColumnIndex("TYPE")));
		task.setSTATUS(c.getInt(c.getColumnIndex("STATUS")));
		task.setCUSTOMER_ID(c.getString(c.getColumnIndex("CUSTOMER_ID")));
		task.setHASREAD(c.getInt(c.getColumnIndex("HASREAD")));
		task.setISIMPORTANT(c.getInt(c.getColumnIndex("ISIMPORTANT")));

		task.setTEMPLATE_ID(c.getString(c.getColumnIndex("TEMPLATE_ID")));
		task.setHASFINISHED(c.getInt(c.getColumnIndex("HASFINISHED")));
		return task;
	}

	@Override
	public void ChangeImportantByTaskId(String id, int toValue) throws SqliteException{

		ContentValues v = new ContentValues();
		// toValue is stored as given; for example, 1 moves the task ahead of those with 0 under
		// orderby.
		v.put("ISIMPORTANT", toValue);
		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK", id);
		mDbHelper.UpdateOnly(uri, v, null, null);

	}

	@Override
	public Inds_Task getTaskById(String id) throws SqliteException{
		
		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK", id);

		// Only the first row of this cursor is mapped.
		Cursor c = mDbHelper.query(uri, columns, null, null, orderby);

		if (c != null && c.moveToFirst()) {
			Inds_Task re = GetTaskWithOutJsonFromCursor(c);
			c.close() ;
			return re;
		}
		
		c.close() ;
		
		// A missing id ends in a SqliteException with SQLITE_EXCEPTION_QUERY rather than a null
		// result.
		throw new SqliteException(SqliteException.SQLITE_EXCEPTION_QUERY) ;

	}

	@Override
	public void SaveRemarkByTaskId(String id, String toValue) throws SqliteException{

		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK", id);
		ContentValues v = new ContentValues();
		v.put("REMARK", toValue);
		mDbHelper.UpdateOnly(uri, v, null, null);

	}

	@Override
	public void SetTaskReadedById(String id) throws SqliteException{

		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK", id);
		ContentValues v = new ContentValues();
		// Sets HASREAD to 1, the same value given to daily records when they are created.
		v.put("HASREAD", 1);
		mDbHelper.UpdateOnly(uri, v, null, null);

	}

	@Override
	public void ChangeFinishedByTaskId(String id, int toValue) throws SqliteException{

		ContentValues v = new ContentValues();
		// toValue is stored as given, but getUnFinishedTask and getFinishedTask match only 0 and
		// 1.
		v.put("HASFINISHED", toValue);

		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK", id);

		mDbHelper.UpdateOnly(uri, v, null, null);
		 

	}

	@Override
	public int GetUnFinishedTaskCount() throws SqliteException{

		Uri uri = IndsDBProvider.GenerateUri("INDS_TASK");

		// Same filter as getUnFinishedTask, so the count equals the size of that list.
		String selection = "HASFINISHED=? and TYPE=?";
		String[] selectionArgs = new String[] { "0", String.valueOf(UploadTaskInfoRequest.SENDTYPE_TASK) };
		int c = mDbHelper.GetCountOfTable(uri, selection, selectionArgs);

		return c;
	}

}
