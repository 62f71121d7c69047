/*
 * Buffers LocationItem records in insertion order under one lock per call. Callers read the oldest
 * entries with getRecords and then drop the same count from the front with clearRecord, so new
 * items appended between those two calls are kept.
 */
package com.vallalor.android.inds.client.biz.application.background.locationservice;

import com.vallalor.android.inds.client.biz.protocol.location.LocationItem;

import java.util.ArrayList;
import java.util.List;

public class LocationItemList {
	private List<LocationItem> locationItems = new ArrayList<LocationItem>();

	public synchronized void InsertNewLocationItem(int locType, int status,int times,
			int Accuracy, long CollectionTime ,int lon, int lat, int altitude, int speed,
			int direction, int timeDiff,String address) {
		try {
			// If the constructor throws, the exception is printed and nothing is added.
			LocationItem item = new LocationItem( locType,  status, times,
					Accuracy,  CollectionTime ,lon, lat,  altitude, speed,
					 direction, timeDiff,address);
			locationItems.add(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void InsertNewLocationItem(LocationItem mItem) {
		try {
			// Null items are silently ignored.
			if (mItem != null)
				locationItems.add(mItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new list with up to i of the oldest items. For example, with 3 stored and i = 5 it
	 * returns all 3, and i <= 0 returns an empty list.
	 */
	public synchronized List<LocationItem> getRecords(int i) {
		List<LocationItem> result = new ArrayList<LocationItem>();
		for (int j = 0; j < i; j++) {
			if (locationItems.size() > j) {
				result.add(locationItems.get(j));
			}

		}
		return result;
	}

	public synchronized int getSize() {
		return locationItems.size();
	}

	/**
	 * Removes up to i items from the front and stops removing once the list is empty. For example,
	 * i = 5 on 3 items leaves it empty.
	 */
	public synchronized void clearRecord(int i) {
		for (int j = 0; j < i; j++) {
			if (locationItems.size() > 0){
				locationItems.remove(0);
			}
		}
	}
}
