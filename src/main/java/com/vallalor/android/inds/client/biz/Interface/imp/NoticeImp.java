package com.vallalor.android.inds.client.biz.Interface.imp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.android.inds.client.biz.Interface.NoticeInterface;
import com.vallalor.android.inds.client.biz.entity.Inds_Notice;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeImp implements NoticeInterface {
	private Context context;
	IndsDBHelper mDbHelper;
	
	public NoticeImp(Context c) {
		this.context = c;
		mDbHelper=new IndsDBHelper(context);
	}
	@Override
	public List<Inds_Notice> GetNotice(int DateSpan,String orderby)throws SqliteException {
		List<Inds_Notice> notices = new ArrayList<Inds_Notice>();
		Uri uri=IndsDBProvider.GenerateUri("INDS_NOTICE", null);
		String[] column={"ID","TITLE","READ","FAVOURITE","CREATE_TIME","EFFECTIVE_TIME",
						 "ENTERPRISENAME","CONTENT","CREATERNAME"};	
		String selecttion=null;
		String[] selectArgs=null;
		Cursor cursor=null;
		try{
			// A DateSpan of -1 applies no date filter and returns every notice.
			if (DateSpan!=-1){
				selecttion="CREATE_TIME>=?";
				// DateSpan 7 gives AddDayInToday(-6), and only the date before the space is kept,
				// so notices from today and the six days before match. DateSpan 1 means today
				// only. The comparison is textual, so CREATE_TIME must begin with a date in the
				// same format.
				selectArgs=new String[]{DateUtil.AddDayInToday(-(DateSpan-1)).split(" ")[0]};
			}	
			cursor=mDbHelper.query(uri, column, selecttion, selectArgs, orderby);
			if (cursor!=null&&cursor.moveToFirst()){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					notices.add(GetNoticeWithOutJsonFromCursor(cursor));
					cursor.moveToNext();
				}
			}
			if (cursor!=null){
				cursor.close();
			}
			return notices;
		}catch(SqliteException e){
			if (cursor!=null){
				cursor.close();
			}
			throw e;
		}
	}
	/**
	 * 得到公告输列表的数量
	 * @param DateSpan 时间范围, -1表示所有公告
	 */
	@Override
	public int getCount(int DateSpan)throws SqliteException{
		Uri uri=IndsDBProvider.GenerateUri("INDS_NOTICE",null);		
		String selecttion=null;
		String[] selectArgs=null;
		if (DateSpan!=-1){
			selecttion="CREATE_TIME>=?";
			selectArgs=new String[]{DateUtil.AddDayInToday(-(DateSpan-1)).split(" ")[0]};
		}	
		// Uses the same date filter as GetNotice, so the count matches the list size.
		return mDbHelper.GetCountOfTable(uri, selecttion, selectArgs);
	}
	@Override
	public void addNotice(Inds_Notice notice) throws SqliteException{
		try{
			ContentValues cv=new ContentValues();
			cv.put("ID",notice.getID());
			cv.put("TITLE", notice.getTITLE());
			cv.put("CREATE_TIME", notice.getCREATE_TIME());
			cv.put("READ", notice.getREAD());
			cv.put("FAVOURITE", notice.getFAVOURITE());
			cv.put("EFFECTIVE_TIME", notice.getEFFECTIVE_TIME());
			cv.put("ENTERPRISENAME", notice.getENTERPRISENAME());
			cv.put("CONTENT", notice.getCONTENT());
			cv.put("CREATERNAME", notice.getCREATERNAME());
			Uri uri=IndsDBProvider.GenerateUri("INDS_NOTICE", null);
			mDbHelper.InsertOnly(uri,cv);
		}catch (Exception e) {
			e.printStackTrace();
			throw new SqliteException(2, "addNotice failed", e);
		}

	}

	@Override
	public void updateNotice(Inds_Notice notice, int ChangeType) throws SqliteException {
		// The row is addressed by the ID inside the URI, so no selection is passed.
		Uri uri=IndsDBProvider.GenerateUri("INDS_NOTICE",notice.getID());
		ContentValues cv=new ContentValues();
		// A ChangeType other than 0 or 1 writes nothing and raises no error.
		switch(ChangeType){
		case 0:
			cv.put("READ", notice.getREAD());
			mDbHelper.UpdateOnly(uri, cv, null, null);
			break;
		case 1:
			cv.put("FAVOURITE", notice.getFAVOURITE());
			mDbHelper.UpdateOnly(uri, cv, null, null);
			break;
		}

	}

	@Override
	public void deleteNotice(Inds_Notice notice)throws SqliteException {
		Uri uri=IndsDBProvider.GenerateUri("INDS_NOTICE",notice.getID());
		mDbHelper.DeleteOnly(uri, null, null);
	}

	/**
	 * Reads the columns of GetNotice's projection by name.
	 */
	private Inds_Notice GetNoticeWithOutJsonFromCursor(Cursor cursor) {
		Inds_Notice notice = new Inds_Notice();
		notice.setID(cursor.getString(cursor.getColumnIndex("ID")));
		notice.setTITLE(cursor.getString(cursor.getColumnIndex("TITLE")));
		notice.setREAD(cursor.getInt(cursor.getColumnIndex("READ")));
		notice.setFAVOURITE(cursor.getInt(cursor.getColumnIndex("FAVOURITE")));
		notice.setCREATE_TIME(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
		notice.setEFFECTIVE_TIME(cursor.getString(cursor.getColumnIndex("EFFECTIVE_TIME")));
		notice.setENTERPRISENAME(cursor.getString(cursor.getColumnIndex("ENTERPRISENAME")));
		notice.setCONTENT(cursor.getString(cursor.getColumnIndex("CONTENT")));
		notice.setCREATERNAME(cursor.getString(cursor.getColumnIndex("CREATERNAME")));
		return notice;
	}
	/**
	 * 得到指定时间范围内没读的未读公告的数量
	 * @param DateSpan 时间范围, -1表示所有公告
	 */
	@Override
	public int getUnReadNoticeCount(int DateSpan)throws SqliteException {
		Uri uri=IndsDBProvider.GenerateUri("INDS_NOTICE",null);		
		String selecttion="READ=? ";
		String[] selectArgs={"0"};
		if (DateSpan!=-1){
			selecttion+=" and CREATE_TIME>=?";
			// Both arguments are rebuilt because the array must match the two placeholders, with
			// unread "0" first.
			selectArgs=new String[]{"0",DateUtil.AddDayInToday(-(DateSpan-1)).split(" ")[0]};
		}	
		return mDbHelper.GetCountOfTable(uri, selecttion, selectArgs);
	}
}
