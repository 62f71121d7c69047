/*
 * Turns a line-based download stream into batched database changes and saved preference values.
 * Each public method reads the stream line by line, and AnalyseFactory parses each "flag:data"
 * line into a typed record. Task, notice, template, customer and outworker records become queued
 * insert, update or delete operations. Time and department records are kept in local variables.
 * Once the stream is fully read, the queued operations go to the helper's DoTransacetion in one
 * call. The sync timestamp is then written to the default SharedPreferences and the stream is
 * closed.
 */
package com.vallalor.android.inds.client.biz.Interface.imp;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.vallalor.android.inds.client.biz.Interface.ProtocalInterface;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseCustomer;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseNotice;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseOutworker;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTask;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplate;
import com.vallalor.android.inds.client.biz.protocol.biz.call.AnalyseBase;
import com.vallalor.android.inds.client.biz.protocol.biz.call.AnalyseCustomer;
import com.vallalor.android.inds.client.biz.protocol.biz.call.AnalyseDepartmentId;
import com.vallalor.android.inds.client.biz.protocol.biz.call.AnalyseNotice;
import com.vallalor.android.inds.client.biz.protocol.biz.call.AnalyseOutworker;
import com.vallalor.android.inds.client.biz.protocol.biz.call.AnalyseStatus;
import com.vallalor.android.inds.client.biz.protocol.biz.call.AnalyseTask;
import com.vallalor.android.inds.client.biz.protocol.biz.call.AnalyseTemplate;
import com.vallalor.android.inds.client.biz.protocol.biz.call.AnalyseTime;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadException;
import com.vallalor.android.inds.client.biz.protocol.biz.call.DataDownLoadSuccessFlag;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.DataUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Keeps no state between downloads: each method builds its own operation list, selection array and
 * timestamp.
 */
public class ProtocalImp implements ProtocalInterface {

	/**
	 * Created once per instance from the given context, and used for every row count and queued
	 * operation.
	 */
	IndsDBHelper mDbHelper;
	Context mContext;
	
	/**
	 * Shared by all parse branches of AnalyseFactory.
	 */
	Gson gson = G.Gson();
	public ProtocalImp(Context context) {
		mContext = context;
		mDbHelper = new IndsDBHelper(mContext);
	}

	/**
	 * Handles the mixed task, notice and template stream and returns which kinds gained rows.
	 * Tasks and notices set their flag only when a row is inserted, while templates set theirs on
	 * any template record. Any failing line aborts the call before DoTransacetion, so none of the
	 * queued changes are applied.
	 */
	public DataDownLoadSuccessFlag SaveRequireNewData(InputStream response)
			throws SqliteException, IOException, DataDownLoadException {
		Uri TaskUri = IndsDBProvider
				.GenerateUri("INDS_TASK");

		Uri NoticeUri = IndsDBProvider
				.GenerateUri("INDS_NOTICE");
		
		
		Uri TemplateUri = IndsDBProvider
				.GenerateUri("INDS_TEMPLATE");

		// Every lookup, update and delete matches on the ID column through the single slot of
		// selectionArgs, which each record overwrites before use.
		String selection = "ID" + "=?";
		String[] selectionArgs = new String[1];
		// Operations are only collected here; nothing touches the database until the loop
		// finishes.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		BufferedReader br = DataUtil.getBufReader(response, "UTF-8");

		String sLine;   
		boolean updatedTask = false;
		boolean updatedNotice = false;
		boolean updatedTemplate = false;
		String time = "";
		while ((sLine = br.readLine()) != null) {
			AnalyseBase ab = null;
			// Any exception from parsing, including a missing colon or a non-numeric flag, is
			// reported as CODE_DATA_FORMAT; the original exception is dropped.
			try {
				Log.e("l", sLine);
				ab = AnalyseFactory(sLine);
			} catch (Exception e) {
				throw new DataDownLoadException(AnalyseBase.CODE_DATA_FORMAT);
			}

			// A record whose JSON failed to parse carries CODE_DATA_FORMAT and reaches the default
			// branch, which ends the whole download.
			switch (ab.getCode()) {
			case AnalyseBase.CODE_SUCCESS:
				if (ab instanceof AnalyseStatus) {
					continue;
				}

				// A later time line overwrites an earlier one, so the last one in the stream is
				// the value saved.
				if (ab instanceof AnalyseTime) {
					AnalyseTime atm = (AnalyseTime) ab;
					time = atm.getTime();
					continue;
				}

				if (ab instanceof AnalyseTask) {
					AnalyseTask at = (AnalyseTask) ab;
					ResponseTask task = at.getTask();

					selectionArgs[0] = task.getId();

					// The count reads the table as it was before this batch, so a new ID that
					// appears twice in one stream queues two inserts.
					int count = mDbHelper.GetCountOfTable(TaskUri, selection,
							selectionArgs);

					// Status 2 deletes the row if it exists, and status 1 inserts or updates it;
					// any other status is skipped without an operation.
					if (task.getStatus() == 2) {
						if (count > 0) {
							// delete
							
							mDbHelper.AddNewDeleteForTransaction(TaskUri,
									selection, selectionArgs, operations);
						}

					} else if (task.getStatus() == 1) {
						// do add or update
						ContentValues contentValues = new ContentValues();
						contentValues.put("NAME",
								task.getName());
						contentValues.put("DESCR",
								task.getDescr());
						contentValues.put("CREATE_TIME",
								task.getAddTime());

						
						contentValues.put("EFFECTIVE_TIME",
								task.getStartTime());
						contentValues.put("DEADLINE",
								task.getEndTime());
						contentValues.put("FINISH_TIME", "");
						contentValues.put("TYPE",
								task.getSendType());
						contentValues.put("STATUS",
								task.getStatus());

						contentValues
								.put("CUSTOMER_ID", "");
						
						// An empty or null template id is stored as "000000" rather than left
						// blank.
						contentValues
							.put("TEMPLATE_ID", (TextUtils.isEmpty(task.getTemplateId())?"000000":task.getTemplateId()));
						// Only new rows get REMARK, the three flag columns and JSON, so an update
						// leaves those local values as they were.
						if (count == 0) {
							updatedTask = true;
							// 插入
							contentValues.put("REMARK", "");
							contentValues.put("HASREAD", 0);
							contentValues
									.put("ISIMPORTANT", 0);
							contentValues
									.put("HASFINISHED", 0);
							// The raw line data is wrapped in a fixed text frame; for example,
							// data {"id":"7"} is stored as {content:{"id":"7"}}.
							contentValues.put("JSON",
									"{content:&content}"
										.replace("&content",at.getJson()));
							contentValues.put("ID",
									task.getId());

							mDbHelper.AddNewInsertForTransaction(TaskUri,
									contentValues, operations);
						} else {
							// 更新
							mDbHelper.AddNewUpdateForTransaction(TaskUri,
									contentValues, selection, selectionArgs,
									operations);
						}
					}
					continue;
				}
				if (ab instanceof AnalyseNotice) {
					AnalyseNotice an = (AnalyseNotice) ab;
					ResponseNotice notice = an.getNotice();

					selectionArgs[0] = notice.getId();

					int count = mDbHelper.GetCountOfTable(NoticeUri, selection,
							selectionArgs);

					if (notice.getStatus() == 2) {
						if (count > 0) {
							// delete
							mDbHelper.AddNewDeleteForTransaction(NoticeUri,
									selection, selectionArgs, operations);
						}

					} else if (notice.getStatus() == 1) {
						// do add or update
						ContentValues contentValues = new ContentValues();
						contentValues.put("TITLE",
								notice.getTitle());

						contentValues.put("CREATE_TIME",
								notice.getCreate_time());

						contentValues.put("EFFECTIVE_TIME",
								notice.getEffective_time());

						contentValues.put(
								"ENTERPRISENAME",
								notice.getEnterpriseName());

						contentValues.put("CONTENT",
								notice.getContent());
						contentValues.put("CREATERNAME",
								notice.getCreaterName());

						// READ and FAVOURITE start at 0 only on insert, so updates keep the user's
						// read and favourite state.
						if (count == 0) {
							contentValues.put("READ", 0);
							contentValues.put(
									"FAVOURITE", 0);
							updatedNotice = true;
							contentValues.put("ID",
									notice.getId());

							mDbHelper.AddNewInsertForTransaction(NoticeUri,
									contentValues, operations);
						} else {
							// 更新
							mDbHelper.AddNewUpdateForTransaction(NoticeUri,
									contentValues, selection, selectionArgs,
									operations);
						}
					}
					continue;
				}
				
				if(ab instanceof AnalyseTemplate){
					// Unlike tasks and notices, templates have no delete branch; the status is
					// copied into the STATUS column, and JSON is rewritten on update as well.
					updatedTemplate = true;
					AnalyseTemplate at = (AnalyseTemplate)ab;
					ResponseTemplate template = at.getTemplate();

					selectionArgs[0] = template.getId();

					int count = mDbHelper.GetCountOfTable(TemplateUri, selection,
								selectionArgs);
					ContentValues contentValues = new ContentValues();
					contentValues.put("NAME",
						template.getTitle());
					contentValues.put("CREATE_TIME",
								template.getAddTime());
					contentValues.put("STATUS",
						template.getStatus());
					
					contentValues.put("JSON",
							at.getJson());
					
					if (count == 0) {

							contentValues.put("ID",
									template.getId());
							
							mDbHelper.AddNewInsertForTransaction(TemplateUri, contentValues, operations);
							} else {
							
							// 更新
							mDbHelper.AddNewUpdateForTransaction(TemplateUri,
									contentValues, selection, selectionArgs,
									operations);
							}
						
					}
					// Reached for every other successful record type, such as customers or
					// department ids, which this method ignores.
					continue;
			
				// Stops the download with the illegal-user code so the caller can tell it apart
				// from format errors.
				case AnalyseBase.CODE_ILLGALUSER:
					throw new DataDownLoadException(
							AnalyseBase.CODE_ILLGALUSER);

				default:
				throw new DataDownLoadException(
						AnalyseBase.CODE_DATA_FORMAT);
			}

		}

		// All queued changes are applied together only after the last line has been read.
		if (operations.size() > 0)
			mDbHelper.DoTransacetion(operations);

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		Log.e("更新数据下载时间戳", time);
		// No check is made here, so if no time line arrived an empty string is saved as the task
		// timestamp.
		editor.putString(
				"Preference_task_download_timestamp",
				time);
		editor.commit();

		response.close();

		
		System.gc();
		// The constructor takes task, template and notice in that order, which differs from the
		// order the flags are declared.
		return new DataDownLoadSuccessFlag(updatedTask,updatedTemplate,updatedNotice);
	}

	/**
	 * Maps a line's numeric flag to a record type. Malformed JSON becomes a record coded
	 * CODE_DATA_FORMAT, while an unknown flag throws at once.
	 */
	private AnalyseBase AnalyseFactory(String line)
			throws DataDownLoadException, Exception {
		AnalyseBase ab = null;
		// Splits at the first colon only, so the data may contain colons; for example, "12:abc:d"
		// gives flag 12 and data "abc:d".
		int firstSplit = line.indexOf(":");
		int flag = Integer.valueOf(line.substring(0, firstSplit));
		String data = line.substring(firstSplit + 1);
		Log.e("data", data);
		switch (flag) {
		case AnalyseBase.TYPE_TASK:
			ResponseTask task = null;
			try {
				// Gson exceptions are swallowed, and a failed or null parse falls through to a
				// CODE_DATA_FORMAT record with null content.
				task = gson.fromJson(data, ResponseTask.class);
			} catch (Exception e) {
				Log.e("error", e.getMessage());
			}

			if (task != null) {
				ab = new AnalyseTask(
						AnalyseBase.CODE_SUCCESS, task, data);

			} else {
				ab = new AnalyseTask(
						AnalyseBase.CODE_DATA_FORMAT, null, "");
			}
			break;
			
		case AnalyseBase.TYPE_TEMPLATE:
			ResponseTemplate template = null;
			try {
				template = gson.fromJson(data, ResponseTemplate.class);
			} catch (Exception e) {
			}

			if (template != null) {
				ab = new AnalyseTemplate(
						AnalyseBase.CODE_SUCCESS, template, data);

			} else {
				ab = new AnalyseTemplate(
						AnalyseBase.CODE_DATA_FORMAT, null, "");
			}
			break;
			
		case AnalyseBase.TYPE_NOTICE:
			ResponseNotice notice = null;
			try {
				notice = gson.fromJson(data, ResponseNotice.class);
			} catch (Exception e) {
			}
			if (notice != null) {
				ab = new AnalyseNotice(
						AnalyseBase.CODE_SUCCESS, notice);
			} else {
				ab = new AnalyseNotice(
						AnalyseBase.CODE_DATA_FORMAT, null);
			}
			break;
			
		case AnalyseBase.TYPE_OUTWORKER:
			ResponseOutworker outworker = null;
			try {
				outworker = gson.fromJson(data, ResponseOutworker.class);
			} catch (Exception e) {

			}
			if (outworker != null) {
				ab = new AnalyseOutworker(
						AnalyseBase.CODE_SUCCESS, outworker,
						data);
			} else {
				ab = new AnalyseOutworker(
						AnalyseBase.CODE_DATA_FORMAT, null, "");
			}
			break;
		case AnalyseBase.TYPE_CUSTOMER:
			ResponseCustomer customer = null;
			try {
				customer = gson.fromJson(data, ResponseCustomer.class);
			} catch (Exception e) {

			}
			if (customer != null) {
				ab = new AnalyseCustomer(
						AnalyseBase.CODE_SUCCESS, customer,
						data);
			} else {
				ab = new AnalyseCustomer(
						AnalyseBase.CODE_DATA_FORMAT, null, "");
			}
			break;
		case AnalyseBase.TYPE_TIME:
			// Time and department data are wrapped as-is without validation; an empty value is
			// caught later only by the customer and outworker savers.
			ab = new AnalyseTime(AnalyseBase.CODE_SUCCESS,
					data);
			break;
		case AnalyseBase.TYPE_STATUS:
			// Non-numeric status data throws NumberFormatException, which callers turn into
			// CODE_DATA_FORMAT.
			int status = Integer.valueOf(data);
			ab = new AnalyseStatus(status);
			break;
		case AnalyseBase.TYPE_DepartID:
			ab = new AnalyseDepartmentId(
					AnalyseBase.CODE_SUCCESS, data);
			break;
		}

		// ab stays null only when the flag matches none of the cases.
		if (ab != null) {
			return ab;
		}
		throw new DataDownLoadException(
				AnalyseBase.CODE_DATA_FORMAT);
	}

	/**
	 * Syncs customers and also needs a time line and a department id line in the same stream; both
	 * values are saved to preferences.
	 */
	public void SaveCustomers(InputStream response) throws SqliteException,
			IOException, DataDownLoadException {

		Uri CustomerUri = IndsDBProvider
				.GenerateUri("INDS_CUSTOMER");

		String selection = "ID" + "=?";
		String[] selectionArgs = new String[1];
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		BufferedReader br = DataUtil.getBufReader(response, "UTF-8");

		String sLine;

		String time = "";
		String departId = "";

		while ((sLine = br.readLine()) != null) {
			AnalyseBase ab = null;

			try {
				ab = AnalyseFactory(sLine);
			} catch (Exception e) {
				throw new DataDownLoadException(
						AnalyseBase.CODE_DATA_FORMAT);
			}

			switch (ab.getCode()) {
			case AnalyseBase.CODE_SUCCESS:
				if (ab instanceof AnalyseStatus) {
					continue;
				}

				if (ab instanceof AnalyseTime) {
					AnalyseTime atm = (AnalyseTime) ab;
					time = atm.getTime();
					continue;
				}

				// As with time, the last department id line in the stream wins.
				if (ab instanceof AnalyseDepartmentId) {
					AnalyseDepartmentId department = (AnalyseDepartmentId) ab;
					departId = department.getId();
					continue;
				}

				if (ab instanceof AnalyseCustomer) {
					AnalyseCustomer at = (AnalyseCustomer) ab;
					ResponseCustomer customer = at.getCustomer();

					selectionArgs[0] = customer.getId();

					int count = mDbHelper.GetCountOfTable(CustomerUri,
							selection, selectionArgs);

					if (customer.getStatus() == 2) {
						if (count > 0) {
							// delete
							mDbHelper.AddNewDeleteForTransaction(CustomerUri,
									selection, selectionArgs, operations);
						}

					} else if (customer.getStatus() == 1) {

						ContentValues contentValues = new ContentValues();

						contentValues.put("DEPTID",
								customer.getDepartmentId());
						contentValues.put("ENTERPRISEID",
								customer.getEnterpriseId());

						contentValues.put("JSON", at.getJson());
				
						contentValues.put("NAME",
								customer.getName());

			
						// On an emulator every customer gets the placeholder "a" as PINYIN instead
						// of a value computed from the name.
						if(AndroidUtils.isEmulator(mContext))
						{
							contentValues.put("PINYIN",
									"a");
						}
						else{
							String pinyin = DataUtil.getPinyinString(customer.getName());
							contentValues.put("PINYIN",
									pinyin);
						}


						if (count == 0) {

							contentValues.put("ID",
									customer.getId());

							mDbHelper.AddNewInsertForTransaction(CustomerUri,
									contentValues, operations);
						} else {
							// 更新
							mDbHelper.AddNewUpdateForTransaction(CustomerUri,
									contentValues, selection, selectionArgs,
									operations);
						}

					}
					continue;
				}
				// Other successful record types break out of the switch and the loop moves on to
				// the next line.
				break;

			case AnalyseBase.CODE_ILLGALUSER:
				throw new DataDownLoadException(
						AnalyseBase.CODE_ILLGALUSER);

			default:
				throw new DataDownLoadException(
						AnalyseBase.CODE_DATA_FORMAT);
			}

		}

		if (operations.size() > 0)
			mDbHelper.DoTransacetion(operations);

		// This check runs after DoTransacetion, so the customer rows are already written when a
		// missing time or department id throws and leaves the preferences unchanged.
		if (TextUtils.isEmpty(time) || TextUtils.isEmpty(departId))
			throw new DataDownLoadException(
					AnalyseBase.CODE_DATA_FORMAT);

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putString(
				"Preference_customer_download_timestamp",
				time);
		// The department id is stored under its own preference key, spelled as written here.
		editor.putString(
				"Perference_DepartmentId",
				departId);
		editor.commit();

		response.close();
		System.gc();
	}
	
	/**
	 * Syncs outworkers the same way as customers but needs only a time line, which it saves as the
	 * outworker timestamp.
	 */
	public void SaveOutWorker(InputStream response) throws SqliteException,
			IOException, DataDownLoadException {

		Uri OutworkerUri = IndsDBProvider
				.GenerateUri("INDS_OUTWORKER");

		String selection = "ID" + "=?";
		String[] selectionArgs = new String[1];
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		BufferedReader br = DataUtil.getBufReader(response, "UTF-8");

		String sLine;

		String time = "";
		while ((sLine = br.readLine()) != null) {
			AnalyseBase ab = null;

			try {

				ab = AnalyseFactory(sLine);

			} catch (Exception e) {
				throw new DataDownLoadException(
						AnalyseBase.CODE_DATA_FORMAT);
			}

			switch (ab.getCode()) {
			case AnalyseBase.CODE_SUCCESS:
				if (ab instanceof AnalyseStatus) {
					continue;
				}

				if (ab instanceof AnalyseTime) {
					AnalyseTime atm = (AnalyseTime) ab;
					time = atm.getTime();
					continue;
				}

				if (ab instanceof AnalyseOutworker) {
					AnalyseOutworker at = (AnalyseOutworker) ab;
					ResponseOutworker outworker = at.getOutworker();

					selectionArgs[0] = outworker.getId();

					int count = mDbHelper.GetCountOfTable(OutworkerUri,
							selection, selectionArgs);

					if (outworker.getStatus() == 2) {
						if (count > 0) {
							// delete
							mDbHelper.AddNewDeleteForTransaction(OutworkerUri,
									selection, selectionArgs, operations);
						}

					} else if (outworker.getStatus() == 1) {

						ContentValues contentValues = new ContentValues();
						// JSON, NAME, ENTERPRISEID and PINYIN are written on both insert and
						// update; only ID is limited to inserts.
						contentValues.put("JSON",at.getJson());
						contentValues.put("NAME",
								outworker.getName());
						contentValues.put("ENTERPRISEID",
								outworker.getEnterpriseId());

						
						if(AndroidUtils.isEmulator(mContext))
						{
							contentValues.put("PINYIN",
									"a");
						}
						else{
							String pinyin = DataUtil.getPinyinString(outworker.getName());
							contentValues.put("PINYIN",
									pinyin);
						}


						if (count == 0) {

							contentValues.put("ID",
									outworker.getId());

							mDbHelper.AddNewInsertForTransaction(
									OutworkerUri, contentValues, operations);
						} else {
							// 更新
							mDbHelper.AddNewUpdateForTransaction(OutworkerUri,
									contentValues, selection, selectionArgs,
									operations);
						}

					}
					continue;
				}

				break;

			case AnalyseBase.CODE_ILLGALUSER:
				throw new DataDownLoadException(
						AnalyseBase.CODE_ILLGALUSER);

			default:
				throw new DataDownLoadException(
						AnalyseBase.CODE_DATA_FORMAT);
			}

		}

		if (operations.size() > 0)
			mDbHelper.DoTransacetion(operations);

		// As in SaveCustomers, the rows are already committed when a missing time throws here.
		if (TextUtils.isEmpty(time))
			throw new DataDownLoadException(
					AnalyseBase.CODE_DATA_FORMAT);

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putString(
				"Preference_outworker_download_timestamp",
				time);
		editor.commit();

		response.close();
		System.gc();
	}
}
