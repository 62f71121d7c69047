/*
 * Stores and reads points of interest (POIs) and their layer list in a local SQLite database
 * through IndsDBHelper, addressing tables with URIs built by IndsDBProvider.GenerateUri. POI rows
 * live in the "POI" table. Layers and an app id share the "DICTIONARY" table and are told apart by
 * the TYPE column, "POI" for layers and "POIAPPID" for the app id. Each query copies cursor rows
 * into entities through one of two private row mappers and closes the cursor on both the normal
 * path and the SqliteException path.
 */
package com.vallalor.android.inds.client.biz.Interface.imp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.android.inds.client.biz.Interface.PoiInterface;
import com.vallalor.android.inds.client.biz.entity.Inds_Poi;
import com.vallalor.android.inds.client.biz.entity.Inds_PoiLayer;
import com.vallalor.android.inds.client.sqlite.IndsDBHelper;
import com.vallalor.android.inds.client.sqlite.IndsDBProvider;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class PoiImp  implements PoiInterface {
	IndsDBHelper mDbHelper;
	private Context context;
	/**
	 * Projection shared by getPoiById and getPois; GetPoiWithOutJsonFromCursor looks columns up by
	 * name, so every column it reads must stay in this array.
	 */
	String[] column = { "ID", "TITLE",
			"DESCRIBE", "LAYERS",
			"LONGITUDE", "LATITUDE",
			"ALTITUDE", "CREATETIME",
			"UPED" };

	public PoiImp(Context context) {
		this.context = context;
		mDbHelper = new IndsDBHelper(context);
	}

	@Override
	public void insertPoi(Inds_Poi poi)
			throws SqliteException {
		// Any exception, including runtime ones from the getters, is rethrown as SqliteException
		// with code 2, so callers handle a single exception type.
		try {
			ContentValues cv = new ContentValues();
			cv.put("ID", poi.getID());
			cv.put("TITLE", poi.getTITLE());
			cv.put("DESCRIBE", poi.getDESCRIBE());
			cv.put("LAYERS", poi.getLAYERS());
			cv.put("LATITUDE", poi.getLATITUDE());
			cv.put("LONGITUDE", poi.getLONGITUDE());
			cv.put("ALTITUDE", poi.getALTITUDE());
			cv.put("CREATETIME", poi.getCREATETIME());
			cv.put("UPED", poi.getUPED());
			// No id is given, so the URI names the whole table, and the row's key comes from the
			// ID value put above.
			Uri uri = IndsDBProvider.GenerateUri("POI",
					null);
			this.mDbHelper.InsertOnly(uri, cv);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SqliteException(2,
					"addPoi failed", e);
		}

	}

	@Override
	public void updatePoi(Inds_Poi poi) throws SqliteException {
		// The row is addressed only by the id in the URI, with no extra where clause; ID is left
		// out of the values so the key itself is not rewritten.
		Uri uri = IndsDBProvider.GenerateUri("POI",
				poi.getID());
		ContentValues cv = new ContentValues();
		cv.put("TITLE", poi.getTITLE());
		cv.put("DESCRIBE", poi.getDESCRIBE());
		cv.put("LAYERS", poi.getLAYERS());
		cv.put("LATITUDE", poi.getLATITUDE());
		cv.put("LONGITUDE", poi.getLONGITUDE());
		cv.put("ALTITUDE", poi.getALTITUDE());
		cv.put("CREATETIME", poi.getCREATETIME());
		cv.put("UPED", poi.getUPED());
		
		// Unlike insertPoi, this call is not wrapped, so its exceptions reach the caller
		// unchanged.
		this.mDbHelper.UpdateOnly(uri, cv, null, null);
	}

	@Override
	public int getCount() throws SqliteException {

		Uri uri = IndsDBProvider.GenerateUri("POI", null);
		return this.mDbHelper.GetCountOfTable(uri, null, null);
	}

	@Override
	public Inds_Poi getPoiById(String id) throws SqliteException {
		Inds_Poi PoiResult = null;
		Cursor cursor=null;
		try {
			Uri uri = IndsDBProvider.GenerateUri("POI", id);
			cursor = this.mDbHelper.query(uri, this.column, null, null, null);
			// A missing id is signalled by throwing a query exception rather than by returning
			// null, so callers must catch SqliteException to detect absence.
			if (cursor.moveToFirst()) {
				PoiResult = GetPoiWithOutJsonFromCursor(cursor);
			} else {
				throw new SqliteException(SqliteException.SQLITE_EXCEPTION_QUERY);
			}
			cursor.close();
			cursor = null;
		}catch (SqliteException e) {
			if(cursor!=null){cursor.close();}
			throw e;
		}
		return PoiResult;
	}
		
	/**
	 * Fields are read by column name, so their order in the projection does not matter;
	 * coordinates and CREATETIME are read as doubles and UPED as an int.
	 */
	private Inds_Poi GetPoiWithOutJsonFromCursor(Cursor cursor) {
		Inds_Poi poiResult = new Inds_Poi();
		poiResult.setID(cursor.getString(cursor
				.getColumnIndex("ID")));
		poiResult
				.setTITLE(cursor.getString(cursor
						.getColumnIndex("TITLE")));
		poiResult.setDESCRIBE(cursor.getString(cursor
				.getColumnIndex("DESCRIBE")));
		poiResult.setLAYERS(cursor.getString(cursor
				.getColumnIndex("LAYERS")));
		poiResult.setLONGITUDE(cursor.getDouble(cursor
				.getColumnIndex("LONGITUDE")));
		poiResult.setLATITUDE(cursor.getDouble(cursor
				.getColumnIndex("LATITUDE")));
		poiResult.setALTITUDE(cursor.getDouble(cursor
				.getColumnIndex("ALTITUDE")));
		poiResult.setCREATETIME(cursor.getDouble(cursor
				.getColumnIndex("CREATETIME")));
		poiResult.setUPED(cursor.getInt(cursor
				.getColumnIndex("UPED")));
		return poiResult;
	}

	// 获取按指定排序的poi列表
	@Override
	public List<Inds_Poi> getPois(String order) throws SqliteException {
		List<Inds_Poi> PoiResult = new ArrayList<Inds_Poi>();
		Cursor cursor = null;
		try {
			Uri uri = IndsDBProvider.GenerateUri("POI");
			// order is passed unchanged as the sort clause, for example "CREATETIME DESC".
			cursor = this.mDbHelper.query(uri, this.column, null, null, order);
			if (cursor.moveToFirst()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PoiResult.add(GetPoiWithOutJsonFromCursor(cursor));
					cursor.moveToNext();// 不能少，要不然死循环
				}
			}
			// An empty table yields an empty list, never null.
			cursor.close();
			cursor = null;
		} catch (SqliteException e) {
			if(cursor!=null){cursor.close();}
			throw e;
		}
		return PoiResult;
	}

	

	// 检查题目是否存在
	@Override
	public boolean query(Inds_Poi mPoi) throws SqliteException {
		Cursor cursor=null;
		try {
			Uri uri = IndsDBProvider.GenerateUri("POI");
			// Existence is judged by an exact title match alone, bound as an argument, so a
			// different POI with the same title also returns true.
			String selection = "TITLE" + " = ? ";
			String[] selectionArgs = { mPoi.getTITLE() };
			cursor = this.mDbHelper.query(uri, this.column, selection,
					selectionArgs, null);
			boolean result = cursor.moveToFirst();
			cursor.close();
			cursor = null;
			return result;
		} catch (SqliteException e) {
			if(cursor!=null){cursor.close();}
			throw e;
		}
	}
	@Override
	public int getLayerCount() throws SqliteException {

		// Counts only layer rows; the app id row has TYPE "POIAPPID" and is not included.
		Uri uri = IndsDBProvider.GenerateUri("DICTIONARY");
		String where = "TYPE" + " = ? ";
		String[] whereArgs = new String[] { "POI" };
		return this.mDbHelper.GetCountOfTable(uri, where, whereArgs);
	}

	@Override
	public List<Inds_PoiLayer> getLayers() throws SqliteException {
		List<Inds_PoiLayer> PoiResult = new ArrayList<Inds_PoiLayer>();
		Cursor cursor=null;
		try {
			Uri uri = IndsDBProvider
					.GenerateUri("DICTIONARY");
			// This local projection hides the POI column field for the rest of the method.
			String[] column = { "NAME", "VALUE_INTEGER" };
			String selection = "TYPE" + " = ? ";
			String[] selectionArgs = { "POI" };
			cursor = this.mDbHelper.query(uri, column, selection,
					selectionArgs, null);
			if (cursor.moveToFirst()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PoiResult.add(GetLayoutFromCursor(cursor));
					cursor.moveToNext();// 不能少，要不然死循环
				}
			}
			cursor.close();
			cursor = null;
		} catch (SqliteException e) {
			if(cursor!=null){cursor.close();}
			throw e;
		}
		return PoiResult;
	}
	private Inds_PoiLayer GetLayoutFromCursor(Cursor cursor) {
		Inds_PoiLayer mPoiLayer = new Inds_PoiLayer();
		// The layer id comes from VALUE_INTEGER, not from the dictionary row's ID, which
		// insertLayers fills with a random UUID.
		mPoiLayer.setId(cursor.getInt(cursor
				.getColumnIndex("VALUE_INTEGER")));
		mPoiLayer.setName(cursor.getString(cursor
				.getColumnIndex("NAME")));
		return mPoiLayer;

	}
	@Override
	public void deleteLayers() throws SqliteException {
		Uri uri = IndsDBProvider.GenerateUri("DICTIONARY");
		// Matches both layer rows and app id rows, so this also removes the stored app id.
		String where = "TYPE" + " = ? or "+"TYPE" + " = ? ";
		String[] whereArgs = new String[] { "POI","POIAPPID" };
		this.mDbHelper.DeleteOnly(uri, where, whereArgs);
	}

	@Override
	public void insertLayers(List<Inds_PoiLayer> lists) throws SqliteException {
		Uri uri = IndsDBProvider.GenerateUri("DICTIONARY");
		try {
			// Each layer gets a fresh UUID key, so inserting the same list twice without
			// deleteLayers stores duplicate layers.
			for(Inds_PoiLayer items:lists){
				ContentValues cv = new ContentValues();
				cv.put("ID", DataUtil.getUUID());
				cv.put("TYPE", "POI");
				cv.put("NAME",items.getName());
				cv.put("VALUE_INTEGER",items.getId());
				this.mDbHelper.InsertOnly(uri, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SqliteException(2,
					"insertLayers failed", e);
		}
	}

	@Override
	public void insertAppid(String appid) throws SqliteException {
		Uri uri = IndsDBProvider.GenerateUri("DICTIONARY");
		ContentValues cv = new ContentValues();
		cv.put("ID", DataUtil.getUUID());
		// The app id is kept in NAME; earlier POIAPPID rows are not removed first, and getAppid
		// reads only the first match.
		cv.put("TYPE", "POIAPPID");
		cv.put("NAME",appid);
		this.mDbHelper.InsertOnly(uri, cv);
	}

	@Override
	public String getAppid() throws SqliteException {
		String result=null;
		Cursor cursor=null;
		try {
			Uri uri = IndsDBProvider
					.GenerateUri("DICTIONARY");
			String[] columns = { "NAME" };
			String selection = "TYPE" + " = ? ";
			String[] selectionArgs = { "POIAPPID" };
			cursor = this.mDbHelper.query(uri, columns, selection, selectionArgs,
					null);
			// Returns null when no app id row exists.
			if (cursor.moveToFirst()) {
				result=cursor.getString(cursor
						.getColumnIndex("NAME"));
			} 
			cursor.close();
			cursor = null;
		} catch (SqliteException e) {
			if(cursor!=null){cursor.close();}
			throw e;
		}
		return result;
	}

	@Override
	public void deleteById(String poiId) throws SqliteException {
		// The id in the URI selects the row to delete, with no extra where clause.
		Uri uri = IndsDBProvider.GenerateUri("POI",poiId);
		this.mDbHelper.DeleteOnly(uri, null, null);
		
	}

}
