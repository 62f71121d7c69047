package com.vallalor.android.inds.client.biz.Interface.imp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.android.inds.client.biz.Interface.OutworkerInterface;
import com.vallalor.android.inds.client.biz.entity.Inds_Outworker;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseOutworker;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OutworkerImp implements OutworkerInterface {
	Context mContext;
	IndsDBHelper mDbHelper;
	Gson g=G.Gson();
	String orderby="PINYIN";
	String[] columns={"ID","NAME","PINYIN"};
	public OutworkerImp(Context context){
		mContext=context;
		mDbHelper=new IndsDBHelper(mContext);
	}
/*隐患排查人列表*/
	@Override
	public List<Inds_Outworker> getOutworkers() throws SqliteException{
		List<Inds_Outworker> list=new ArrayList<Inds_Outworker>();
		Uri uri=IndsDBProvider.GenerateUri("INDS_OUTWORKER");
		Cursor cursor=null;
		try{
			// No selection is passed, so this returns every outworker row, ordered by PINYIN.
			cursor=mDbHelper.query(uri, columns, null, null, orderby);
			if (cursor!=null&&cursor.moveToFirst()){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					list.add(GetOutworkerWithOutJsonFromCursor(cursor));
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
	 * Fills only ID, NAME and PINYIN, the columns in the list query's projection.
	 */
	private Inds_Outworker GetOutworkerWithOutJsonFromCursor(Cursor cursor) {
			Inds_Outworker outworker = new Inds_Outworker();
			outworker.setID(cursor.getString(cursor.getColumnIndex("ID")));
			outworker.setNAME(cursor.getString(cursor.getColumnIndex("NAME")));
			outworker.setPINYIN(cursor.getString(cursor.getColumnIndex("PINYIN")));
			return outworker;
	}
	
/*隐患排查人员详细列表*/
	@Override
	public ResponseOutworker getOutworkerDetailsById(String outworkerId) throws Exception {
		// Details come from the JSON column of the row whose ID is in the URI. Gson returns null
		// when that value is null, and a malformed string makes fromJson throw.
		Uri uri=IndsDBProvider.GenerateUri("INDS_OUTWORKER",outworkerId);
		String json=mDbHelper.GetStringColumnValue(uri,"JSON",null,null);
		return g.fromJson(json, ResponseOutworker.class);
	}

}
