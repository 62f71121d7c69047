/*
 * Wraps the app's ContentResolver to read single values and to run write batches against a content
 * provider. Read and batch failures are logged through AndroidUtils.write and rethrown as
 * SqliteException. The single-value readers query one column, take column 0 of the first row and
 * close the cursor; an empty result counts as an error. Writes are built as
 * ContentProviderOperation lists by the Add...ForTransaction methods and executed by
 * DoTransacetion through applyBatch. InsertOnly, UpdateOnly and DeleteOnly each wrap one
 * operation.
 */
package com.vallalor.android.inds.client.sqlite;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.android.inds.client.util.AndroidUtils;

import java.util.ArrayList;

public class IndsDBHelper {
	Context mContext;
	ContentResolver resolver;
	
	public IndsDBHelper(Context context)
	{
		mContext = context;
		resolver = mContext.getContentResolver();
	}
	
	/**
	 * If the resolver returns a null cursor, moveToFirst throws and the caller receives
	 * SQLITE_EXCEPTION_COUNT. No row at all also raises that code.
	 */
	public int GetCountOfTable(Uri uri,String selection,String selectionargs[]) throws SqliteException
	{
		int result = 0;
		Cursor cursor = null;
		try
		{
			String projection[] = { "COUNT(*)" };
		
			cursor = resolver.query(uri, projection, selection, selectionargs, null);
			if(cursor.moveToFirst())
			{
			    result = cursor.getInt(0);
			    cursor.close();
			}
			else
			{
				if(cursor != null)
				{
					cursor.close();
				}
				// This exception is thrown only to reach the catch below, which logs it and
				// rewraps its message under the COUNT code.
				throw new Exception("get count failed");
			}
		}
		catch(Exception e)
		{
			AndroidUtils.write(e);
			if(cursor != null)
			{
				cursor.close();
			}
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_COUNT,e.getMessage());
		}
		return result;
	}
	
	
	/**
	 * The table name is turned into a URI by IndsDBProvider.GenerateUri. Only the first matching
	 * row is read and any further rows are ignored. No match raises SQLITE_EXCEPTION_QUERY.
	 */
	public String GetStringColumnValue(String tableName,String columnName,String selection,String selectionargs[]) throws SqliteException
	{
		String result = null;
		Cursor cursor = null;
		try
		{
			String projection[] = { columnName };
			Uri uri = IndsDBProvider.GenerateUri(tableName);
			cursor = resolver.query(uri, projection, selection, selectionargs, null);
			if(cursor.moveToFirst())
			{
			    result = cursor.getString(0);
			    cursor.close();
			}
			else
			{
				if(cursor != null)
				{
					cursor.close();
				}
				throw new Exception("get String column failed");
			}
		}
		catch(Exception e)
		{
			AndroidUtils.write(e);
			if(cursor != null)
			{
				cursor.close();
			}
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_QUERY,e.getMessage());
		}
		return result;
	}
	
	public String GetStringColumnValue(Uri uri,String columnName,String selection,String selectionargs[]) throws SqliteException
	{
		String result = null;
		Cursor cursor = null;
		try
		{
			String projection[] = { columnName };
			cursor = resolver.query(uri, projection, selection, selectionargs, null);
			if(cursor.moveToFirst())
			{
			    result = cursor.getString(0);
			    cursor.close();
			}
			else
			{
				if(cursor != null)
				{
					cursor.close();
				}
				throw new Exception("get String column failed");
			}
		}
		catch(Exception e)
		{
			AndroidUtils.write(e);
			if(cursor != null)
			{
				cursor.close();
			}
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_QUERY,e.getMessage());
		}
		return result;
	}
	
	/**
	 * Applies the same first-row rule as the string readers, but reads the value with getBlob.
	 */
	public byte[] GetBlobColumnValue(Uri uri,String columnName,String selection,String selectionargs[]) throws SqliteException
	{
		byte[] result = null;
		Cursor cursor = null;
		try
		{
			String projection[] = { columnName };
			cursor = resolver.query(uri, projection, selection, selectionargs, null);
			if(cursor.moveToFirst())
			{
			    result = cursor.getBlob(0);
			    cursor.close();
			}
			else
			{
				if(cursor != null)
				{
					cursor.close();
				}
				throw new Exception("get String column failed");
			}
		}
		catch(Exception e)
		{
			AndroidUtils.write(e);
			if(cursor != null)
			{
				cursor.close();
			}
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_QUERY,e.getMessage());
		}
		return result;
	}
	
	public byte[] GetBlobColumnValue(String tableName,String columnName,String selection,String selectionargs[]) throws SqliteException
	{
		byte[] result = null;
		Cursor cursor = null;
		try
		{
			String projection[] = { columnName };
			Uri uri = IndsDBProvider.GenerateUri(tableName);
			cursor = resolver.query(uri, projection, selection, selectionargs, null);
			if(cursor.moveToFirst())
			{
			    result = cursor.getBlob(0);
			    cursor.close();
			}
			else
			{
				if(cursor != null)
				{
					cursor.close();
				}
				throw new Exception("get String column failed");
			}
		}
		catch(Exception e)
		{
			AndroidUtils.write(e);
			if(cursor != null)
			{
				cursor.close();
			}
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_QUERY,e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns the resolver's cursor still open, so the caller must close it. A null from the
	 * resolver is passed back unchanged rather than raised as an exception.
	 */
	public Cursor query(Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) throws SqliteException
    {
		try
		{
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		catch(Exception e)
		{
			AndroidUtils.write(e);
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_QUERY,e.getMessage());
		}
    }
	
	/**
	 * The SQL text is carried inside a URI built by IndsDBProvider.GenerateSqlStringUri, and every
	 * other query argument is null. The caller must close the returned cursor.
	 */
	public Cursor querySql(String sql) throws SqliteException
	{
		try
		{
		   Uri uri = IndsDBProvider.GenerateSqlStringUri(sql);
		   return resolver.query(uri, null, null, null, null);
		}
		catch(Exception e)
		{
			AndroidUtils.write(e);
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_QUERY,e.getMessage());
		}
	}
	
	/**
	 * Each *Only method runs a batch of one operation through DoTransacetion. Failures therefore
	 * always carry SQLITE_EXCEPTION_TRANSACTION, never the INSERT, UPDATE or DELETE codes.
	 */
	public void InsertOnly(Uri uri,ContentValues value) throws SqliteException
	{
		ArrayList<ContentProviderOperation> transactions = new ArrayList<ContentProviderOperation>();
		AddNewInsertForTransaction(uri, value,transactions);
		DoTransacetion(transactions);
	}
	
	public void UpdateOnly(Uri uri, ContentValues value, String selection, String[] selectionArgs) throws SqliteException
	{
		ArrayList<ContentProviderOperation> transactions = new ArrayList<ContentProviderOperation>();
		AddNewUpdateForTransaction(uri, value, selection, selectionArgs, transactions);
		DoTransacetion(transactions);
	}
	
	public void DeleteOnly(Uri uri, String selection, String[] selectionArgs) throws SqliteException
	{
		ArrayList<ContentProviderOperation> transactions = new ArrayList<ContentProviderOperation>();
		AddNewDeleteForTransaction(uri, selection, selectionArgs, transactions);
		DoTransacetion(transactions);
	}
	
	
	/**
	 * Operations run in list order against the provider registered under this fixed authority. An
	 * authority no provider claims makes applyBatch throw. Errors such as RemoteException or
	 * OperationApplicationException are logged and rewrapped with code 7.
	 */
	public void DoTransacetion(ArrayList<ContentProviderOperation> operations) throws SqliteException
	{
		try
		{
			resolver.applyBatch("com.vallalor.android.inds.client.db", operations);
		}
		catch(Exception e)
		{
			AndroidUtils.write(e);
			throw new SqliteException(SqliteException.SQLITE_EXCEPTION_TRANSACTION,e.getMessage());
		}
	}
	
	/**
	 * Appends one insert to the caller's list without running it. Passing that same list to
	 * DoTransacetion after adding all steps sends several inserts, updates and deletes in one
	 * applyBatch call.
	 */
	public void AddNewInsertForTransaction(Uri uri,ContentValues value,ArrayList<ContentProviderOperation> operations)
	{
		if(operations == null)
		{
			operations = new ArrayList<ContentProviderOperation>();
		}
		ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(uri);
		op.withValues(value);
		operations.add(op.build());
	}
	
	/**
	 * The selection and its ? arguments choose the rows, and the values replace the named columns
	 * in those rows.
	 */
	public void AddNewUpdateForTransaction(Uri uri, ContentValues value, String selection, String[] selectionArgs,ArrayList<ContentProviderOperation> operations)
	{
		if(operations == null)
		{
			operations = new ArrayList<ContentProviderOperation>();
		}
		ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(uri);
		op.withSelection(selection, selectionArgs);
		op.withValues(value);
		operations.add(op.build());
	}
	
	public void AddNewDeleteForTransaction(Uri uri, String selection, String[] selectionArgs,ArrayList<ContentProviderOperation> operations)
	{
		if(operations == null)
		{
			operations = new ArrayList<ContentProviderOperation>();
		}
		ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(uri);
		op.withSelection(selection, selectionArgs);
		operations.add(op.build());
	}

}
