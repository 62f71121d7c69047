/*
 * Lists and loads rows of INDS_TEMPLATE through an IndsDBHelper. getAllTemplates builds its list
 * from two queries: the row with ID 000000 goes first, followed by rows in STATUS_CREATE status
 * sorted by name and then newest creation time. Rows are mapped without their JSON. A full
 * template is read by id from the JSON column and parsed with Gson into a ResponseTemplate.
 */
package com.vallalor.android.inds.client.biz.Interface.imp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.android.inds.client.biz.Interface.TemplateInterface;
import com.vallalor.android.inds.client.biz.entity.Inds_Template;
import com.vallalor.android.inds.client.biz.protocol.biz.ResponseTemplate;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TemplateImp implements TemplateInterface {

	IndsDBHelper mDbHelper;
	Context mContext;

	public TemplateImp(Context ctx) {
		this.mContext = ctx;
		this.mDbHelper = new IndsDBHelper(this.mContext);
	}

	Gson gson = G.Gson();
	
	/**
	 * The projection leaves out JSON, so list entries carry only ID, creation time, name and
	 * status.
	 */
	String[] columns = new String[] { "ID", "CREATE_TIME",
			"NAME", "STATUS" };

	@Override
	public void close() {

	}

	@Override
	public List<Inds_Template> getAllTemplates() throws SqliteException {
		List<Inds_Template> re = new ArrayList<Inds_Template>();
		
		String orderby = "NAME,CREATE_TIME desc" ;
		
		// Excluding 000000 keeps the default template from being listed twice.
		String selection = "STATUS=? and ID!=?";
		String[] selectionArgs = new String[] { String.valueOf(Inds_Template.STATUS_CREATE), "000000" };

		Uri uri = IndsDBProvider.GenerateUri("INDS_TEMPLATE");
		Cursor defaultcursor = null ;
		
		Cursor c = null ;
		
		// the default template (ID 000000) is listed first
		String[] defaultargs = new String[] { "000000"};
		try {
			// The default row is matched on ID alone, so it is listed whatever its STATUS.
			defaultcursor = mDbHelper.query(uri, columns, "ID==?" , defaultargs, null);
			c = mDbHelper.query(uri, columns, selection, selectionArgs, orderby);

			// Only the first row of the default cursor is added.
			if (defaultcursor!=null && defaultcursor.moveToFirst()){
				re.add(GetTemplateWithOutJsonFromCursor(defaultcursor)) ;
			}
			
			if (c!=null && c.moveToFirst()) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					re.add(GetTemplateWithOutJsonFromCursor(c));
					c.moveToNext();
				}
			}
			
			defaultcursor.close() ;
			c.close() ;
		} catch (SqliteException e) {
			
			if (defaultcursor!=null){
				defaultcursor.close() ;
			}
			
			if (c!=null){
				c.close() ;
			}
			
			throw e ;
		}

		return re;
	}

	@Override
	public ResponseTemplate getTemplateJsonStringById(String id) throws SqliteException {
		Uri uri = IndsDBProvider.GenerateUri("INDS_TEMPLATE", id);
		String json = mDbHelper.GetStringColumnValue(uri, "JSON", null, null);
		return gson.fromJson(json, ResponseTemplate.class);
	}

	Inds_Template GetTemplateWithOutJsonFromCursor(Cursor c) {

		Inds_Template t = new Inds_Template();

		t.setID(c.getString(c.getColumnIndex("ID")));
		t.setCREATE_TIME(c.getString(c.getColumnIndex("CREATE_TIME")));
		// STATUS is read as a string here, although the filter binds STATUS_CREATE through
		// String.valueOf.
		t.setSTATUS(c.getString(c.getColumnIndex("STATUS")));
		t.setNAME(c.getString(c.getColumnIndex("NAME")));

		return t;
	}
}
