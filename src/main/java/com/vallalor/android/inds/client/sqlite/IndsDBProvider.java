/*
 * Exposes one SQLite database of nine tables through a content provider and routes every call by
 * its URI path. The routes are databases/<table> for whole-table work, databases/<table>/<id> for
 * one row keyed by its ID column, search_suggest_query/<table>/<term> for search suggestions, and
 * databases/sqlstring/<encoded statement> for raw SQL. Static blocks collect each CREATE TABLE
 * statement and the table list, and both the URI matcher and the helper's drop-and-recreate logic
 * are built from them. Query, insert, update and delete read the table and row from path segments,
 * run on the shared helper's database, then notify observers of the URI.
 */
package com.vallalor.android.inds.client.sqlite;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.vallalor.android.inds.client.biz.entity.Inds_Template;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplate;
import com.vallalor.android.inds.client.global.SystemReset;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.util.DateUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * All instances share the static helper, so every provider instance in the process works on the
 * same database file.
 */
public class IndsDBProvider extends ContentProvider {

	private static final String TAG="IndsDBProvider";
	public static final String AUTHORITY="com.vallalor.android.inds.client.db";
	private static final String DATABASE_NAME="inds.db";
	/**
	 * Raising this makes the helper's onUpgrade run, which resets the system and then drops and
	 * recreates every table, so stored rows are not carried across versions.
	 */
	private static final int DATABASE_VERSION=3;
	private static final String TYPE_DATABASE="databases";
	private static final String TYPE_QUICKQUERY="search_suggest_query";
	private static final String TYPE_SQLSTRING="sqlstring";
	public static final String NAME_INDS_POI_APPID="POIAPPID";
	
	/**
	 * Base of every table and raw-SQL URI; GenerateUri and GenerateSqlStringUri append to it, so
	 * their first path segment is always databases.
	 */
	private static final Uri CONTENT_DB_URI=Uri.parse("content://"+AUTHORITY+"/"+TYPE_DATABASE);
	/**
	 * Column layout of the suggestion cursor built in query: a running row number, display text
	 * copied from a row's NAME, and intent data copied from its ID.
	 */
	private static final String[] COLUMNS=new String[]{BaseColumns._ID,SearchManager.SUGGEST_COLUMN_TEXT_1 ,SearchManager.SUGGEST_COLUMN_INTENT_DATA};
	
	/**
	 * Filled by the static blocks below in their textual order, and DatabaseHelper.onCreate
	 * executes the statements in that same order.
	 */
	private static final LinkedList<String> LIST_SQL_CREATE_STATMENTS;
	
	public static final String TABLE_NAME_DICTIONARY="DICTIONARY";
	public static final String TABLE_COL_INDS_DICTIONARY_ID="ID";
	public static final String TABLE_COL_INDS_DICTIONARY_TYPE="TYPE";
	public static final String TABLE_COL_INDS_DICTIONARY_VALUE="VALUE";
	public static final String TABLE_COL_INDS_DICTIONARY_VALUE_INTEGER="VALUE_INTEGER";
	public static final String TABLE_COL_INDS_DICTIONARY_VALUE_STRING="VALUE_STRING";
	public static final String TABLE_COL_INDS_DICTIONARY_NAME="NAME";
	
	static {
		LIST_SQL_CREATE_STATMENTS=new LinkedList<String>();
		// Every table keys on a text column named ID, which is why query, update and delete can
		// use TABLE_COL_INDS_DICTIONARY_ID as the row restriction for any table.
		LIST_SQL_CREATE_STATMENTS.add(" CREATE TABLE ["+TABLE_NAME_DICTIONARY+"] ("
			      +"[ID] VARCHAR(32) NOT NULL,"
			      +"[TYPE] VARCHAR(32) NOT NULL,"
			      +"[NAME] VARCHAR(200) NOT NULL,"
			      +"[VALUE_INTEGER] DECIMAL,"
			      +"[VALUE_STRING] VARCHAR, CONSTRAINT [sqlite_autoindex_INDS_DICTIONARY_1] PRIMARY KEY ([ID]))");		
	}

	private static final int INDEX_TYPE=0;
	private static final int INDEX_TABLENAME=1;
	private static final int INDEX_ID=2;
	/**
	 * Raw SQL shares position 2 with the row id because GenerateSqlStringUri puts sqlstring where
	 * a table name would go and the encoded statement after it.
	 */
	private static final int INDEX_SQLSTR=INDEX_ID;
	/**
	 * Codes registered in the matcher and passed through by GetCode; query, update and delete
	 * branch on them.
	 */
	private static final int TYPE_NOID=0;
	private static final int TYPE_WITHID=1;
	private static final int TYPE_QUICKSEARCH=2;
	private static final int TYPE_SQLSTRSEARCH=3;
	
	
	public static final String TABLE_NAME_INDS_CUSTOMER="INDS_CUSTOMER";
	public static final String TABLE_COL_INDS_CUSTOMER_ID="ID";
	public static final String TABLE_COL_INDS_CUSTOMER_NAME="NAME";
	public static final String TABLE_COL_INDS_CUSTOMER_DEPTID="DEPTID";
	public static final String TABLE_COL_INDS_CUSTOMER_ENTERPRISEID="ENTERPRISEID";
	public static final String TABLE_COL_INDS_CUSTOMER_PINYIN="PINYIN";
	public static final String TABLE_COL_INDS_CUSTOMER_JSON="JSON";
	static {
		LIST_SQL_CREATE_STATMENTS.add(" CREATE TABLE ["+TABLE_NAME_INDS_CUSTOMER+"] ("
			    +"[ID] VARCHAR(32) NOT NULL,"
			    +"[NAME] VARCHAR2(100) NOT NULL,"
			    +"[DEPTID] VARCHAR2(32) ,"
			    +"[ENTERPRISEID] VARCHAR2(32) ,"
			    +"["+TABLE_COL_INDS_CUSTOMER_PINYIN+"] VARCHAR2(200) NOT NULL,"
			    +"["+TABLE_COL_INDS_CUSTOMER_JSON+"] VARCHAR NOT NULL, CONSTRAINT [sqlite_autoindex_INDS_CUSTOMER_1] PRIMARY KEY ([ID]))");		
	}
	
	public static final String TABLE_NAME_INDS_NOTICE="INDS_NOTICE";
	public static final String TABLE_COL_INDS_NOTICE_ID="ID";
	public static final String TABLE_COL_INDS_NOTICE_TITLE="TITLE";
	public static final String TABLE_COL_INDS_NOTICE_READ="READ";
	public static final String TABLE_COL_INDS_NOTICE_FAVOURITE="FAVOURITE";
	public static final String TABLE_COL_INDS_NOTICE_CREATE_TIME="CREATE_TIME";
	public static final String TABLE_COL_INDS_NOTICE_EFFECTIVE_TIME="EFFECTIVE_TIME";
	public static final String TABLE_COL_INDS_NOTICE_ENTERPRISENAME="ENTERPRISENAME";
	public static final String TABLE_COL_INDS_NOTICE_CONTENT="CONTENT";
	public static final String TABLE_COL_INDS_NOTICE_CREATERNAME="CREATERNAME";
	static{
		LIST_SQL_CREATE_STATMENTS.add(" CREATE TABLE ["+TABLE_NAME_INDS_NOTICE+"] ("
			      +"[ID] VARCHAR(32) NOT NULL,"
			      +"[TITLE] VARCHAR2(60) NOT NULL,"
			      +"[READ] INTEGER,"
			      +"[FAVOURITE] INTEGER,"
			      +"[CREATE_TIME] VARCHAR2(19) NOT NULL,"
			      +"[EFFECTIVE_TIME] VARCHAR2(19) NOT NULL,"
			      +"[ENTERPRISENAME] VARCHAR2(100) NOT NULL,"
			      +"[CONTENT] VARCHAR2(1200) NOT NULL,"
			      +"[CREATERNAME] VARCHAR2(109) NOT NULL, CONSTRAINT [sqlite_autoindex_INDS_NOTICE_1] PRIMARY KEY ([ID]))");	
	}
	
	public static final String TABLE_NAME_INDS_OUTWORKER="INDS_OUTWORKER";
	public static final String TABLE_COL_INDS_OUTWORKER_ID="ID";
	public static final String TABLE_COL_INDS_OUTWORKER_NAME="NAME";
	public static final String TABLE_COL_INDS_OUTWORKER_PINYIN="PINYIN";
	public static final String TABLE_COL_INDS_OUTWORKER_ENTERPRISEID="ENTERPRISEID";
	
	public static final String TABLE_COL_INDS_OUTWORKER_JSON="JSON";
	static {
		LIST_SQL_CREATE_STATMENTS.add(" CREATE TABLE ["+TABLE_NAME_INDS_OUTWORKER+"] ("
			  +"[ID] VARCHAR(32) NOT NULL,"
			  +"[NAME] VARCHAR2(100) NOT NULL,"
			  +"["+TABLE_COL_INDS_OUTWORKER_PINYIN+"] VARCHAR2(200) NOT NULL,"
			  +"["+TABLE_COL_INDS_OUTWORKER_ENTERPRISEID+"] VARCHAR2(32) ,"
			  +"["+TABLE_COL_INDS_OUTWORKER_JSON+"] VARCHAR NOT NULL, CONSTRAINT [sqlite_autoindex_INDS_OUTWORKER_1] PRIMARY KEY ([ID]))");		
	}

	public static final String TABLE_NAME_INDS_TASK="INDS_TASK";
	public static final String TABLE_COL_INDS_TASK_ID="ID";
	public static final String TABLE_COL_INDS_TASK_NAME="NAME";
	public static final String TABLE_COL_INDS_TASK_DESCR="DESCR";	
	public static final String TABLE_COL_INDS_TASK_REMARK="REMARK";
	public static final String TABLE_COL_INDS_TASK_JSON="JSON";
	public static final String TABLE_COL_INDS_TASK_CREATE_TIME="CREATE_TIME";
	public static final String TABLE_COL_INDS_TASK_EFFECTIVE_TIME="EFFECTIVE_TIME";
	public static final String TABLE_COL_INDS_TASK_DEADLINE="DEADLINE";
	public static final String TABLE_COL_INDS_TASK_FINISH_TIME="FINISH_TIME";
	public static final String TABLE_COL_INDS_TASK_TYPE="TYPE";
	public static final String TABLE_COL_INDS_TASK_STATUS="STATUS";
	public static final String TABLE_COL_INDS_TASK_TEMPLATE_ID="TEMPLATE_ID";
	public static final String TABLE_COL_INDS_TASK_CUSTOMER_ID="CUSTOMER_ID";
	public static final String TABLE_COL_INDS_TASK_HASREAD="HASREAD";
	public static final String TABLE_COL_INDS_TASK_ISIMPORTANT="ISIMPORTANT";
	public static final String TABLE_COL_INDS_TASK_HASFINISHED="HASFINISHED";
	static{
		LIST_SQL_CREATE_STATMENTS.add(
				" CREATE TABLE ["+TABLE_NAME_INDS_TASK+"] ( "
				 +"["+TABLE_COL_INDS_TASK_ID+"] VARCHAR2(32) NOT NULL, "
				 +"["+TABLE_COL_INDS_TASK_NAME+"] VARCHAR2(60) NOT NULL, "
				 +"["+TABLE_COL_INDS_TASK_DESCR+"] VARCHAR2(1200), "
				 +"["+TABLE_COL_INDS_TASK_REMARK+"] VARCHAR2(200), "
				 +"["+TABLE_COL_INDS_TASK_CREATE_TIME+"] VARCHAR2(19) NOT NULL, "
				 +"["+TABLE_COL_INDS_TASK_EFFECTIVE_TIME+"] VARCHAR2(19) NOT NULL, "
				 +"["+TABLE_COL_INDS_TASK_DEADLINE+"] VARCHAR2(19) , "				 
				 +"["+TABLE_COL_INDS_TASK_FINISH_TIME+"] VARCHAR2(19), "				 
				 +"["+TABLE_COL_INDS_TASK_TYPE+"] INTEGER NOT NULL, "
				 +"["+TABLE_COL_INDS_TASK_STATUS+"] INTEGER NOT NULL, "
				 +"["+TABLE_COL_INDS_TASK_CUSTOMER_ID+"] VARCHAR2(32), "
				 +"["+TABLE_COL_INDS_TASK_HASREAD+"] INTEGER NOT NULL, "
				 +"["+TABLE_COL_INDS_TASK_ISIMPORTANT+"] INTEGER NOT NULL, "
				 +"["+TABLE_COL_INDS_TASK_HASFINISHED+"] INTEGER NOT NULL, "
				 +"["+TABLE_COL_INDS_TASK_TEMPLATE_ID+"] VARCHAR2(32) NOT NULL, "
				 +"["+TABLE_COL_INDS_TASK_JSON+"] VARCHAR2 NOT NULL, "
				 +" CONSTRAINT [sqlite_autoindex_INDS_TASK_1] PRIMARY KEY ([ID]))");		
	}
	
	public static final String TABLE_NAME_INDS_TEMPLATE="INDS_TEMPLATE";
	public static final String TABLE_COL_INDS_TEMPLATE_ID="ID";
	public static final String TABLE_COL_INDS_TEMPLATE_NAME="NAME";	
	public static final String TABLE_COL_INDS_TEMPLATE_CREATE_TIME="CREATE_TIME";
	public static final String TABLE_COL_INDS_TEMPLATE_STATUS="STATUS";
	public static final String TABLE_COL_INDS_TEMPLATE_JSON="JSON";
	
	/**
	 * Key, name and creator of the template row that DatabaseHelper.onCreate inserts each time the
	 * tables are created.
	 */
	public static final String TEMPLATE_DEFAULT_ID="000000";
	public static final String TEMPLATE_DEFAULT_TITILE="自定义";
	public static final String TEMPLATE_DEFAULT_CREATOR="SYSTEM";
	
	static {
		LIST_SQL_CREATE_STATMENTS.add(" CREATE TABLE ["+TABLE_NAME_INDS_TEMPLATE+"] ("
				+"["+TABLE_COL_INDS_TEMPLATE_ID+"] VARCHAR(32) NOT NULL,"				
				+"["+TABLE_COL_INDS_TEMPLATE_NAME+"] VARCHAR(60) NOT NULL,"				
				+"["+TABLE_COL_INDS_TEMPLATE_CREATE_TIME+"] VARCHAR2(19) NOT NULL,"
				+"["+TABLE_COL_INDS_TEMPLATE_STATUS+"] INTEGER NOT NULL,"				
				+"["+TABLE_COL_INDS_TEMPLATE_JSON+"] VARCHAR , CONSTRAINT [sqlite_autoindex_INDS_TEMPLATE_1] PRIMARY KEY ([ID]))");
	}

	public static final String TABLE_NAME_INDS_POI="POI";
	public static final String TABLE_COL_INDS_POI_ID="ID";
	public static final String TABLE_COL_INDS_POI_TITLE="TITLE";
	public static final String TABLE_COL_INDS_POI_DESCRIBE="DESCRIBE";
	public static final String TABLE_COL_INDS_POI_LAYERS="LAYERS";
	public static final String TABLE_COL_INDS_POI_LONGITUDE="LONGITUDE";
	public static final String TABLE_COL_INDS_POI_LATITUDE="LATITUDE";
	public static final String TABLE_COL_INDS_POI_ALTITUDE="ALTITUDE";
	public static final String TABLE_COL_INDS_POI_CREATETIME="CREATETIME";
	public static final String TABLE_COL_INDS_POI_UPED="UPED";
	static {
		LIST_SQL_CREATE_STATMENTS.add(" CREATE TABLE ["+TABLE_NAME_INDS_POI+"] ("
			   +"["+TABLE_COL_INDS_POI_ID+"] VARCHAR(32) NOT NULL,"	
			   +"["+TABLE_COL_INDS_POI_TITLE+"] VARCHAR(32) NOT NULL," 			   
	           +"["+TABLE_COL_INDS_POI_DESCRIBE+"] VARCHAR(200) NOT NULL," 
	           +"["+TABLE_COL_INDS_POI_LAYERS+"] VARCHAR(32) NOT NULL," 
	           +"["+TABLE_COL_INDS_POI_LONGITUDE+"] DOUBLE,"
	           +"["+TABLE_COL_INDS_POI_LATITUDE+"] DOUBLE," 
	           +"["+TABLE_COL_INDS_POI_ALTITUDE+"] DOUBLE," 
	           +"["+TABLE_COL_INDS_POI_CREATETIME+"] DOUBLE," 
	           +"["+TABLE_COL_INDS_POI_UPED+"] INTEGER,"  
	           +" CONSTRAINT [sqlite_autoindex_INDS_POI_1] PRIMARY KEY ([ID]))");
	}
	public static final String TABLE_NAME_INDS_USER_RECORD="INDS_USER_RECORD";
	public static final String TABLE_COL_INDS_USER_RECORD_ID="ID";
	public static final String TABLE_COL_INDS_USER_RECORD_DATE="DATE";
	public static final String TABLE_COL_INDS_USER_RECORD_RECORDS="RECORDS";
	static{
		LIST_SQL_CREATE_STATMENTS.add(" CREATE TABLE ["+TABLE_NAME_INDS_USER_RECORD+"] ("
		  +"["+TABLE_COL_INDS_USER_RECORD_ID+"] VARCHAR(32) NOT NULL,"
		  +"["+TABLE_COL_INDS_USER_RECORD_DATE+"] DOUBLE,"
		  +"["+TABLE_COL_INDS_USER_RECORD_RECORDS+"] VARCHAR(1024) NOT NULL,"
		  +" CONSTRAINT [sqlite_autoindex_INDS_USER_RECORD_1] PRIMARY KEY ([ID]))");
	}
	
	public static final String TABLE_NAME_INDS_FEEDBACK="INDS_FEEDBACK";
	public static final String TABLE_COL_INDS_FEEDBACK_ID="ID";
	public static final String TABLE_COL_INDS_FEEDBACK_STAUS="STAUS";
	public static final String TABLE_COL_INDS_FEEDBACK_CONTENT="CONTENT";
	public static final String TABLE_COL_INDS_FEEDBACK_SUBTIME="SUBTIME";
	public static final String TABLE_COL_INDS_FEEDBACK_REPLY="REPLY";
	public static final String TABLE_COL_INDS_FEEDBACK_REPLYTIME="REPLYTIME";
	public static final String TABLE_COL_INDS_FEEDBACK_REPLYNAME="REPLYNAME";
	static{
		LIST_SQL_CREATE_STATMENTS.add(" CREATE TABLE ["+TABLE_NAME_INDS_FEEDBACK+"] ("
			      +"["+TABLE_COL_INDS_FEEDBACK_ID
					+"] VARCHAR(32) NOT NULL,"
			      +"["+TABLE_COL_INDS_FEEDBACK_STAUS
			      		+"] INT,"
			      +"["+TABLE_COL_INDS_FEEDBACK_CONTENT
			      		+"] VARCHAR(600) NOT NULL,"
			      +"["+TABLE_COL_INDS_FEEDBACK_SUBTIME
			      		+"] INT64,"
			      +"["+TABLE_COL_INDS_FEEDBACK_REPLY
			      		+"] VARCHAR(1500),"
			      +"["+TABLE_COL_INDS_FEEDBACK_REPLYTIME
			      		+"] INT64,"
			      +"["+TABLE_COL_INDS_FEEDBACK_REPLYNAME
			      		+"] VARCHAR(200),"			      			      			
			      +" CONSTRAINT [sqlite_autoindex_INDS_FEEDBACK_1] PRIMARY KEY ([ID]))");
	}
	
	
	/**
	 * Drives both the URI matcher and the DROP loop in onUpgrade, so a table must be listed here
	 * to be addressable by URI and to be reset.
	 */
	public static final LinkedList<String> LIST_TABLE_NAME;
	
	static{
		// This block has to stay above the declaration of sUriMatcher: static initialisers run in
		// textual order, and GenerateMatcher iterates this list.
		LIST_TABLE_NAME=new LinkedList<String>();
		LIST_TABLE_NAME.add(TABLE_NAME_DICTIONARY);
		LIST_TABLE_NAME.add(TABLE_NAME_INDS_CUSTOMER);
		LIST_TABLE_NAME.add(TABLE_NAME_INDS_NOTICE);
		LIST_TABLE_NAME.add(TABLE_NAME_INDS_OUTWORKER);
		LIST_TABLE_NAME.add(TABLE_NAME_INDS_TASK);
		LIST_TABLE_NAME.add(TABLE_NAME_INDS_TEMPLATE);
		LIST_TABLE_NAME.add(TABLE_NAME_INDS_POI);
		LIST_TABLE_NAME.add(TABLE_NAME_INDS_USER_RECORD);
		LIST_TABLE_NAME.add(TABLE_NAME_INDS_FEEDBACK);
	}
	
	/**
	 * Static, so ClearDatabase can reach it without a provider instance; it stays null until
	 * onCreate runs, and the instance methods assume it is set.
	 */
	private static DatabaseHelper mOpenHelper;
	private static final UriMatcher sUriMatcher=GenerateMatcher();
	
	
	/**
	 * Only builds the helper; the database file is opened or created on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public boolean onCreate() {
		mOpenHelper=new DatabaseHelper(getContext());		
		return true;
	}
	
	/**
	 * Passing the same version as old and new skips SystemReset in onUpgrade but still drops every
	 * listed table and recreates them with the default template, so all rows are lost. Does
	 * nothing if no provider has been created yet.
	 */
	public static void ClearDatabase(){
		if(mOpenHelper!=null)		
		mOpenHelper.onUpgrade(mOpenHelper.getWritableDatabase(), DATABASE_VERSION, DATABASE_VERSION);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,	String[] selectionArgs, String sortOrder) {
		// Throws IllegalArgumentException for a URI the matcher does not know, before any database
		// work.
		int code=GetCode(uri);
		Cursor c=null;
		// Raw-SQL route: projection, selection, arguments and sort order are all ignored, and the
		// decoded statement from segment 2 runs unchanged.
		if(code==TYPE_SQLSTRSEARCH){
			String sqlstr=GetSQL(uri);
			SQLiteDatabase db=mOpenHelper.getReadableDatabase();
			c=db.rawQuery(sqlstr, null);
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}else{
		SQLiteQueryBuilder qb=new SQLiteQueryBuilder();
		// For a suggestion URI, segment 1 is also the table, so
		// search_suggest_query/INDS_CUSTOMER/x reads INDS_CUSTOMER; the trailing segment itself is
		// never read.
		qb.setTables(GetTableName(uri));
		switch (code) {
		case TYPE_WITHID:
			// sqlEscapeString wraps the id in single quotes and doubles any quote inside it; the
			// builder ANDs this test with the caller's selection.
			qb.appendWhere(TABLE_COL_INDS_DICTIONARY_ID+"="+DatabaseUtils.sqlEscapeString(GetID(uri)));
			break;
		default:
			break;
		}
		// Suggestion queries need at least one selection argument. The first one is changed in the
		// caller's own array so that, used with LIKE, it matches anywhere in the column: abc
		// becomes %abc%.
		if(code==TYPE_QUICKSEARCH){
			selectionArgs[0]="%"+selectionArgs[0]+"%";
		}
		SQLiteDatabase db=mOpenHelper.getReadableDatabase();
		c=qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		if(code!=TYPE_QUICKSEARCH)
		{
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}else{
			//Query the name to get the quick suggestion.			
			MatrixCursor cursor=new MatrixCursor(COLUMNS);	
			// Row numbers for the _ID column start at 0 and count up once per match, independent
			// of the table's own keys; two matches give rows 0 and 1.
			long id=0;
			if(c!=null&&c.moveToFirst()){
				c.moveToFirst();
				while(!c.isAfterLast()){
					Object[] result=new Object[COLUMNS.length];
					result[0]=id++;
					// The queried table must expose NAME and ID columns for these lookups, so the
					// projection has to include them.
					result[1]=c.getString(c.getColumnIndex(TABLE_COL_INDS_DICTIONARY_NAME));
					result[2]=c.getString(c.getColumnIndex(TABLE_COL_INDS_DICTIONARY_ID));
					//add a new row to the cursor.
					cursor.addRow(result);
					c.moveToNext();
				}
			}
			// The source cursor is closed once copied, and the caller receives only the in-memory
			// MatrixCursor.
			c.close();
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			c=cursor;
		}
		}
		return c;
	}

	



	/**
	 * Returns the first path segment, databases or search_suggest_query, as the type string.
	 */
	public String getType(Uri uri) {
		return uri.getPathSegments().get(INDEX_TYPE);
	}

	/**
	 * The table comes from segment 1 and any id segment is ignored. insertOrThrow returns the new
	 * SQLite row id, which is appended to the given URI and notified. For example, row 7 inserted
	 * through databases/INDS_POI gives databases/INDS_POI/7. That number is the row id, not the
	 * table's ID column value. A row id of 0 or below ends in an SQLException.
	 */
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db=mOpenHelper.getWritableDatabase();
		String tablename=GetTableName(uri);
		try{
			long d=db.insertOrThrow(
					tablename, 
					null, 
					initialValues);
			if(d>0){
				Uri myUri=ContentUris.withAppendedId(uri, d);
				getContext().getContentResolver().notifyChange(myUri, null);
				return myUri;
			}
		}
		catch(SQLException e){
			throw e;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * Each operation calls back into insert, update or delete, and these get the same database
	 * object from the helper on this thread, so they run inside this transaction. The batch
	 * commits only if every operation succeeds. Any exception leaves setTransactionSuccessful
	 * uncalled, and endTransaction then rolls back all of the operations.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		ContentProviderResult[] rtn=null;
		SQLiteDatabase db=mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			rtn=super.applyBatch(operations);
			db.setTransactionSuccessful();
		}finally{//一定要finally.
			db.endTransaction();
		}
		return rtn;
	}

	

	/**
	 * For an id URI, the escaped ID test is ANDed onto any caller where clause. For example,
	 * databases/INDS_TASK/abc with where STATUS=1 deletes only a row whose ID is abc and whose
	 * STATUS is 1. A null where on a plain table URI deletes every row, and the count returned is
	 * the one SQLite reports.
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db=mOpenHelper.getWritableDatabase();
		String tablename=GetTableName(uri);
		int code=GetCode(uri);
		switch (code) {
		case TYPE_WITHID:
			String IdRestriction=TABLE_COL_INDS_DICTIONARY_ID+"="+DatabaseUtils.sqlEscapeString(GetID(uri));
			if(where!=null){
				where=where+" and "+IdRestriction;
			}else{
				where=IdRestriction;
				}
			break;
		case TYPE_SQLSTRSEARCH:
			// The whole delete statement travels in the Uri built by GenerateSqlStringUri.
			int deleted=db.compileStatement(GetSQL(uri)).executeUpdateDelete();
			getContext().getContentResolver().notifyChange(uri, null);
			return deleted;
		default:
			//Nothing to do with this.
			break;
		}
		int count=db.delete(tablename, where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	
	/**
	 * Handles the id URI the same way delete does, but has no raw-SQL branch, so the table always
	 * comes from segment 1. Observers of the given URI are notified even when zero rows change.
	 */
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {		
		SQLiteDatabase db=mOpenHelper.getWritableDatabase();
		String tablename=GetTableName(uri);
		int code=GetCode(uri);
		switch (code) {
		case TYPE_WITHID:
			String IdRestriction=TABLE_COL_INDS_DICTIONARY_ID+"="+DatabaseUtils.sqlEscapeString(GetID(uri));
			if(where!=null){
				where=where+" and "+IdRestriction;
			}else{
				where=IdRestriction;
				}
		
			break;
		default:
			//Nothing to do with this.
			break;
		}
		int count=db.update(tablename, values, where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	//============================Some utility methods.=======================//
	
	public static Uri GenerateUri(String TableName,String id){
		// A null or empty id gives the plain table URI, which matches TYPE_NOID; any other id
		// becomes segment 2 and matches TYPE_WITHID.
		boolean appendid=false;
		if(!TextUtils.isEmpty(id)){
			appendid=true;
		}
		Uri uri=Uri.withAppendedPath(CONTENT_DB_URI, TableName);
		if(appendid)
			uri=Uri.withAppendedPath(uri, id);
		return uri;
	}	
	
	/**
	 * Same result as passing an empty id to the two-argument form.
	 */
	public static Uri GenerateUri(String TableName){
		Uri uri=Uri.withAppendedPath(CONTENT_DB_URI, TableName);
		return uri;
	}
	
	/**
	 * Builds databases/sqlstring/<statement>, which GetCode maps to TYPE_SQLSTRSEARCH; query runs
	 * the statement with rawQuery and delete runs it with executeUpdateDelete.
	 */
	public static Uri GenerateSqlStringUri(String sql)
	{
		Uri uri=Uri.withAppendedPath(CONTENT_DB_URI, TYPE_SQLSTRING);
		// Encoded, so the whole statement stays one path segment.
		uri=Uri.withAppendedPath(uri, Uri.encode(sql));
		return uri;
	}

	
	

	//==================Some static helper functions for parsing one uri====================
	static String GetTableName(Uri uri){	
		// Throws IndexOutOfBoundsException when the path has fewer than two segments; URIs built
		// by GenerateUri always have at least two.
		return uri.getPathSegments().get(INDEX_TABLENAME);
	}
	
	static String GetID(Uri uri){		
		// Meaningful only when GetCode reports TYPE_WITHID, because a table-only URI has no
		// segment 2.
		return uri.getPathSegments().get(INDEX_ID);
	}	
	
	static String GetSQL(Uri uri){
		// Segments come back decoded, which undoes the Uri.encode applied in GenerateSqlStringUri.
		return uri.getPathSegments().get(INDEX_SQLSTR);
	}
	
	static int GetCode(Uri uri)throws IllegalArgumentException{		
		int code;
		// Passes the matcher code through unchanged for the four registered routes and turns
		// NO_MATCH into IllegalArgumentException, so every caller gets either a known code or an
		// exception.
		switch(sUriMatcher.match(uri)){
		case TYPE_NOID:
			code=TYPE_NOID;
			break;
		case TYPE_WITHID:
			code=TYPE_WITHID;
			break;
		case TYPE_QUICKSEARCH:
			code=TYPE_QUICKSEARCH;
			break;
		case TYPE_SQLSTRSEARCH:
			code=TYPE_SQLSTRSEARCH;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}						
		return code;
	}	
	
	/**
	 * Runs the same check as GetCode without the exception: returns false for any URI the matcher
	 * rejects.
	 */
	static boolean isAuthoritiedUri(Uri uri){
		boolean isauthorityUri=false;
		try{
			GetCode(uri);
			isauthorityUri=true;
		}catch(IllegalArgumentException e){
			//Do nothing.
		}
		return isauthorityUri;
	}

	
	
	/**
	 * Registers three patterns per listed table plus one raw-SQL pattern. The star matches exactly
	 * one segment, which is why GenerateSqlStringUri encodes slashes inside the statement. Because
	 * sqlstring is not in LIST_TABLE_NAME, databases/sqlstring/x matches only the raw-SQL pattern.
	 */
	private static UriMatcher GenerateMatcher(){
		UriMatcher mathcer=new UriMatcher(UriMatcher.NO_MATCH);
		for(String table_name:LIST_TABLE_NAME){
			mathcer.addURI(AUTHORITY, TYPE_DATABASE+"/"+table_name, TYPE_NOID);
			mathcer.addURI(AUTHORITY, TYPE_DATABASE+"/"+table_name+"/*", TYPE_WITHID);
			mathcer.addURI(AUTHORITY, TYPE_QUICKQUERY+"/"+table_name+"/*", TYPE_QUICKSEARCH);
		}
		mathcer.addURI(AUTHORITY, TYPE_DATABASE+"/"+TYPE_SQLSTRING+"/*", TYPE_SQLSTRSEARCH);
		return mathcer;
	}
	
	
	//==============================Database Helper========================//
	private static class DatabaseHelper extends SQLiteOpenHelper{
		
		/**
		 * Kept for SystemReset, which onUpgrade calls when the versions differ.
		 */
		private Context mContext;
		
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext=context;
		}

		/**
		 * Runs on a fresh database and again after every drop in onUpgrade. It creates the tables
		 * in list order, then inserts the default template row with key 000000. db.insert returns
		 * -1 instead of throwing if that row fails.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			if(LIST_SQL_CREATE_STATMENTS!=null){
				for(String sql:LIST_SQL_CREATE_STATMENTS){
					db.execSQL(sql);
				}
			}
			//初始化默认模板.
			ResponseTemplate deft=new ResponseTemplate();
			deft.setId(TEMPLATE_DEFAULT_ID);
			deft.setCreaterName(TEMPLATE_DEFAULT_CREATOR);
			deft.setAddTime(DateUtil.GetFullFormatDateString(new Date()));
			deft.setDescr(TEMPLATE_DEFAULT_TITILE);
			deft.setEnterpriseName(TEMPLATE_DEFAULT_CREATOR);
			deft.setStatus(Inds_Template.STATUS_CREATE);
			deft.setItems(new ArrayList<>());
			deft.setTitle(TEMPLATE_DEFAULT_TITILE);			
			Gson gson=G.Gson();
			String gson_defaultTemplate=gson.toJson(deft);
			
			ContentValues values=new ContentValues();
			values.put(TABLE_COL_INDS_TEMPLATE_ID, deft.getId());
			values.put(TABLE_COL_INDS_TEMPLATE_CREATE_TIME, deft.getAddTime());
			values.put(TABLE_COL_INDS_TEMPLATE_JSON, gson_defaultTemplate);
			values.put(TABLE_COL_INDS_TEMPLATE_NAME, deft.getTitle());
			values.put(TABLE_COL_INDS_TEMPLATE_STATUS, Integer.valueOf(deft.getStatus()));
			db.insert(TABLE_NAME_INDS_TEMPLATE, null, values);
		}

		/**
		 * No data is migrated. Every table in LIST_TABLE_NAME is dropped, with IF EXISTS keeping a
		 * missing table from failing, and onCreate then rebuilds the schema and the default
		 * template. SystemReset runs first only when the version really changes, so ClearDatabase,
		 * which passes equal versions, skips it.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion != newVersion) {
				SystemReset.ResetSystemForUpdateDatabase(mContext);
			}
			if(LIST_TABLE_NAME!=null){
				for(String table_name:LIST_TABLE_NAME){
					String sql="DROP TABLE IF EXISTS "+table_name;
					db.execSQL(sql);
				}
			}
			onCreate(db);
		}
		
	}

}
