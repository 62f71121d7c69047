package com.vallalor.android.inds.client.biz.Interface;

import com.vallalor.android.inds.client.biz.entity.Inds_Poi;
import com.vallalor.android.inds.client.biz.entity.Inds_PoiLayer;
import com.vallalor.android.inds.client.sqlite.SqliteException;

import java.util.List;

/**
 * Local storage for POIs, their layers and the AppId. query checks whether a POI with the same
 * title exists, and getPois returns the POIs in the given order. Layers are replaced by calling
 * deleteLayers and then insertLayers, because the interface has no single call that does both.
 */
public interface PoiInterface {
	/**
	 * 查询本地指定AppId下的poi坐标本地是否存在
	 * @param poi
	 * @return
	 * @throws SqliteException
	 */
	public boolean query(Inds_Poi poi) throws SqliteException;
	/**
	 * 插入Poi
	 * @param poi
	 * @throws SqliteException
	 */
	public void insertPoi(Inds_Poi poi) throws SqliteException;
	/**
	 * 根据poiId删掉指定Poi信息
	 * @throws SqliteException
	 */
	public void deleteById(String poiId) throws SqliteException;
	/**
	 * 删掉所有的layers
	 * @throws SqliteException
	 */
	public void deleteLayers() throws SqliteException;
	/**
	 * 批量插入layers
	 * @throws SqliteException
	 */
	public void insertLayers(List<Inds_PoiLayer> layers) throws SqliteException;
	/**
	 * 更新Poi点相关信息
	 * @throws SqliteException
	 */
	public void updatePoi(Inds_Poi poi) throws SqliteException;
	/**
	 * 得到所有的layers
	 * @return
	 */
	public	List<Inds_PoiLayer> getLayers() throws SqliteException;
	/**
	 * 得到layers的数量
	 * @return
	 */
	public int getLayerCount() throws SqliteException;
	/**
	 * 得到所有的Pois（按PoiId排序）
	 * @return
	 * @throws SqliteException
	 */
	public List<Inds_Poi> getPois(String order) throws SqliteException;
	/**
	 * 得到所有poi点的数量
	 * @return
	 * @throws SqliteException
	 */
	public int getCount() throws SqliteException;
	/**
	 * 获得AppId
	 * @return
	 */
	public String getAppid() throws SqliteException;
	/**
	 * 插入AppId
	 */
	public void insertAppid(String appid) throws SqliteException;
	/**
	 * 根据ID查询
	 * @param PoiId
	 * @return
	 * @throws SqliteException
	 */
	public Inds_Poi getPoiById(String PoiId) throws SqliteException;
}
