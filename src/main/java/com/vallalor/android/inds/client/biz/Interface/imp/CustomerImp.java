package com.vallalor.android.inds.client.biz.Interface.imp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.android.inds.client.biz.Interface.CustomerInterface;
import com.vallalor.android.inds.client.biz.entity.Inds_Customer;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CustomerImp implements CustomerInterface {
	Context mContext;
	IndsDBHelper mDbHelper;
	Gson g=G.Gson();
	String orderby="PINYIN";
	String[] column={"ID","NAME","PINYIN","JSON"};
	public CustomerImp(Context context){
		mContext=context;
		mDbHelper=new IndsDBHelper(mContext);
	}
	@Override
	public List<Inds_Customer> getCustomers(String enterPriseId,String dept) throws SqliteException {
		//查询企业id以及部门id
		String selecttion="DEPTID=? or DEPTID is null and ENTERPRISEID=?";
		// AND binds tighter than OR, so this matches DEPTID=? or (DEPTID is null and
		// ENTERPRISEID=?). The arguments follow placeholder order, department ID first.
		String[] selectionArgs=new String[] { dept,enterPriseId };
		List<Inds_Customer> list=new ArrayList<Inds_Customer>();
		Cursor cursor=null;
		try{
			Uri uri=IndsDBProvider.GenerateUri("INDS_CUSTOMER");
			cursor=mDbHelper.query(uri, column, selecttion, selectionArgs, orderby);
			// moveToFirst returns false on an empty result, which leaves the list empty.
			if (cursor!=null&&cursor.moveToFirst()){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					list.add(GetCustomerFromCursor(cursor));
					cursor.moveToNext();
				}
			}
			if (cursor!=null){
				cursor.close();
			}
			return list;
		}catch(SqliteException e){
			if (cursor!=null){
				cursor.close();
			}
			throw e;
		}
	}
	/**
	 * Reads by column name, so each name must be in the queried projection.
	 */
	private Inds_Customer GetCustomerFromCursor(Cursor cursor){
		Inds_Customer SimpleObject = new Inds_Customer();
		SimpleObject.setID(cursor.getString(cursor.getColumnIndex("ID")));
		SimpleObject.setNAME(cursor.getString(cursor.getColumnIndex("NAME")));
		SimpleObject.setPINYIN(cursor.getString(cursor.getColumnIndex("PINYIN")));
		SimpleObject.setJSON(cursor.getString(cursor.getColumnIndex("JSON")));
		return SimpleObject;
	}
}
